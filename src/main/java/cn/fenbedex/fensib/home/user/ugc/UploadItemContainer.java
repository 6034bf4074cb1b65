/*
 * Drives one upload per image. setImageData stores the item and shows its picture, then
 * startUpload decides whether an upload is due. If it is, startUpload starts the upload with
 * MediaUploader and shows the progress overlay. The uploader's callbacks feed progress into the
 * overlay. On success they write the returned url into the item and notify the finish listener; on
 * failure they switch the overlay to its retry state. A retry tap runs startUpload again, and
 * isUploading lets the owner ask whether a tile is still busy.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.R;
import unnamed.ImageLoadUtil;
import unnamed.MediaUploader;
import unnamed.StringUtils;
import unnamed.ViewUtils;

/**
 * One image tile of a post: the picture, a delete button in the corner and, while its local image
 * uploads, a progress overlay. Once the upload ends the item gets its url and the finish listener
 * is told; a failed upload can be retried from the overlay. Tiles used as the "add" button turn
 * uploading off.
 */
public class UploadItemContainer extends FrameLayout {

    private final ImageView imageView;
    private final ImageView deleteBtn;
    private final ProgressView progressView;
    private boolean uploadEnabled = true;
    /**
     * True from the start of an upload until its success or failure callback.
     */
    private boolean uploading;
    private UgcMediaItem imageData;
    private ExceptionCallback deleteListener;
    private ExceptionCallback uploadFinishListener;

    public UploadItemContainer(Context context) {
        super(context);
        setBackgroundColor(0xFFF1F3F5);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressView = new ProgressView(context);
        progressView.setVisibility(GONE);
        // A retry reruns the same checks, so it uploads only if the item still lacks a url.
        progressView.setRetryListener(new ExceptionCallback() {
            @Override
            public void onResult(Exception e) {
                startUpload();
            }
        });
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = ViewUtils.dpToPx(24);
        int pad = ViewUtils.dpToPx(4);
        deleteBtn = new ImageView(context);
        deleteBtn.setImageResource(R.drawable.icon_room_file_upload_delete);
        deleteBtn.setPadding(pad, pad, pad, pad);
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onResult(null);
                }
            }
        });
        // Added after the overlay so it draws above it and stays tappable during an upload.
        addView(deleteBtn, new LayoutParams(size, size, android.view.Gravity.TOP | android.view.Gravity.RIGHT));
    }

    /**
     * Call this before setImageData, since startUpload checks the flag. Turning it off later only
     * hides the overlay.
     */
    public void setUploadEnabled(boolean enabled) {
        this.uploadEnabled = enabled;
        if (!enabled) {
            progressView.setVisibility(GONE);
        }
    }

    public View getDeleteBtn() {
        return deleteBtn;
    }

    public boolean isUploading() {
        return uploading;
    }

    public UgcMediaItem getImageData() {
        return imageData;
    }

    public void setDeleteListener(ExceptionCallback listener) {
        this.deleteListener = listener;
    }

    public void setUploadFinishListener(ExceptionCallback listener) {
        this.uploadFinishListener = listener;
    }

    /**
     * Shows the item, from its url or else its local file, and uploads a local image that has no
     * url yet.
     */
    public void setImageData(UgcMediaItem item) {
        this.imageData = item;
        // A remote url wins over the local file. An item with neither shows an empty grey tile.
        if (StringUtils.isNotEmpty(item.url)) {
            ImageLoadUtil.loadImageDefault(imageView, item.url);
        } else if (item.localImage != null && item.localImage.path != null) {
            imageView.setImageURI(Uri.fromFile(new File(item.localImage.path)));
        } else {
            imageView.setImageDrawable(null);
            imageView.setBackgroundColor(Color.LTGRAY);
        }
        startUpload();
    }

    private void startUpload() {
        // There is no upload when uploading is off, when there is no data, when the item already
        // has a url, or when it has no local path. In each of these cases the overlay is hidden.
        if (!uploadEnabled || imageData == null || StringUtils.isNotEmpty(imageData.url)
                || imageData.localImage == null || imageData.localImage.path == null) {
            progressView.setVisibility(GONE);
            return;
        }
        uploading = true;
        progressView.reset();
        progressView.setVisibility(VISIBLE);
        // The item is captured so the url is written into the item that was uploaded, even if
        // setImageData is called with another item before the callback.
        final UgcMediaItem item = imageData;
        MediaUploader.getInstance().uploadImageWithProgress(item.localImage.path, new MediaUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                uploading = false;
                // An empty url counts as a failure and offers retry. The finish listener is told
                // only when a real url arrives.
                if (StringUtils.isEmpty(url)) {
                    progressView.showRetry();
                    return;
                }
                item.url = url;
                progressView.setVisibility(GONE);
                if (uploadFinishListener != null) {
                    uploadFinishListener.onResult(null);
                }
            }

            @Override
            public void onFailure() {
                uploading = false;
                progressView.showRetry();
            }

            @Override
            public void onProgress(double percent, String url) {
                // The percentage goes to the overlay, which clamps it to 0–100.
                progressView.setProgress((float) percent);
            }
        });
    }
}
