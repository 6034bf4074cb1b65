/*
 * Shows the images of an ImageResult as swipeable pages, each one an ImagePageItem with a spinning
 * progress icon on top, held in a LoadingImageFrame. setModel builds every frame up front and
 * installs an adapter that only adds and removes those prebuilt frames, so the adapter and the
 * accessors both index the shared pages list. Each item checks the full image first, may show a
 * thumbnail, then loads the full image into a zoomable view (GIFs, thumbnails) or, as a downloaded
 * file, into a subsampling view. Its callback hides the frame's spinner. The page listener keeps
 * selectedIndex current, and consumesScroll and computeScrollRange report to an enclosing panel
 * whether a drag belongs to the pager.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.ImageResult;

public class ImagePagerView extends ViewPager implements ScrollableChild {
    /**
     * Index last reported by onPageSelected, starting at 0. getCurrentUrl, getSelectPosition and
     * isCurrentPageReady all read it.
     */
    int selectedIndex = 0;
    /**
     * Frames in item order. setModel appends to this list and the adapter hands these same
     * instances to the pager.
     */
    ArrayList<LoadingImageFrame> pages;

    /**
     * True when a drag by (dx, dy) from the touch-down point is a sideways swipe the pager can
     * follow (there is a page in that direction), so the panel must not take it.
     */
    public boolean consumesScroll(int dx, int dy) {
        // Drags that are mostly vertical, or exactly diagonal, are never claimed. Example: dx=30,
        // dy=-40 returns false.
        if (Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // A positive dx (finger moving right) reveals the previous page, so direction -1 is
        // checked. Example: dx=50 on page 0 gives false, leaving the drag to the panel.
        return canScrollHorizontally(dx > 0 ? -1 : 1);
    }

    public ImagePagerView(Context context) {
        super(context);
        // 顶部System Bar的高度
        setPadding(0, ViewUtils.getStatusBarHeight(), 0, 0);
        pages = new ArrayList<>();
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selection is the only state this listener keeps. Scroll offsets and state
                // changes are ignored.
                selectedIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int computeScrollRange(int distance, int source) {
        // Returns 0 while the selected page is at its top (or has not yet reported a matrix
        // change) and -100 otherwise. distance and source are not used.
        if (isCurrentPageReady()) {
            return 0;
        } else {
            return -100;
        }
    }

    public boolean isCurrentPageReady() {
        // With no pages yet (setModel not called, or zero items) the current page counts as not
        // ready.
        if (pages.size() < 1) {
            return false;
        }
        // atTop starts true and is updated by the item's matrix listener.
        return pages.get(selectedIndex).itemView.isAtTop();
    }

    public void setModel(ImageResult resultModel) {
        for (int i = 0; i < resultModel.getTotalCount(); i++) {
            ImagePageItem item = new ImagePageItem(getContext(), resultModel, i);
            pages.add(new LoadingImageFrame(getContext(), item));
        }
        setAdapter(new ImagePagerAdapter());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the loaded images of every page when the pager leaves the window. The frames
        // themselves stay in pages.
        if (pages.isEmpty()) {
            return;
        }
        for (LoadingImageFrame frame : pages) {
            frame.itemView.releaseImages();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ignored) {
            // swallow the superclass's exception and don't intercept
            return false;
        }
    }

    public String getCurrentUrl() {
        // Returns the normalized full-image URL of the selected page. It needs setModel to have
        // created at least one page.
        return pages.get(selectedIndex).itemView.imageUrl;
    }

    public int getSelectPosition() {
        return selectedIndex;
    }

    /**
     * The dominant axis decides which check runs. Example: (5, -20) asks canScrollVertically(-20).
     */
    public boolean canScrollInDirection(int horizontal, int vertical) {
        if (Math.abs(horizontal) > Math.abs(vertical)) {
            return canScrollHorizontally(horizontal);
        }
        return canScrollVertically(vertical);
    }

    /**
     * Stacks one ImagePageItem under a centered spinning icon. The item's callback stops and hides
     * the spinner when the item reports either a shown full image or a failed full load.
     */
    class LoadingImageFrame extends FrameLayout {
        /**
         * Side of the square spinner, 68dp converted to pixels.
         */
        private int size = ViewUtils.dpToPx(68);
        private Animation spinAnimation;
        public ImagePageItem itemView;
        private IconButton spinner;

        public LoadingImageFrame(Context context, @NonNull ImagePageItem item) {
            super(context);
            spinAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
            // A linear interpolator keeps the rotation at constant speed, with no easing at each
            // loop.
            spinAnimation.setInterpolator(new LinearInterpolator());
            itemView = item;
            // spinner is read only when the callback runs, not here, so it can be created a few
            // lines below.
            itemView.setCallback(new ValueResultCallback() {
                @Override
                public void onResult(Object object) {
                    spinner.clearAnimation();
                    spinner.setVisibility(GONE);
                }
            });
            // The item is added before the spinner, so the spinner draws above the image.
            addView(itemView);
            spinner = new IconButton(context);
            spinner.setImageResource(R.drawable.wave_circle_normal);
            addView(spinner);
            spinner.startAnimation(spinAnimation);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            // The item fills the whole frame. The spinner always gets the fixed size.
            ViewUtils.measureExactly(itemView, width, height);
            ViewUtils.measureExactly(spinner, size, size);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(itemView, 0, 0);
            // Centers the spinner. Example: a 1080x1920 frame with a 204px spinner places it at
            // (438, 858).
            ViewUtils.layoutAt(spinner, (getMeasuredWidth() - spinner.getMeasuredWidth()) / 2, (getMeasuredHeight() - spinner.getMeasuredHeight()) / 2);
        }
    }

    /**
     * Never inflates views. instantiateItem returns the frame itself as the page key, which is
     * what the identity check in isViewFromObject relies on.
     */
    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LoadingImageFrame item = pages.get(position);
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the prebuilt frame by position. It is the same instance that instantiateItem
            // added.
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Holds two stacked image views, of which only one is made visible at a time. The subsampling
     * view shows large static images from a downloaded file. The zoomable view shows GIFs and
     * thumbnails.
     */
    class ImagePageItem extends FrameLayout {
        private SubsamplingScaleImageView loadingView;
        private ZoomableImageView photoView;
        private ImageResult model;
        private int index;
        /**
         * Invoked with null when the full image is first shown, or when the full load fails.
         */
        public ValueResultCallback callback;
        /**
         * Set on the UI thread, and only when the full-image load fails. A failed thumbnail never
         * sets it.
         */
        public boolean loadFailed = false;
        public boolean fitsWidth = false;
        /**
         * Starts true, so a page counts as at its top before any zoom or pan happens.
         */
        public boolean atTop = true;
        public String imageUrl;

        public ImagePageItem(Context context, ImageResult model, int index) {
            super(context);
            this.model = model;
            this.index = index;
            loadingView = new SubsamplingScaleImageView(context);
            loadingView.setVisibility(GONE);
            addView(loadingView);
            photoView = new ZoomableImageView(context);
            photoView.setScaleType(ImageView.ScaleType.FIT_XY);
            photoView.setOnMatrixChangeListener(new MatrixChangeListener() {
                @Override
                public void onMatrixChanged(RectF rect) {
                    // rect holds the displayed image bounds. A top above -1 px counts as
                    // unscrolled, which leaves 1px of slack for rounding. Example: top -0.5 gives
                    // true, top -20 gives false.
                    atTop = rect.top > -1;
                    // An image no wider than the view always fits. A wider one fits only while its
                    // left edge sits at the view's left. Example: left -0.3 gives true, left -50
                    // gives false.
                    if (getWidth() >= rect.width()) {
                        fitsWidth = true;
                    } else {
                        fitsWidth = rect.left > -1;
                    }
                }
            });
            photoView.setOnPhotoTapListener(new PhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView imageView, float x, float y) {
                    // Taps on the image and taps on the empty area around it make the same
                    // AppUiManager call.
                    AppUiManager.getInstance().hasFloating();
                }
            });
            photoView.setOnViewTapListener(new ViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    AppUiManager.getInstance().hasFloating();
                }
            });
            addView(photoView);
            Map item = model.getItem(index);
            // Prefers the "src" entry and falls back to "native_src" when src is null or empty.
            // Both go through normalizeUrl, so a trailing _small is dropped.
            imageUrl = normalizeUrl((String) item.get("src"));
            if (imageUrl == null || "".equals(imageUrl)) {
                imageUrl = normalizeUrl((String) item.get("native_src"));
            }
            final String thumbUrl = normalizeUrl((String) item.get("thumb"));
            // When blocked, no load starts, so the callback never fires and the frame's spinner
            // keeps turning.
            if (ClickGuard.isBlocked(getContext())) {
                return;
            }
            // The Boolean reported for the full URL picks the path. true loads the full image at
            // once. false asks the same of the thumbnail, shows the thumbnail first when that
            // answer is true, then loads the full image either way.
            ImageLoadUtil.loadImageCallback(getContext(), imageUrl, new ValueResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean cached) {
                    if (!cached) {
                        ImageLoadUtil.loadImageCallback(getContext(), thumbUrl, new ValueResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean thumbCached) {
                                if (thumbCached) {
                                    // The thumbnail and full loads run side by side. The thumbnail
                                    // always goes through showFullImage, which does not fire the
                                    // callback for it.
                                    loadImage(thumbUrl, true);
                                }
                                loadImage(imageUrl, false);
                            }
                        });
                    } else {
                        loadImage(imageUrl, false);
                    }
                }
            });
        }

        public void setCallback(ValueResultCallback callback) {
            this.callback = callback;
        }

        /**
         * Drops a trailing "_small" suffix. Example: "a/b_small" becomes "a/b". A string that is
         * just "_small" has the suffix at position 0, so it is returned unchanged. Null or empty
         * input, as judged by ClickGuard.isEmpty, is returned as is.
         */
        private String normalizeUrl(String imageUrl) {
            if (ClickGuard.isEmpty(imageUrl)) {
                return imageUrl;
            }
            int lastUnderlinePos = imageUrl.lastIndexOf("_small");
            if (imageUrl.endsWith("_small") && lastUnderlinePos > 0) {
                return imageUrl.substring(0, lastUnderlinePos);
            }
            return imageUrl;
        }

        /**
         * Preloads src with the DATA disk cache strategy, then routes on the result. GIFs and
         * thumbnails go to showFullImage (the zoomable view). Static full images go to
         * showLocalFile (the subsampling view from a file).
         */
        private void loadImage(final String src, final boolean isThumb) {
            if (ClickGuard.isBlocked(getContext())) {
                return;
            }
            ImageLoader.with(getContext())
                    .load(src)
                    .apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .listener(new ImageLoadListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object o, ImageTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource instanceof GifDrawable || isThumb) {
                                showFullImage(src);
                            } else {
                                showLocalFile(src);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable LoadError e, Object o, ImageTarget<Drawable> target, boolean isFirstResource) {
                            // A thumbnail failure is ignored because the full load is already
                            // running. A full failure is flagged on the UI thread, and its null
                            // result hides the spinner.
                            if (!isThumb) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadFailed = true;
                                        if (callback != null) {
                                            callback.onResult(null);
                                        }
                                    }
                                });
                            }
                            return false;
                        }
                    }).preload();
        }

        /**
         * Runs through AppUiManager.postTask and shows the zoomable view. Only the full URL, not a
         * thumbnail, fires the callback and model.notifyListener, so a thumbnail leaves the
         * spinner running. It then loads src into the view through ImageTintTransform.
         */
        private void showFullImage(final String src) {
            AppUiManager.getInstance().postTask(new ActionCallback() {
                @Override
                public void execute() {
                    photoView.setVisibility(VISIBLE);
                    loadingView.setVisibility(GONE);
                    if (imageUrl.equals(src)) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        model.notifyListener(index);
                    }
                    if (ClickGuard.isBlocked(getContext())) {
                        return;
                    }
                    ImageLoader.with(getContext())
                            .load(src)
                            .apply(new ImageRequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .transform(new ImageTintTransform(getContext())))
                            .into(photoView);
                }
            });
        }

        /**
         * Downloads src to a file, then switches to the subsampling view on the UI thread. It
         * notifies listeners only for the full URL and opens the file at a scale that makes its
         * width match this item's measured width.
         */
        private void showLocalFile(final String src) {
            if (ClickGuard.isBlocked(getContext())) {
                return;
            }
            ImageLoader
                    .with(getContext())
                    .load(src)
                    .downloadOnly(new FileTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull final File file, @Nullable FileTransition<? super File> transition) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    photoView.setVisibility(GONE);
                                    loadingView.setVisibility(VISIBLE);
                                    if (imageUrl.equals(src)) {
                                        if (callback != null) {
                                            callback.onResult(null);
                                        }
                                        model.notifyListener(index);
                                    }
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Bounds-only decoding reads the image size without allocating
                                    // pixels.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                    float originWidth = options.outWidth;
                                    float targetWidth = getMeasuredWidth();
                                    // Example: a view 1080px wide showing a 2160px-wide image
                                    // gives a scale of 0.5.
                                    float scale = targetWidth * 1.0f / originWidth;
                                    loadingView.setImage(ImageSource.uri(FilePathUtils.toUriString(file.getAbsolutePath())),
                                            new ImageViewState(scale, new PointF(0, 0), 0));

                                }
                            });
                        }
                    });
        }

        public boolean isAtTop() {
            return atTop;
        }

        public void releaseImages() {
            ImageLoadUtil.clearImage(photoView);
            ImageLoadUtil.clearImage(loadingView);
        }
    }
}
