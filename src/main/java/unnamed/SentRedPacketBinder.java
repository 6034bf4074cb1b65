package unnamed;

import android.content.Context;

/** The record page of sent red packets. */
public class SentRedPacketBinder extends RecordHeaderBinder {

    public SentRedPacketBinder(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "发出的红包";
    }

    @Override
    protected boolean isTokenPacket() {
        return false;
    }
}
