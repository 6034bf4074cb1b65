/*
 * Uploads images, files, audio and video to cloud storage, and routes media chosen on the picker
 * screen back to the listeners that asked for it. Each upload first asks a token endpoint for a
 * domain and an upload token for a bucket type. It then hands the file or bytes to the shared
 * UploadManager and builds the public URL from that domain plus a generated key. Image uploads
 * that report progress go through a queue: each uploadNext call takes one task, and a finished
 * transfer schedules the next call 800 ms later. pendingRequests and tagRequests map picker flags
 * to listeners until onUploadResult or cancelTag removes them.
 */
package unnamed;

import cn.fenbedex.corelib.core.Logger;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.CoreLog;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.fensib.AppDirs;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.WaPictureSelectActivity;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.pili.droid.shortvideo.PLShortVideoUploader;
import com.qiniu.pili.droid.shortvideo.PLUploadProgressListener;
import com.qiniu.pili.droid.shortvideo.PLUploadResultListener;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛云 图片/视频/文件上传
 */
public class MediaUploader {

    /**
     * Pending progress uploads in FIFO order: uploadImageWithProgress appends to the end and
     * uploadNext removes index 0.
     */
    private ArrayList<UploadTask> taskQueue = new ArrayList<>();

    /**
     * 设置为 true 以取消所有未完成的上传
     */
    private boolean cancelled = false;
    /**
     * Every put call in this class goes through this one manager, and getInstance hands out a
     * single instance.
     */
    UploadManager uploadManager = new UploadManager();
    /**
     * Receives the results of extractVideoInfo; while it is null, extractVideoInfo returns without
     * doing anything.
     */
    private VideoPickListener videoListener;
    /**
     * One-shot URL receiver: uploadIcon and a successful queued upload hand it the URL, then set
     * it back to null.
     */
    private UrlCallback pendingCallback;

    /**
     * 等待选择结果的请求
     */
    private HashMap<Long, MessageListener> pendingRequests = new HashMap<>();
    /**
     * Maps a tag to the flags that pickMediaWithTag registered under it, so cancelTag can drop all
     * pending listeners of one tag at once.
     */
    private HashMap<String, ArrayList<Long>> tagRequests = new HashMap<>();

    /**
     * One queued upload; url is either a local file path or an already uploaded address starting
     * with http.
     */
    class UploadTask {
        public String url;
        public UploadCallback callback;
    }

    /**
     * Private, so the instance reached through getInstance is the only one.
     */
    private MediaUploader() {

    }

    /**
     * Reports the URL only to pendingCallback. A failed token fetch or a failed put produces no
     * callback at all. No UploadOptions are passed, so cancelUploads does not stop this upload.
     */
    public void uploadIcon(final String filePath) {
        // The key is a prefix, a timestamp to the second and a random number, so two uploads in
        // the same second differ only by that number.
        final String key = "userbot/icon_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + ClickGuard.randomInt(0, 1000000);
        fetchUploadToken("image", new PairResultCallback<String, String>() {
            @Override
            public void onResult(final String domain, String token) {
                if (domain == null || token == null) {
                    return;
                }

                uploadManager.put(filePath, key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    final String url = buildUrl(domain, key);
                                    if (pendingCallback != null) {
                                        pendingCallback.onResult(url);
                                    }
                                    pendingCallback = null;
                                } else {
                                    Logger.error("yyy", "上传失败");
                                }
                            }
                        }, null);
            }
        });
    }

    /**
     * Receives the uploaded URL, or null when either the token fetch or the upload failed.
     */
    public interface UrlCallback {
        void onResult(String url);
    }

    /**
     * Calls back exactly once, with the URL or with null. Unlike uploadNext, the result is not
     * posted through AppUiManager.
     */
    public void uploadImage(final String filePath, final UrlCallback callback) {

        // Progress is discarded here.
        UpProgressHandler progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
            }
        };
        // The upload manager checks this during the transfer; it returns true from cancelUploads
        // until resumeUploads.
        UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        };
        // Constructor order is extra params, MIME type, CRC check flag, progress handler,
        // cancellation signal.
        final UploadOptions options = new UploadOptions(null, "mime_type", false, progressHandler, cancellationSignal);
        final String key = "ugc/img_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + ClickGuard.randomInt(0, 1000000);
        fetchUploadToken("image", new PairResultCallback<String, String>() {
            @Override
            public void onResult(final String domain, String token) {
                if (domain == null || token == null) {
                    // A token failure is reported as a null URL, the same as a failed put.
                    callback.onResult(null);
                    return;
                }

                uploadManager.put(filePath, key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    final String url = buildUrl(domain, key);
                                    callback.onResult(url);
                                } else {
                                    callback.onResult(null);
                                    Logger.debug("yyy", "上传失败");
                                }
                            }
                        }, options);
            }
        });

    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; the encoded bytes then go through
     * the singleton's uploadImageBytes.
     */
    public void uploadBitmap(Bitmap bitmap, final UrlCallback callback) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] byt = bStream.toByteArray();
        MediaUploader.getInstance().uploadImageBytes(byt, callback);
    }

    /**
     * Uploads raw bytes without UploadOptions, so the cancelled flag has no effect; the result is
     * the URL or null.
     */
    public void uploadImageBytes(final byte[] data, final UrlCallback callback) {

        final String key = "ugc/img_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + ClickGuard.randomInt(0, 1000000);
        fetchUploadToken("image", new PairResultCallback<String, String>() {
            @Override
            public void onResult(final String domain, String token) {
                if (domain == null || token == null) {
                    callback.onResult(null);
                    return;
                }

                uploadManager.put(data, key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    final String url = buildUrl(domain, key);
                                    callback.onResult(url);
                                } else {
                                    callback.onResult(null);
                                    Logger.debug("yyy", "上传失败");
                                }
                            }
                        }, null);
            }
        });
    }

    /**
     * 加入上传队列并回报进度
     */
    public void uploadImageWithProgress(final String url, final UploadCallback callback) {
        UploadTask task = new UploadTask();
        task.url = url;
        task.callback = callback;
        taskQueue.add(task);
        // Starts a dequeue right away, but it takes the queue head, which may be an older task
        // rather than the one just added.
        uploadNext();
        CoreLog.log("dev: uploadImg2QiNiuProgress");

    }

    /**
     * 上传下一个文件
     */
    private void uploadNext() {
        // With nothing queued there is nothing to do, and the chain of delayed calls ends here.
        if(taskQueue.size() == 0)
            return;

        // The task is removed before its upload begins, so the queue never retries a task,
        // whatever its outcome.
        UploadTask task = taskQueue.remove(0);
        final String filePath = task.url;
        final UploadCallback callback = task.callback;

        // Anything starting with http counts as already uploaded. Success is reported at once,
        // synchronously and not posted, and this path schedules no delayed uploadNext.
        if (filePath.startsWith("http")) {
            //已经上传过了
            if (callback != null) {
                callback.onSuccess(filePath);
            }
            return;
        }

        UpProgressHandler progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (callback != null) {
                    // The SDK reports a 0 to 1 fraction, and times 100 gives the 0 to 100 scale,
                    // e.g. 0.42 becomes 42; the final onProgress(100, url) uses the same scale.
                    callback.onProgress(percent * 100, null);
                }
            }
        };
        UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        };
        final UploadOptions options = new UploadOptions(null, "mime_type", false, progressHandler, cancellationSignal);
        final String key = "upload/img_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + ClickGuard.randomInt(0, 1000000);

        fetchUploadToken("image", new PairResultCallback<String, String>() {
            @Override
            public void onResult(final String domain, String token) {
                if (domain == null || token == null) {
                    // A token failure posts onFailure through AppUiManager and returns without
                    // scheduling another uploadNext.
                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                    return;
                }

                uploadManager.put(filePath, key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    final String url = buildUrl(domain, key);
                                    Logger.debug("yyy", "complete: " + url);
                                    // On success a posted task calls pendingCallback, then
                                    // onSuccess, then a last onProgress of 100 that carries the
                                    // URL.
                                    AppUiManager.getInstance().postTask(new ActionCallback() {
                                        @Override
                                        public void run() {
                                            if (pendingCallback != null) {
                                                pendingCallback.onResult(url);
                                            }
                                            if (callback != null) {
                                                callback.onSuccess(url);
                                            }
                                            if (callback != null) {
                                                callback.onProgress(100, url);
                                            }
                                        }
                                    });

                                    pendingCallback = null;
                                } else {
                                    Logger.debug("yyy", "上传失败");

                                    AppUiManager.getInstance().postTask(new ActionCallback() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onFailure();
                                            }
                                        }
                                    });
                                }

                                //延迟开始下一个
                                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                                    @Override
                                    public void run() {
                                        // Reached after both success and failure, so one failed
                                        // file does not stall the queue; consecutive uploads start
                                        // at least 800 ms apart.
                                        uploadNext();
                                    }
                                }, 800L);
                            }
                        }, options);
            }
        });
    }

    /**
     * Result of a progress-style upload. onProgress uses a 0 to 100 scale, and its url is null
     * until the final call in the queued path. uploadFile calls onSuccess(null) before onFailure.
     */
    public interface UploadCallback {
        void onSuccess(String url);

        void onFailure();

        void onProgress(double percent, String url);

    }

    public void setVideoListener(VideoPickListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * 视频缩略图收集
     */
    public void extractVideoInfo(String filePath) {
        // Both a listener and a non-empty path are required; otherwise the method returns
        // silently.
        if (videoListener == null) {
            return;
        }

        if (ClickGuard.isEmpty(filePath)) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            Float width = Float.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            Float height = Float.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Width and height metadata give a first guess at orientation; when a frame can be
            // decoded, the frame's own size replaces that guess.
            boolean isVertical = height > width;
            // With no argument, getFrameAtTime picks a representative frame. Its saved file
            // becomes thumbPath, which stays null when there is no frame.
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                isVertical = bitmap.getHeight() > bitmap.getWidth();
            }

            String bitmapPath = null;
            if (bitmap != null) {
                bitmapPath = WaBitmapUtil.saveBitmap(bitmap);
            }

            long duration = 0;
            try{
                // Duration is in milliseconds; missing or unparsable metadata leaves it at 0
                // instead of aborting.
                duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }catch (Exception e){

            }

            videoListener.onVideoPicked(filePath, bitmapPath, isVertical, duration);
        } finally {
            // The retriever is released after the listener returns or after anything above throws.
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * 上传视频文件到七牛，再上传封面图
     */
    public void uploadVideo(final String filePath, String key, final QiniuUploadCallback callback) {

        // The video upload covers the progress fraction 0 to 0.8 and the cover image upload covers
        // 0.8 to 1.0. callback.onSuccess receives the video URL plus the cover URL.
        PLUploadSetting setting = new PLUploadSetting();
        final PLShortVideoUploader videoUploader = new PLShortVideoUploader(WaApplication.appContext, setting);
        videoUploader.setUploadProgressListener(new PLUploadProgressListener() {
            @Override
            public void onUploadProgress(String s, double v) {
                // v is scaled into 0 to 0.8, leaving the top fifth for the cover image.
                callback.onProgress(v * 0.8);
            }
        });

        fetchUploadToken("video", new PairResultCallback<String, String>() {
            @Override
            public void onResult(final String domain, String token) {
                if (domain == null || token == null) {
                    callback.onFailure();
                    return;
                }
                videoUploader.setUploadResultListener(new PLUploadResultListener() {

                    @Override
                    public void onUploadVideoSuccess(JSONObject jsonObject) {
                        try {
                            // The video URL comes from the key in the upload result JSON, not from
                            // a key generated here.
                            final String url = buildUrl(domain, jsonObject.getString("key"));
                            // The key parameter is the cover image, given as a local path or an
                            // http address. uploadImageWithProgress treats an http address as
                            // already uploaded and succeeds at once.
                            final String cover=key;
                            MediaUploader.getInstance().uploadImageWithProgress(cover, new UploadCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    // If the cover URL is empty, callback.onSuccess is not called
                                    // for this video.
                                    if(!ClickGuard.isEmpty(s)){
                                        callback.onSuccess(url,s);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    callback.onFailure();
                                }

                                @Override
                                public void onProgress(double percent, String s) {
                                   // Maps cover percent 0 to 100 into 0.8 to 1.0, rounded up to
                                   // two decimals; percent 50 gives about 0.1 plus 0.8, roughly
                                   // 0.9.
                                   BigDecimal bd=new BigDecimal( percent * 0.2f / 100 + 0.8f).setScale(2, RoundingMode.CEILING);
                                    callback.onProgress(bd.doubleValue());
                                }
                            });

                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onUploadVideoFailed(int i, String s) {
                        callback.onFailure();
                    }
                });
                // The upload starts only after the token arrives, and the result listener is
                // attached just before it.
                videoUploader.startUpload(filePath, token);
            }
        });


    }

    public void uploadFile(final String filePath, final UploadCallback callback) {
        UpProgressHandler progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (callback != null) {
                    callback.onProgress(percent * 100, null);
                }
            }
        };
        UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        };
        final UploadOptions options = new UploadOptions(null, "mime_type", false, progressHandler, cancellationSignal);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String extension = null;
        // The extension keeps its dot: a path ending in report.pdf yields .pdf, which is appended
        // to the key. A path with no dot gets no extension.
        if (filePath.lastIndexOf(".") != -1) {
            extension = filePath.substring(filePath.lastIndexOf("."));
        }
        String key = "ugc/file_" + simpleDateFormat.format(new Date()) + "_" + ClickGuard.randomInt(0, 1000000);
        if (extension != null) {
            key = key + extension;
        }
        final String finalKey = key;
        fetchUploadToken("file", new PairResultCallback<String, String>() {
            @Override
            public void onResult(final String domain, String token) {
                if (domain == null || token == null) {
                    // Failures call onSuccess(null) and then onFailure, so callers see both calls.
                    callback.onSuccess(null);
                    callback.onFailure();
                    return;
                }

                uploadManager.put(filePath, finalKey, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    final String url = buildUrl(domain, finalKey);
                                    callback.onSuccess(url);
                                } else {
                                    callback.onSuccess(null);
                                    callback.onFailure();
                                    Logger.debug("yyy", "上传失败");
                                }
                            }
                        }, options);
            }
        });
    }

    public void uploadAudio(final String filePath, final UploadCallback callback) {
        UpProgressHandler progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (callback != null) {
                    callback.onProgress(percent * 100, null);
                }
            }
        };
        UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        };
        final UploadOptions options = new UploadOptions(null, "mime_type", false, progressHandler, cancellationSignal);
        final String key = "ugc/audio_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + ClickGuard.randomInt(0, 1000000);
        // Audio has its own token bucket type; unlike uploadFile, a failure here calls only
        // onFailure.
        fetchUploadToken("audio", new PairResultCallback<String, String>() {
            @Override
            public void onResult(final String domain, String token) {
                if (domain == null || token == null) {
                    callback.onFailure();
                    return;
                }

                uploadManager.put(filePath, key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    final String url = buildUrl(domain, key);
                                    callback.onSuccess(url);
                                } else {
                                    callback.onFailure();
                                    Logger.debug("kai", "上传失败"+info.error);
                                }
                            }
                        }, options);
            }
        });
    }

    /**
     * Holder idiom: the instance is created when Holder is first used, and class initialization
     * ensures this happens once.
     */
    public static final MediaUploader getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        static final MediaUploader INSTANCE = new MediaUploader();
    }


    /**
     * Called with the flag a picker request was registered under. Removing the flag first means
     * each one is answered at most once, and unknown or cancelled flags are ignored.
     */
    public void onUploadResult(long flag, String path) {
        final MessageListener listener = pendingRequests.remove(flag);
        if (listener == null) {
            return;
        }

        // Listeners that cannot retry get the raw path, with no caching, compression or upload.
        if (!listener.canRetry()) {
            listener.onReceive(path);
            return;
        }

        if (path.startsWith("http")) {
            // Remote images not on the checked host are cached locally, reported through onReceive
            // and then uploaded; the resulting URL, or null, goes to onFail.
            if (!path.contains("media-cdn.example")) {
                //先下载到本地，再上传
                ImageLoadUtil.cacheImageFile(path, new ValueResultCallback<String>() {
                    @Override
                    public void onResult(final String path) {
                        if (path == null) {
                            // A failed download reaches onFail as null, before anything is
                            // reported through onReceive.
                            listener.onFail(null);
                            return;
                        }

                        listener.onReceive(path);

                        MediaUploader.getInstance().uploadImage(path, new UrlCallback() {
                            @Override
                            public void onResult(String url) {
                                listener.onFail(url);
                            }
                        });
                    }
                });
            } else {
                // A URL already on the checked host is passed on without being uploaded again.
                listener.onReceive(path);
            }
            return;
        }

        // When connected, the image is compressed into the app data dir before upload. Compression
        // errors reach the listener through onFail, as null.
        if (listener.isConnected()) {
            ImageCompressor.with(WaApplication.appContext).load(path).setTargetDir(AppDirs.getDataPath()).setCompressListener(new CompressCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file, int width, int height) {

                    // The compressed path is reported before its upload starts. The uploaded URL
                    // later arrives through onFail, and an upload failure is not reported.
                    listener.onReceive(file.getPath());

                    uploadImageWithProgress(file.getPath(), new UploadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            listener.onFail(url);
                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onProgress(double percent, String url) {

                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    listener.onFail(null);
                }
            }).launch();
        } else {
            // When isConnected is false, the original file is reported and queued uncompressed;
            // its URL again arrives through onFail.
            listener.onReceive(path);
            uploadImageWithProgress(path, new UploadCallback() {
                @Override
                public void onSuccess(String url) {
                    listener.onFail(url);
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onProgress(double percent, String url) {

                }
            });
        }
    }

    /**
     * 最简单的图片选择
     *
     * @param tag      区分多个picker使用
     */
    public void pickImage(Context context, MessageListener listener, String tag) {
        // Cropping is on by default.
        pickImageWithCrop(context, listener, tag, true);
    }

    public void pickImageWithCrop(Context context, MessageListener listener, String tag, boolean cropSupport) {
        pickMediaWithTag(context, listener, null, tag, cropSupport);
    }
    public String generateKey() {
        return System.nanoTime() + "_" + ClickGuard.randomInt(0, Integer.MAX_VALUE - 2);
    }
    /**
     * Builds the public address of an uploaded object: the https scheme, the domain, a slash, then
     * the key as given.
     */
    public String buildUrl(String domain, String filePath) {
        return "https://" + domain + "/" + filePath;
    }

    /**
     * Requests a token for a bucket type (image, video, file or audio in this class) and calls
     * back with domain and uptoken. A body that does not parse to JSON, or that lacks either
     * field, gives (null, null).
     */
    public void fetchUploadToken(String type, final PairResultCallback<String, String> callback) {
        String url = "https://api.upload-token.example/token/get?bucket_name=" + type;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                JSONObject jsonObject = ClickGuard.parseJson(result);
                if (jsonObject == null) {
                    callback.onResult(null, null);
                    return;
                }

                try {
                    callback.onResult(jsonObject.getString("domain"), jsonObject.getString("uptoken"));
                } catch (JSONException e1) {
                    callback.onResult(null, null);
                }
            }
        });
    }


    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 根据 tag 区分一次 picker 的取消行为
     */
    public void pickMediaWithTag(Context context, MessageListener listener, Object requestTag, String tag, boolean cropSupport) {
        // The flag defaults to the current time in milliseconds. An identity hash of requestTag,
        // or failing that of listener, takes precedence, so the same listener picked twice maps to
        // one flag and the later registration replaces the earlier.
        long flag = System.currentTimeMillis();
        if (requestTag != null) {
            flag = System.identityHashCode(requestTag);
        } else if (listener != null) {
            flag = System.identityHashCode(listener);
        }

        //给 picker 打上 tag 标签
        if(!ClickGuard.isEmpty(tag)) {
            // Flags pile up per tag, duplicates included, until cancelTag removes the whole list.
            ArrayList<Long> list = tagRequests.get(tag);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(flag);
            tagRequests.put(tag, list);
        }

        // The listener waits here until onUploadResult or cancelTag removes it.
        pendingRequests.put(flag, listener);

        // The flag travels in the intent; onUploadResult needs that same flag to find the
        // listener.
        Intent wrapActivity = new Intent(context, WaPictureSelectActivity.class);
        wrapActivity.putExtra("type", WaPictureSelectActivity.TYPE_MULTI_SELECT);
        wrapActivity.putExtra("flag", flag);
        wrapActivity.putExtra("crop", cropSupport);
        context.startActivity(wrapActivity);
    }

    public void pickMedia(Context context, MessageListener listener, Object requestTag, boolean cropSupport) {
        // The flag here is always the current time in milliseconds, so two requests in the same
        // millisecond share a flag and the second listener replaces the first.
        long flag = System.currentTimeMillis();
        pendingRequests.put(flag, listener);

        Intent wrapActivity = new Intent(context, WaPictureSelectActivity.class);
        wrapActivity.putExtra("type", WaPictureSelectActivity.TYPE_RESULT_ONLY);
        wrapActivity.putExtra("crop", cropSupport);
        wrapActivity.putExtra("flag", flag);
        context.startActivity(wrapActivity);
    }

    /**
     * 取消当前模块的 picker
     */
    public void cancelTag(String tag) {
        // Once the listeners are removed, any later onUploadResult for these flags returns early.
        ArrayList<Long> list = tagRequests.remove(tag);
        if (list == null) {
            return;
        }

        for (Long flag : list) {
            pendingRequests.remove(flag);
        }
    }

    /**
     * 恢复未完成的上传
     */
    public void resumeUploads() {
        // Only clears the flag; nothing that was already cancelled is restarted here.
        cancelled = false;
    }

    /**
     * 取消未完成的上传
     */
    public void cancelUploads() {
        // Every cancellation signal built in this class reads this flag, so uploads with
        // UploadOptions stop until resumeUploads. uploadIcon, uploadImageBytes and uploadVideo are
        // unaffected.
        cancelled = true;
    }

    public void reset() {
        // Leaves cancelled set to true, so later uploads with options stay cancelled until
        // resumeUploads is called.
        cancelUploads();
        cancelTag("default_module");
        pendingCallback = null;
    }

}
