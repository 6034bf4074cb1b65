package unnamed;

import android.content.Context;

/** The record page of sent token packets. */
public class SentTokenPacketBinder extends RecordHeaderBinder {

    public SentTokenPacketBinder(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "发出的" + getPacketName();
    }

    @Override
    protected boolean isTokenPacket() {
        return true;
    }
}
