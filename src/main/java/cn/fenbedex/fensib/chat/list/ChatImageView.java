/*
 * Shows one chat image in a zoomable view, with a badge view at the bottom-right and a GIF icon at
 * the bottom-left. loadFromMap reads a parameter map and may load a thumbnail first. It then
 * decides whether the image is a GIF and loads the full URL, a rewritten size variant of it, or a
 * downloaded first frame. Every load goes through loadUrl, which posts the request as a task.
 * currentParams ties each asynchronous callback to the map passed in most recently, and
 * loadFromMap and clearImage replace it, so callbacks for an older map stop.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

import java.util.Map;

import unnamed.ClickGuard;
import unnamed.FileTarget;
import unnamed.ImageLoadUtil;
import com.bumptech.glide.RequestBuilder;
import unnamed.NetworkStatus;
import unnamed.ViewUtils;
import unnamed.ZoomableImageView;

public class ChatImageView extends FrameLayout {
    public int sizeMode;
    /**
     * When set, the full image is loaded even after a thumbnail has been loaded.
     */
    public boolean forceLoad = false;
    /**
     * Set through setIsBigImg; when true and the network is connected, loadFromMap skips the
     * thumbnail.
     */
    public boolean bigImage = false;
    /**
     * When true, the non-GIF URL rewrites in loadFromMap use their alternate size tokens, for
     * example 240 instead of 640 in the appended query.
     */
    public boolean highQuality = false;
    /**
     * If non-null, loadUrl delivers the loaded drawable to this target instead of directly into
     * zoomImage.
     */
    public FileTarget<Drawable> placeHolder;
    protected ZoomableImageView zoomImage;
    protected ImageView bgView;
    protected Map params;
    protected ImageView overlayIcon;
    /**
     * Set from src by loadFromMap and possibly rewritten before loading; the first-frame callback
     * compares against it to drop results for an older URL.
     */
    private String currentUrl;
    private Map currentParams;
    /**
     * Applied to bgView in the constructor, so its measured size includes this padding around its
     * background.
     */
    private int paddingH = ViewUtils.dpToPx(8);
    private int paddingV = ViewUtils.dpToPx(6);


    public ChatImageView(Context context) {
        super(context);
        zoomImage = new ZoomableImageView(context);
        zoomImage.setOnDoubleTapListener(null);
        zoomImage.setOnClickListener(null);
        zoomImage.setOnTouchListener(null);
        // Children are added in this order, so zoomImage draws underneath bgView and overlayIcon
        // draws on top of both.
        addView(zoomImage);

        bgView = new ImageView(context);
        bgView.setBackgroundResource(R.drawable.chat_img_interval);
        bgView.setVisibility(GONE);
        bgView.setPadding(paddingH, paddingV, paddingH, paddingV);
        addView(bgView);

        overlayIcon = new ImageView(context);
        overlayIcon.setImageResource(R.drawable.chat_item_gif_icon);
        overlayIcon.setVisibility(View.GONE);
        addView(overlayIcon);
        updateState(false);
    }

    public void setImageScaleType(ImageView.ScaleType type) {
        zoomImage.setScaleType(type);
    }

    public void setImageResource(int imgId)
    {
        zoomImage.setImageResource(imgId);
    }

    /**
     * Only turning the flag on changes the zoom view: true sets a fit scale of 1.5, while false
     * updates the flag but keeps whatever scale was set before.
     */
    public void setIsBigImg(boolean bigImg)
    {
        bigImage = bigImg;
        if (bigImage)
        {
            zoomImage.setFitXYScale(1.5f);
        }
    }

    protected void updateState(boolean animate) {
        if (ClickGuard.isContextDestroyed(getContext())) {
            return;
        }
    }

    public void setOverlayVisible(boolean visible) {
        if (!visible) {
            overlayIcon.setVisibility(View.GONE);
        } else {
            overlayIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for an empty URL or a destroyed context. The posted task cancels any earlier
     * load on zoomImage and blanks it, so the old image isn't shown while the new one arrives.
     * Exceptions from starting the request are swallowed, and the URL is stored as the zoom_image
     * tag even when starting fails.
     */
    public void loadUrl(final String url, final RequestBuilder<Drawable> builder) {
        if (ClickGuard.isEmpty(url)) {
            return;
        }
        if (ClickGuard.isContextDestroyed(getContext())) {
            return;
        }
        Logger.debug("qxz: throttleImage:" + url);
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void run() {
                ImageLoadUtil.clearImage(zoomImage);
                zoomImage.setImageDrawable(null);
                try {
                    if (placeHolder != null) {
                        builder.load(url).into(placeHolder);
                    } else {
                        builder.load(url).into(zoomImage);
                    }
                } catch (Exception e) {
                }
                zoomImage.setTag(R.id.zoom_image, url);
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        int wWidthSize = widthSize;
        int wHeightSize = heightSize;
        ViewUtils.measureExactly(zoomImage, wWidthSize, wHeightSize);
        bgView.measure(0, 0);
        overlayIcon.measure(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(zoomImage, 0, 0);

        int p = ViewUtils.dpToPx(8);
        int pp = ViewUtils.dpToPx(4);
        // bgView sits 8dp in from the right edge and 4dp up from the bottom. For a 300px-wide view
        // at density 2 with bgView 50px wide, x = 300 - 50 - 16 = 234.
        int x = getMeasuredWidth() - bgView.getMeasuredWidth() - p;
        int y = getMeasuredHeight() - bgView.getMeasuredHeight() - pp;
        ViewUtils.layoutAt(bgView, x, y);

        // overlayIcon mirrors that at the bottom-left, 8dp from the left edge and 4dp from the
        // bottom.
        ViewUtils.layoutAt(overlayIcon, p, getMeasuredHeight() - overlayIcon.getMeasuredHeight() - pp);
    }

    public void setScaleType(ImageView.ScaleType type) {
        zoomImage.setScaleType(type);
    }

    public void setColorFilter(int color) {
        zoomImage.setColorFilter(color);
    }

    public void clearImage() {
        // Clearing currentParams makes each pending callback from an earlier loadFromMap see its
        // map as stale and stop, so a late result can't repaint the cleared view.
        currentParams = null;
        try {
            ImageLoadUtil.clearImage(zoomImage);
        } catch (Exception e) {
        }
        zoomImage.setImageDrawable(null);
    }

    /**
     * params must hold a Boolean under small, because the cast unboxes it and a missing value
     * throws; when it is true, src must also be non-null. params and currentParams take the map
     * before any asynchronous work starts.
     */
    public void loadFromMap(final Map map, final RequestBuilder<Drawable> builder) {
        updateState(false);

        params = map;
        currentParams = map;

        String src = (String) params.get("src");
        String thumb = (String) params.get("thumb");
        if ((Boolean) params.get("small")) {
            // On the checked host the small flag appends _small, so .../a.jpg becomes
            // .../a.jpg_small, for both src and thumb.
            if (src.contains("appsite.example")) {
                src = src + "_small";
            }
            if (thumb != null && thumb.contains("appsite.example")) {
                thumb = thumb + "_small";
            }
        }
        currentUrl = src;
        // A GIF loads in full automatically only on a connected network that isn't mobile.
        final boolean autoLoadGif = NetworkStatus.getInstance().isConnected() && !NetworkStatus.getInstance().isMobile();
        // An empty thumbUrl means no thumbnail load, and it also lets the full load run below
        // without forceLoad. For big images this happens whenever the network is connected.
        final String thumbUrl = bigImage && NetworkStatus.getInstance().isConnected() ? "" : thumb;
        ImageLoadUtil.loadImageCallback(getContext(), currentUrl, new ValueResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean cached) {
                // isCurrentRequest returns true for a stale map, so this exits once another
                // loadFromMap or clearImage has replaced it.
                if (isCurrentRequest(map)) {
                    return;
                }
                if (!ClickGuard.isEmpty(thumbUrl)) {
                    Logger.log("sam 1 ++++ image load thumb " + thumbUrl);
                    loadUrl(thumbUrl, builder);
                }
                checkIsGif(new ValueResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean isGif) {
                        if (isCurrentRequest(map)) {
                            return;
                        }
                        // A GIF with autoLoadGif loads the original URL unchanged and returns,
                        // skipping the size rewrites and the first-frame path; without autoLoadGif
                        // only updateState(true) is posted here.
                        if (isGif) {
                            if (autoLoadGif) {
                                loadUrl(currentUrl, builder);
                                return;
                            }
                            AppUiManager.getInstance().postTask(new ActionCallback() {
                                @Override
                                public void run() {
                                    updateState(true);
                                }
                            });
                        }
                        // With a thumbnail loaded and forceLoad unset, nothing more loads and the
                        // thumbnail stays.
                        if (ClickGuard.isEmpty(thumbUrl) || forceLoad) {
                            if (!isGif) {
                                // Switch known image hosts to a size-limited variant
                                if (currentUrl.contains("sinaimg.cn")) {
                                    // With highQuality, three size segments all map to the same
                                    // replacement; otherwise only /large/ is rewritten.
                                    if (highQuality) {
                                        currentUrl = currentUrl.replace("/large/", "/orj360/");
                                        currentUrl = currentUrl.replace("/mw690/", "/orj360/");
                                        currentUrl = currentUrl.replace("/mw1024/", "/orj360/");
                                    } else {
                                        currentUrl = currentUrl.replace("/large/", "/orj480/");
                                    }
                                }
                                if (currentUrl.contains("gpic.qpic.cn") && highQuality && currentUrl.endsWith("/0")) {
                                    // Drops the trailing 0 and appends 200, so .../abc/0 becomes
                                    // .../abc/200.
                                    currentUrl = currentUrl.substring(0, currentUrl.length() - 1) + "200";
                                }
                                if (currentUrl.contains("iqiyipic.com") && highQuality) {
                                    currentUrl = currentUrl.replace("_700_", "_200_");
                                }
                                // Skipped when the URL already contains imageslim, so the suffix
                                // is never appended twice.
                                if ((currentUrl.contains("appsite.example") || currentUrl.contains("cdnsite.example"))
                                        && !currentUrl.contains("imageslim")) {
                                    if (highQuality) {
                                        currentUrl += "?imageView2/3/w/240/format/jpg|imageslim";
                                    } else {
                                        currentUrl += "?imageView2/3/w/640/format/jpg|imageslim";
                                    }
                                }
                                loadUrl(currentUrl, builder);
                                return;
                            }
                            // A GIF that isn't auto-loaded shows only its first frame, loaded from
                            // the downloaded local path.
                            ImageLoadUtil.downloadFirstFrame(getContext(), currentUrl, new PairResultCallback<String, String>() {
                                @Override
                                public void onResult(String url, String path) {
                                    // Ignores the result if currentUrl has moved on since the
                                    // download started, if no path came back, or if the map is
                                    // stale.
                                    if (!currentUrl.equals(url)) {
                                        return;
                                    }
                                    if (path == null) {
                                        return;
                                    }
                                    if (isCurrentRequest(map)) {
                                        return;
                                    }
                                    loadUrl(path, builder);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Answers at once when params has a non-empty fmt, comparing it with gif regardless of case;
     * otherwise ImageLoadUtil.checkGifUrl decides from currentUrl.
     */
    private void checkIsGif(final ValueResultCallback<Boolean> callback) {
        String fmt = (String) params.get("fmt");
        if (!ClickGuard.isEmpty(fmt)) {
            callback.onResult(fmt.equalsIgnoreCase("gif"));
        } else {
            ImageLoadUtil.checkGifUrl(currentUrl, callback);
        }
    }

    // True when the map is no longer the one this view shows
    private boolean isCurrentRequest(final Map map) {
        // Compares by reference, so an equal but separate map counts as stale.
        return map != currentParams;
    }

    public void setPlaceHolder(int resourceId) {
        zoomImage.setImageResource(resourceId);
    }

    public ImageView getImageView() {
        return zoomImage;
    }
}
