/*
 * Shows up to four round avatars in a fixed square: one URL fills the whole square, while two to
 * four URLs are drawn at half size in a grid with a group background. Loading goes through
 * ImageLoader with a circle crop, and an optional callback reports when the single image finishes,
 * or when every grid request has finished. Callers pick what is visible through loadAvatars.
 * onMeasure and onLayout then size and place the views, reading visibility to decide which views
 * are shown. The loadedCount field is shared by all grid listeners of one call, so it is reset
 * before those requests start.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import unnamed.ImageLoadListener;
import unnamed.ImageRequestOptions;
import unnamed.ImageTarget;
import unnamed.ViewUtils;
import unnamed.ClickGuard;
import unnamed.ImageLoadUtil;
import unnamed.CircleCropTransformation;
import unnamed.ImageCachePolicy;
import unnamed.LoadError;
import unnamed.ImageLoader;

/**
 * 最多4个人
 */

public class AvatarGroupView extends FrameLayout {

    /**
     * Side length of the whole view in pixels. onMeasure reports it for both width and height,
     * whatever the parent's specs, and it also sets the crop size of the single avatar.
     */
    private final int size;
    /**
     * Used only when exactly one URL is given. It is added last, so it draws above the four grid
     * slots.
     */
    private ImageView singleAvatar;

    /**
     * Grid slots. The index decides the position in onLayout, so slot i always shows the i-th URL.
     */
    private ImageView[] avatars = new ImageView[4];
    
    // 记录加载了几张图片，全部加载完后再回调
    private int loadedCount = 0;
    /**
     * The size is fixed here. All five children begin GONE, so nothing shows until loadAvatars
     * runs.
     */
    public AvatarGroupView(@NonNull Context context, int size) {
        super(context);
        this.size = size;

        {
            // The four slots are added in the order 2, 3, 1, 0, which is also their drawing order.
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(view);
            view.setVisibility(GONE);
            avatars[2] = view;
        }
        {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(view);
            view.setVisibility(GONE);
            avatars[3] = view;
        }
        {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(view);
            view.setVisibility(GONE);
            avatars[1] = view;
        }
        {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(view);
            view.setVisibility(GONE);
            avatars[0] = view;
        }

        singleAvatar = new ImageView(getContext());
        singleAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(singleAvatar);
        singleAvatar.setVisibility(GONE);
    }

    /**
     * Loads with the default placeholder and no callback.
     */
    public void setUrls(List<String> urls) {
        loadAvatars(urls, R.drawable.default_profile);
    }

    public void loadAvatars(List<String> urls, ExceptionCallback cb) {
        loadAvatars(urls, R.drawable.default_profile, cb);
    }

    public void loadAvatars(List<String> urls, int placeholder) {
        loadAvatars(urls, placeholder, null);
    }

    public void loadAvatars(List<String> urls, int placeholder, final ExceptionCallback cb) {

        // With more than one URL each image is cropped at half the view size, so 120 becomes 60.
        // This matches the child size used in onMeasure.
        int size = this.size;
        if (urls.size() > 1) {
            size = (int) (this.size * .5f);
        }
        // An empty list returns at once and leaves the views showing whatever they had before.
        if (urls.size() == 0) {
            return;
        } else if (urls.size() == 1) {
            for (ImageView avatar : avatars) {
                avatar.setVisibility(GONE);
            }
            singleAvatar.setVisibility(VISIBLE);
            // When the check reports the context destroyed, loading is skipped, but the single
            // view has already been made visible.
            if (ClickGuard.isContextDestroyed(getContext())) return;
            ImageLoader.with(getContext())
                    .load(urls.get(0))
                    .apply(new ImageRequestOptions()
                            .diskCacheStrategy(ImageCachePolicy.DEFAULT)
                            .transform(new CircleCropTransformation(getContext(), size, ViewUtils.dpToPx(4)))
                            .placeholder(placeholder))
                    .listener(new ImageLoadListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // cb fires with null on a successful load; a failed load passes the error.
                            if (cb != null) {
                                cb.onResult(null);
                            }
                            // Returning false leaves the loader's normal handling in place, so the
                            // result is still delivered to the view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable LoadError e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                            if (cb != null) {
                                cb.onResult(e);
                            }
                            return false;
                        }
                    })
                    .into(singleAvatar);
            // Removes the group background that an earlier multi-URL call may have set.
            setBackground(null);
        } else {
            singleAvatar.setVisibility(GONE);
            setBackgroundResource(R.drawable.shape_avatar_group_background);
            // Reset before issuing the requests, since every listener of this call adds to it.
            loadedCount = 0;
            for (int i = 0; i < avatars.length; i++) {
                // Slots beyond the URL count are hidden, and URLs beyond the fourth are ignored.
                if (i < urls.size()) {
                    avatars[i].setVisibility(VISIBLE);
                    if (ClickGuard.isContextDestroyed(getContext())) return;
                    // Captured only for the log line in the listener.
                    final String url = urls.get(i);
                    // Grid slots always use the default placeholder, not the placeholder argument.
                    // They also pass a smaller last crop argument than the single view does.
                    ImageLoader.with(getContext())
                            .load(urls.get(i))
                            .apply(new ImageRequestOptions()
                                    .diskCacheStrategy(ImageCachePolicy.DEFAULT)
                                    .transform(new CircleCropTransformation(getContext(), size, ViewUtils.dpToPx(2)))
                                    .placeholder(R.drawable.default_profile))
                            .listener(new ImageLoadListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    // Successful and failed loads are counted. When the count
                                    // reaches the number of shown slots, cb is posted 100 ms later.
                                    loadedCount++;
                                    Logger.log("xyz: multi avatar loaded:" + loadedCount + " || " + url);
                                    // Five URLs give a target of min(5, 4) = 4, so the callback
                                    // waits only for the four requests actually made.
                                    if (loadedCount >= Math.min(urls.size(), avatars.length)) {
                                        Logger.log("xyz: multi avatar loaded completed");
                                        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                                            @Override
                                            public void perform() {
                                                if (cb != null) {
                                                    cb.onResult(null);
                                                }
                                            }
                                        }, 100L);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable LoadError e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                                    // Routing the failure through the success path is how failures
                                    // join the count. The callback then still reports null, not
                                    // the error.
                                    return onResourceReady(null, model, target, null, isFirstResource);
                                }
                            })
                            .into(avatars[i]);
                } else {
                    avatars[i].setVisibility(GONE);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view is always size by size.
        int width = size, height = size;
        int realSize = size;
        if (singleAvatar.getVisibility() == VISIBLE) {
            ViewUtils.setSquareSize(singleAvatar, realSize);
        }
        // Grid children get exactly half the side, so 100 gives 50 and two fit across and two
        // down.
        int childSize = (int) (size * .5f);
        for (ImageView avatar : avatars) {
            if (avatar.getVisibility() == VISIBLE) {
                ViewUtils.measureExactly(avatar, childSize, childSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Counts only the grid slots. The single view is placed at the origin on its own.
        int visibleCount = getVisibleCount();
        if (singleAvatar.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(singleAvatar, 0, 0);
        }

        if (visibleCount == 1) {
            ViewUtils.layoutAt(avatars[0], 0, 0);
        } else if (visibleCount == 2) {
            // Two slots sit side by side, centred vertically. With size 100 and children of 50, y
            // is 25 and the right slot's x is 50.
            ViewUtils.layoutAt(avatars[0], 0, (getMeasuredHeight() - avatars[0].getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(avatars[1], getMeasuredWidth() - avatars[1].getMeasuredWidth(),
                    (getMeasuredHeight() - avatars[1].getMeasuredHeight()) / 2);
        } else if (visibleCount == 3) {
            // With three slots, the first is centred along the top and the other two sit in the
            // bottom corners.
            ViewUtils.layoutAt(avatars[0], (getMeasuredWidth() - avatars[0].getMeasuredWidth()) / 2, 0);
            ViewUtils.layoutAt(avatars[1], 0, getMeasuredHeight() - avatars[1].getMeasuredHeight());
            ViewUtils.layoutAt(avatars[2], getMeasuredWidth() - avatars[2].getMeasuredWidth(),
                    getMeasuredHeight() - avatars[2].getMeasuredHeight());
        } else if (visibleCount == 4) {
            // Four slots fill the corners in reading order: 0 and 1 on top, 2 and 3 below.
            ViewUtils.layoutAt(avatars[0], 0, 0);
            ViewUtils.layoutAt(avatars[1], getMeasuredWidth() - avatars[1].getMeasuredWidth(), 0);
            ViewUtils.layoutAt(avatars[2], 0, getMeasuredHeight() - avatars[2].getMeasuredHeight());
            ViewUtils.layoutAt(avatars[3], getMeasuredWidth() - avatars[3].getMeasuredWidth(),
                    getMeasuredHeight() - avatars[3].getMeasuredHeight());
        }
    }

    /**
     * The single view is not counted, so this is 0 while one URL is shown.
     */
    private int getVisibleCount() {
        int count = 0;
        for (ImageView avatar : avatars) {
            if (avatar.getVisibility() == VISIBLE) count++;
        }
        return count;
    }

    /**
     * Clears the images of all five views. Visibility is left as it is, so the next loadAvatars
     * call sets it again.
     */
    public void recycle() {
        ImageLoadUtil.clearImage(singleAvatar);
        for (ImageView avatar : avatars) {
            ImageLoadUtil.clearImage(avatar);
        }
    }
}
