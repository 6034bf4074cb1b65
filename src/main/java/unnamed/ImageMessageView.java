/*
 * Shows one image message. bindModel picks the remote url or else the local path and sizes the
 * view from the model's stated dimensions. It then starts a load whose listener resizes the view
 * from the decoded image's real size and reports that size to the ImageItemListener. Remote images
 * show the thumbnail url first, then the full url; for non-GIF images on two CDN hosts the full
 * url gets a fixed processing query. A progress overlay of the same size covers the image and
 * shows the upload percent or a retry prompt, driven by setProgress.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import cn.fenbedex.corelib.core.Logger;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.universe.chat.room.ui.WaRetryErrorView;

import cn.fenbedex.fensib.R;
/**
 * 图片类型消息
 */

public class ImageMessageView extends FrameLayout {
    
    private ImageView imageView;
    /**
     * Overlay laid over the image at the same size; setProgress controls its visibility and text.
     */
    private WaRetryErrorView progressView;
    
    private WaSingleImageModel model;
    
    private ImageItemListener listener;
    
    private int defaultWidth;
    private int defaultHeight;
    /**
     * Used as dp for the default width, but compared with the decoded image's intrinsic pixel size
     * in onResourceReady.
     */
    private final int maxSize = 240;
    /**
     * Current image area in px; it is 240dp × 140dp until bindModel computes a size.
     */
    private int width;
    private int height;
    
    /**
     * Size computed from the real image; null until onResourceReady runs for the current bind.
     */
    private BitmapSizeCalculator.SizeParam sizeResult;
    private int padding;

    /**
     * Kept so loadImage and the failure retry reuse the same options and listener.
     */
    private RequestBuilder<Drawable> request;
    /**
     * Recreated per bind and shared with ImageResizeTransform, so the transform and the view's
     * size come from the same calculator.
     */
    private BitmapSizeCalculator sizeCalculator;
        
    public ImageMessageView(@NonNull Context context) {
        super(context);
        padding = ViewUtils.dpToPxRounded(6);
        defaultWidth = ViewUtils.dpToPxRounded(maxSize);
        defaultHeight = ViewUtils.dpToPx(160);
        width = ViewUtils.dpToPxRounded(maxSize);
        height = ViewUtils.dpToPx(140);
        
        imageView = new ImageView(context);
        addView(imageView);
    
        progressView = new WaRetryErrorView(context);
        progressView.setBackgroundResource(R.drawable.image_confirm_bg);
        addView(progressView);
    
        this.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null)
                    listener.onItemClick();
            }
        });
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewUtils.measureExactly(imageView, width, height);
        ViewUtils.measureExactly(progressView, width, height);
        // Parent specs are ignored. Padding is added on both sides but only below the image, since
        // the image is laid out at y = 0; e.g. padding 18 px and a 720×420 image give 756×438.
        setMeasuredDimension(width + padding * 2, imageView.getMeasuredHeight() + padding);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(imageView, padding, 0);
        ViewUtils.layoutAt(progressView, padding, 0);
    }

    public void setItemInterface(ImageItemListener listener) {
        this.listener = listener;
    }
    
    public int getContentPadding() {
        return padding;
    }
    
    public void bindModel(WaSingleImageModel model) {
        this.model = model;
    
        String url = model.mUrl;
        boolean localImage = false;
        
        if (ClickGuard.isAllEmpty(new String[]{model.mUrl, model.mPath}))
            return;
    
        // A non-empty remote url wins; the local path is used only when the url is empty.
        if (ClickGuard.isEmpty(model.mUrl)) {    // 使用本地路径
            url = model.mPath;
            localImage = true;
        }
    
        sizeCalculator = new BitmapSizeCalculator(getContext());
        // Cleared so a size from the previous model is not kept.
        sizeResult = null;

        // 先根据model中的属性，提前设定好图片宽高
        BitmapSizeCalculator.SizeParam size = sizeCalculator.calculate(model.mWidth, model.mHeight);
        // Pre-sizes from the model's stated dimensions so the placeholder has the expected shape
        // before the image loads.
        updateSize(size.getWidth(), size.getHeight());
    
        GradientDrawable ps = new GradientDrawable();
    
        ps.setColor(0xFF999999);
        ps.setCornerRadius(ViewUtils.dpToPxRounded(6));     // 圆角效果
    
        // 加载选项：缓存策略、占位图、图片变换
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(ps)
                .transform(new MultiTransformation<Bitmap>(
                        new ImageTintTransform(getContext()),
                        new ImageResizeTransform(getContext(), sizeCalculator)));
        
        // Checked after sizing, so with a destroyed context the size still updates but no request
        // is built or started.
        if (ClickGuard.isContextDestroyed(getContext()))
            return;
    
        final boolean fromPath = localImage;    // 是否是本地路径(否就是网络图片了)
    
        request = ImageLoader.with(getContext())
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            // A retry runs only for a real error whose model string ends in
                            // "_small"; loadImage then starts the thumbnail and full-url loads
                            // again through the same request.
                            if (e != null && model != null && model.toString().endsWith("_small")) {
                                 loadImage(request, fromPath);   // 加载失败时重新加载
                            }
                        } catch (IllegalStateException ex) {
                            // Returning false either way lets Glide pass the failure on to the
                            // target as usual.
                            return false;
                        }
                        return false;
                    }
    
                    /*
                     * 此处回调可知道图片的真实宽高，
                     * 据此重新设定ImageView的宽高
                     */
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        int h = resource.getIntrinsicHeight();
                        int w = resource.getIntrinsicWidth();
    
                        // Images smaller than maxSize on both sides get a new calculator. Larger
                        // ones reuse the one shared with ImageResizeTransform.
                        if (w < maxSize && h < maxSize)
                            sizeCalculator = new BitmapSizeCalculator(getContext());
                        
                        sizeResult = sizeCalculator.calculate(w, h);
                        
                        // For a GifDrawable resource the clip is removed and the full height is shown.
                        if (sizeResult.heightClipped && resource instanceof GifDrawable) {  // gif 图使用完整高度
                            sizeResult.displayHeight = sizeResult.fullHeight;
                            sizeResult.heightClipped = false;
                        }
                        
                        // The listener hears the final size before the view schedules its own
                        // relayout.
                        if (listener != null)
                            listener.onSizeResolved(sizeResult.getWidth(), sizeResult.getHeight());
                        updateSize(sizeResult.getWidth(), sizeResult.getHeight());
                        // false lets Glide still set the drawable into the ImageView.
                        return false;
                    }
                });
    
        loadImage(request, localImage);     // 加载url图
    }
    
    private void updateSize(int w, int h) {
        if (h == height && h == getMeasuredHeight()
                && w == width && w == getMeasuredWidth()) {
            return;
        }
    
        height = h;
        width = w;
        
        // A zero in either side replaces both sides with the 240dp × 160dp default.
        if (height == 0 || width == 0) {
            width = defaultWidth;
            height = defaultHeight;
        }
        
        // Posted so that requestLayout runs after the current call returns, from the view's
        // message queue.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }
    
    private void checkIsGif(String url, final ValueResultCallback<Boolean> callback) {
        String type = model.mType;
        
        // A non-empty model type decides at once (case-insensitive "gif"); otherwise
        // ImageLoadUtil.checkGifUrl answers through the callback.
        if (!ClickGuard.isEmpty(type))
            callback.onResult(type.equalsIgnoreCase("gif"));
        else {
            ImageLoadUtil.checkGifUrl(url, callback);
        }
    }
    
    private void loadImage(final RequestBuilder<Drawable> request, final boolean fromPath) {
        
        // Local files load the chosen path directly, with no thumbnail or GIF check.
        if (fromPath) {
            request.into(imageView);
            return;
        }
        
        final String thumnailUrl = model.mThumnailUrl;
        
        // The thumbnail load is posted first, so it is queued ahead of the full-size load posted
        // from the GIF check callback.
        if (!TextUtils.isEmpty(thumnailUrl)) {
            Logger.log("alex 1 ++++ image load thumb " + thumnailUrl);
            post(new Runnable() {
                @Override
                public void run() {
                    request.load(thumnailUrl).into(imageView);
                }
            });
        }
        
        checkIsGif(model.mUrl, new ValueResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                if (aBoolean) { // 就算是Gif，也会加载缩略图url，但是这时候我们改加载原图url
                    post(new Runnable() {
                        @Override
                        public void run() {
                            request.load(model.mUrl).into(imageView);
                        }
                    });
                    return;
                }
                
                // 处理非gif图片
                if ((model.mUrl.contains("cdn-one.example") || model.mUrl.contains("cdn-two.example")) && !model.mUrl.contains("imageslim")) {
                    model.mUrl = model.mUrl + "?imageView2/3/w/640/format/jpg|imageslim";
                }
                
                post(new Runnable() {
                    @Override
                    public void run() {
                        request.load(model.mUrl).into(imageView);
                    }
                });
            }
        });
    }
    
    public void setProgress(int progress) {
        // 0 to 99 shows the percent, -1 shows the re-upload prompt, and any other value, including
        // 100, hides the overlay; e.g. 42 shows "42%".
        if (progress >= 0 && progress < 100) {
            progressView.setVisibility(VISIBLE);
    
            String progressText = progress + "%";
            progressView.showMessage(progressText, false);
    
        } else if (progress == -1) {    // 图片上传失败
            progressView.setVisibility(VISIBLE);
            progressView.showMessage("重新上传", true);
        } else {
            progressView.setVisibility(GONE);
        }
    }
    
}
