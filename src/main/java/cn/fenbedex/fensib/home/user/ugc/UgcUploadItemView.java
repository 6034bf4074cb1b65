/*
 * A tile for one attached file in an upload list: a type icon and name, a progress overlay while
 * the file uploads, and a delete button in the top-right corner. setFileData installs the
 * attachment and, when it has file info, fills the tile and calls startUploadIfNeeded. That method
 * uploads the local path through MediaUploader only when no remote url exists yet. On success the
 * url is stored in the attachment and the finish listener fires. On failure a warning is posted
 * and the overlay is reset, and the overlay's retry action calls startUploadIfNeeded again.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import unnamed.MediaUploader;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class UgcUploadItemView extends FrameLayout {

    /**
     * Starts as an empty attachment, so the getters and getLegoData work before setFileData.
     * setFileData replaces this object rather than copying into it, so the caller's instance is
     * the one that receives the url.
     */
    private FileAttachment fileData = new FileAttachment();

    private ImageView imageView;
    private TextView nameView;
    private ProgressView progressView;
    private ImageView deleteBtn;

    /**
     * Both listeners may be null, and each is called with null.
     */
    private ExceptionCallback deleteListener;
    private ExceptionCallback uploadFinishListener;
    private int padding = ViewUtils.dpToPx(6);

    public UgcUploadItemView(Context context) {
        super(context);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);

        nameView = new TextView(context);
        nameView.setTextColor(0xff424242);
        nameView.setTextSize(14);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        addView(nameView);

        progressView = new ProgressView(getContext());
        progressView.setRetryListener(new ExceptionCallback() {
            @Override
            public void onCallback(Exception e) {
                startUploadIfNeeded();
            }
        });
        addView(progressView);

        deleteBtn = new ImageView(context);
        deleteBtn.setImageResource(R.drawable.icon_room_file_upload_delete);
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onCallback(null);
                }
            }
        });
        deleteBtn.setPadding(padding, padding, padding, padding);
        addView(deleteBtn);
    }

    public View getDeleteBtn() {
        return deleteBtn;
    }

    public FileAttachment getFileData() {
        return fileData;
    }

    /**
     * Two early exits leave the overlay hidden: a url that is already present means the upload is
     * done, and missing info or a missing path means there is nothing to send. Calling this again
     * after a success therefore does nothing.
     */
    public void startUploadIfNeeded() {
        if (StringUtils.isNotEmpty(fileData.url)) {
            progressView.setVisibility(GONE);
            return;
        }
        if (fileData.info == null || StringUtils.isEmpty(fileData.info.path)) {
            progressView.setVisibility(GONE);
            return;
        }
        progressView.setVisibility(VISIBLE);
        MediaUploader.getInstance().uploadFile(fileData.info.path, new MediaUploader.UploadCallback() {
            // Progress reports are ignored, so the overlay gets no percentage from here.
            @Override
            public void onProgress(double progress, String url) {

            }
            @Override
            public void onSuccess(String url) {
                // A null or empty url is treated as a failure, so the url field only receives a
                // non-empty value here.
                if (url == null || url.equals("")) {
                    onUploadFailed();
                } else {
                    fileData.url = url;
                    progressView.setVisibility(GONE);
                    if (uploadFinishListener != null) {
                        uploadFinishListener.onCallback(null);
                    }
                }
            }

            @Override
            public void onFailure() {
                onUploadFailed();
            }
        });
    }

    private void onUploadFailed() {
        // The failure reaction is handed to AppUiManager.post. It warns the user, asks for a data
        // refresh and resets the overlay.
        AppUiManager.getInstance().post(new ActionCallback() {
            @Override
            public void run() {
                AppUiManager.getInstance().showWarningToast("上传失败，请重试~");

                AppUiManager.getInstance().refreshData();
                progressView.reset();
            }
        });
    }

    public void setDeleteListener(ExceptionCallback listener) {
        deleteListener = listener;
    }

    public void setUploadFinishListener(ExceptionCallback listener) {
        uploadFinishListener = listener;
    }

    /**
     * Example: after an upload to url U this returns {"src":"U"}. Before any upload, or on a JSON
     * exception, it returns an empty string.
     */
    public String getLegoData() {
        if (StringUtils.isEmpty(fileData.url)) {
            return "";
        }

        try {
            JSONObject json = new JSONObject();
            json.put("src", fileData.url);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A non-null url hides the overlay at once. With info present, setData then fills the tile and
     * calls startUploadIfNeeded, which returns early when the url is non-empty. Without info,
     * nothing is drawn and no upload starts.
     */
    public void setFileData(FileAttachment data) {
        fileData = data;
        if (data.url != null) {
            progressView.setVisibility(GONE);
        }
        if (data.info != null) {
            setData(data.info);
        }
    }

    private void setData(FileAttachment.FileInfo data) {
        // fileData must already be the new attachment, because getIconResId and getIconColor read
        // from it.
        fileData.info = data;

        imageView.setImageResource(fileData.getIconResId());
        setBackgroundColor(fileData.getIconColor());
        nameView.setText(fileData.info.fileName);

        startUploadIfNeeded();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        int iconW = ViewUtils.dpToPxRounded(38);
        int iconH = ViewUtils.dpToPxRounded(48);
        ViewUtils.measureExactly(imageView, iconW, iconH);
        nameView.measure(View.MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(16), View.MeasureSpec.EXACTLY), 0);

        // The overlay is measured to the whole tile and laid out at 0,0. Because it was added
        // after the icon and name, it is drawn over them.
        ViewUtils.measureExactly(progressView, width, height);

        ViewUtils.setSquareSize(deleteBtn, ViewUtils.dpToPx(28));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(imageView, (getMeasuredWidth() - imageView.getMeasuredWidth())/2, ViewUtils.dpToPxRounded(10));
        ViewUtils.layoutAt(nameView, (getMeasuredWidth() - nameView.getMeasuredWidth())/2, imageView.getBottom() + ViewUtils.dpToPxRounded(12));

        ViewUtils.layoutAt(progressView, 0, 0);

        // deleteBtn, added last, is drawn above the overlay and sits flush with the top-right
        // corner.
        int left2 = getMeasuredWidth() - deleteBtn.getMeasuredWidth();
        ViewUtils.layoutAt(deleteBtn, left2, 0);
    }

}
