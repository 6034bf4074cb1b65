/*
 * Shows a row of cover thumbnails built from a JSON array, and hides itself unless all four of the
 * first four entries give a usable cover. setModel turns each entry into a CoverItem holding a URL
 * and a mask flag, and swaps in the new children only once four are ready; each CoverItem starts
 * its image load when attached. The strip's measure and layout split the width into four square
 * tiles with gaps between them, and each tile fills itself with its image and centres a small mask
 * over it.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.fensib.R;
import unnamed.ClickGuard;
import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

public class CoverStripView extends FrameLayout {
    /**
     * Gap in pixels between neighbouring tiles; measure and layout both use it, three gaps for
     * four tiles.
     */
    int spacing = ViewUtils.dpToPx(2);

    public CoverStripView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setModel(JSONArray array) {
        if (array == null || array.length() == 0) {
            setVisibility(GONE);
            return;
        }
        // The strip shows exactly this many covers: fewer usable entries hide it rather than
        // showing a partial row.
        int count = 4;
        int num = Math.min(count, array.length());
        ArrayList<CoverItem> coverItems = new ArrayList<>(4);
        for (int i = 0; i < num; i++) {
            CoverItem coverItem = new CoverItem(getContext());
            try {
                // Each element is read as a string and reparsed, so both nested objects and JSON
                // text are accepted; a parse error or a missing cover_img drops only this entry
                // through the catch below.
                JSONObject object = new JSONObject(array.getString(i));

                // Entries with no src key are treated as the isGif kind: their URL comes from
                // cover_img, thumb preferred over src, and their mask is shown.
                boolean isGif = !object.has("src");
                String src = object.optString("src");
                if (!isGif) {
                    if (ClickGuard.isEmpty(src)) {
                        // A skipped entry is not replaced by a later one: with five entries where
                        // the second has an empty src, only three covers are collected and the
                        // strip hides.
                        continue;
                    }
                    String thumb = object.optString("thumb");
                    if (ClickGuard.isEmpty(thumb)) {
                        coverItem.bind(src, false);
                    } else {
                        coverItem.bind(thumb, false);
                    }
                    coverItems.add(coverItem);
                } else {
                    String imgSrc = object.getJSONObject("cover_img").getString("src");
                    String thumb = object.getJSONObject("cover_img").optString("thumb");

                    if (!ClickGuard.isEmpty(thumb)) {
                        coverItem.bind(thumb, true);
                        coverItems.add(coverItem);
                    } else if (!ClickGuard.isEmpty(imgSrc)) {
                        coverItem.bind(imgSrc, true);
                        coverItems.add(coverItem);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        if (coverItems.size() < count) {
            setVisibility(GONE);
            return;
        }
        // Old covers are cleared while they are still children, because recycleCovers walks the
        // current children; after removeAllViews they could not be reached.
        recycleCovers();
        removeAllViews();
        setVisibility(VISIBLE);
        for (CoverItem coverItem : coverItems) {
            addView(coverItem);
        }
    }

    public void recycleCovers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CoverItem) {
                ((CoverItem) child).recycle();
            }
        }
    }

    class CoverItem extends FrameLayout {

        private ImageView image;
        private View mask;
        /**
         * Set by bind and read only in onAttachedToWindow, so bind has to run before the item is
         * added to the strip.
         */
        private String url;

        public CoverItem(@NonNull Context context) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image);
            mask = new View(context);
            mask.setBackgroundResource(R.drawable.shape_video_recommend_mask);
            addView(mask);
        }

        public void bind(String url, boolean isGif) {
            this.url = url;
            if (isGif) {
                mask.setVisibility(VISIBLE);
            } else {
                mask.setVisibility(GONE);
            }
        }

        public void recycle() {
            ImageLoadUtil.clearImage(image);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Loading starts on attach rather than in bind, using the stored URL, the DATA
            // disk-cache strategy and the default avatar shape as placeholder.
            ImageLoader.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.shape_default_avatar)).into(image);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int lineSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(lineSpecSize, specHeight);
            ViewUtils.measureExactly(image, lineSpecSize, specHeight);
            // The mask is a fixed 40 dp square, centred in onLayout, while the image fills the
            // whole tile.
            ViewUtils.measureExactly(mask, ViewUtils.dpToPx(40), ViewUtils.dpToPx(40));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(image, 0, 0);
            ViewUtils.layoutAt(mask, (getMeasuredWidth() - mask.getMeasuredWidth()) / 2, (getMeasuredHeight() - mask.getMeasuredHeight()) / 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lineSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // With a 1080 px width and 4 px spacing each tile is (1080 - 12) / 4 = 267 px square, and
        // the strip is one tile tall.
        int layoutSize = (lineSpecSize - 3 * spacing) / 4;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewUtils.measureExactly(child, layoutSize, layoutSize);
        }
        setMeasuredDimension(lineSpecSize, layoutSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = 0;
        int childTop = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewUtils.layoutAt(child, childLeft, childTop);
            // In that example the last tile starts at 3 * (267 + 4) = 813 px and ends at 1080.
            childLeft += child.getMeasuredWidth() + spacing;
        }
    }
}
