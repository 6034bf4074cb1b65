/*
 * Picks a video and hands its file path to MediaUploader, or launches an external recorder. With
 * event "weishiping", it starts the record action under request code 11 and registers a broadcast
 * receiver for its result. Otherwise it opens the system chooser for a video under request code 0.
 * A result from the recorder, a cancel, or a picked file with a path finishes the activity.
 */
package cn.fenbedex.fensib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.fenbedex.corelib.core.Logger;
import unnamed.MediaUploader;
import unnamed.UriResolver;

public class WaVideoSelectActivity extends Activity {

    private boolean launched;

    private WaFeLinkVideoBroadcastReceiver recordReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to start the recorder, for example when no activity handles its action, shows
        // a warning toast and leaves this activity open.
        if("weishiping".equals(getIntent().getStringExtra("event"))){
            try {
                long timeStamp = getIntent().getLongExtra("time_stamp", 0);
                launchRecord(timeStamp);
            } catch (Exception e) {
                AppUiManager.getInstance().showWarningToast("打开失败");
            }
            return;
        }

        Intent i = new Intent();
        // ACTION_OPEN_DOCUMENT does not exist before KitKat, so ACTION_GET_CONTENT is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.setType("video/*");
        } else {
            i.setAction(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("video/*");
        }
        startActivityForResult(Intent.createChooser(i, "选择要导入的视频"), 0);

    }

    public void launchRecord(long timeStamp) {
        // launched prevents a second launch and a second registration, and tells finish that a
        // receiver exists to unregister.
        if (launched) {
            return;
        }
        launched = true;

        Intent intent = new Intent();
        intent.setAction("FELINK_VIDEOPAPER_RECORD");
        intent.putExtra("time_stamp", timeStamp);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent,11);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("B_FELINK_VIDEOPAPER_RECORD_RESULT");
        recordReceiver = new WaFeLinkVideoBroadcastReceiver();
        registerReceiver(recordReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 11) {
            finish();
            return;
        }

        switch (resultCode) {
            // -1 is Activity.RESULT_OK. The content URI is resolved to a file path, and a null or
            // empty path returns without finishing.
            case -1:
                String path = UriResolver.getPath(this, intent.getData());
                Logger.log("tmp Select file: " + path);
                if (path == null || "".equals(path)) {
                    return;
                }
                finish();
                // Video info is extracted from the resolved path after finish has been requested.
                MediaUploader.getInstance().extractVideoInfo(path);
                break;
            default:
                finish();
                break;
        }


    }

    @Override
    public void finish() {
        super.finish();
        // Only a record launch registers the receiver, so the chooser path skips unregistering.
        if (launched && recordReceiver != null) {
            unregisterReceiver(recordReceiver);
        }

    }
}
