package cn.fenbedex.fensib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.MediaUploader;

/**
 * Hears the outside video recorder's result ("B_FELINK_VIDEOPAPER_RECORD_RESULT") while
 * WaVideoSelectActivity waits for it, and hands the recorded file on like a picked video.
 */
public class WaFeLinkVideoBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_RESULT = "B_FELINK_VIDEOPAPER_RECORD_RESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RESULT.equals(intent.getAction())) {
            return;
        }
        String path = intent.getStringExtra("video_path");
        if (path == null || path.isEmpty()) {
            path = intent.getStringExtra("path");
        }
        if (path == null || path.isEmpty()) {
            return;
        }
        MediaUploader.getInstance().extractVideoInfo(path);
    }
}
