/*
 * Marks the records as token packets, so RecordHeaderBinder uses the purple colours and takes the
 * packet name from string resources.
 */
package unnamed;

import android.content.Context;

/** The record page of received token packets. */
public class ReceivedTokenPacketBinder extends RecordHeaderBinder {

    public ReceivedTokenPacketBinder(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "收到的" + getPacketName();
    }

    @Override
    protected boolean isTokenPacket() {
        return true;
    }
}
