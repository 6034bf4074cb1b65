/*
 * Gives RecordHeaderBinder the title 收到的红包 and marks the records as red packets, which selects the
 * red colours.
 */
package unnamed;

import android.content.Context;

/** The record page of received red packets. */
public class ReceivedRedPacketBinder extends RecordHeaderBinder {

    public ReceivedRedPacketBinder(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "收到的红包";
    }

    @Override
    protected boolean isTokenPacket() {
        return false;
    }
}
