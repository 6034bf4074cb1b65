// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo.PLShortVideoUploader),
// which is not served. It uploads the video for real through the storage stand-in
// (com.qiniu.android.storage.UploadManager: multipart POST to <fensib.backend>/upload) and
// reports the key the host answers.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;

public class PLShortVideoUploader {
    private final UploadManager uploadManager = new UploadManager();
    private PLUploadProgressListener progressListener;
    private PLUploadResultListener resultListener;

    public PLShortVideoUploader(Context context, PLUploadSetting setting) {
    }

    public void setUploadProgressListener(PLUploadProgressListener listener) {
        progressListener = listener;
    }

    public void setUploadResultListener(PLUploadResultListener listener) {
        resultListener = listener;
    }

    /** Uploads under the key the host gives (the file's hash). */
    public void startUpload(String filePath, String token) {
        startUpload(filePath, null, token);
    }

    public void startUpload(final String filePath, String key, String token) {
        UploadOptions options = new UploadOptions(null, "video/mp4", false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (progressListener != null) {
                    progressListener.onUploadProgress(new File(filePath).getName(), percent);
                }
            }
        }, null);
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (resultListener == null) {
                    return;
                }
                if (info.isOK() && response != null) {
                    resultListener.onUploadVideoSuccess(response);
                } else {
                    resultListener.onUploadVideoFailed(info.statusCode, info.error);
                }
            }
        }, options);
    }
}
