/*
 * Lays out up to three media tiles from a JSON array in one horizontal row, or a centered text
 * block when the array is empty. setDatas clears old images and children, then turns each entry
 * into a FileItem (entries with a src key) or a CoverItem with a play icon (entries without one).
 * It then gives every tile a background rounded by its position in the row. Each tile's image load
 * is posted with a 500 ms delay and reads itemCount and its own measured size only when it runs.
 * onMeasure sizes tiles from the parent width and onLayout places them left to right.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import unnamed.ClickGuard;
import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

public class FansGroupImageLayout extends ViewGroup {

    /**
     * Extra height added to the tile height in onMeasure. It starts at 40 dp and setDatas lowers
     * it to 16 dp.
     */
    private int topHeight;
    private int itemSize = 0;
    /**
     * During setDatas this first holds the capped entry count, then the number of tiles actually
     * added, or 1 when the empty text is shown; backgrounds and delayed image loads use it to pick
     * corners.
     */
    private int itemCount = 1;
    /**
     * badgeSize and badgeMargin are read only by OverlayItem, through its owner field.
     */
    private int badgeSize;
    private int cornerRadius;
    private int badgeMargin;

    private TextView emptyView;
    private GroupInfoModel group;

    private boolean isBig = true;

    public FansGroupImageLayout(Context context, GroupInfoModel group) {
        super(context);
        this.group = group;
        topHeight = ViewUtils.dpToPx(40);
        badgeSize = ViewUtils.dpToPx(20);
        cornerRadius = ViewUtils.dpToPx(8);
        badgeMargin = ViewUtils.dpToPx(2);
    }

    public void setIsBig(boolean isBig) {
        this.isBig = isBig;
    }

    /**
     * Replaces all tiles and reads at most the first three entries. Each entry is a JSON string,
     * not an object, so it is parsed again. An entry that throws while parsing or has empty URLs
     * adds no tile.
     */
    public void setDatas(JSONArray array) {
        recycleImages();
        removeAllViews();

        itemCount = Math.min(array.length(), 3);
        topHeight = ViewUtils.dpToPx(16);

        for (int i = 0; i < itemCount; i++) {
            try {
                String content = array.getString(i);
                JSONObject object = new JSONObject(content);

                // Entries with a src key are plain images and prefer their thumb over src. Entries
                // without one take both URLs from cover_img, again preferring thumb. Example:
                // {"src":"a","thumb":""} yields a FileItem loading a.
                boolean isVideo = !object.has("src");
                String src = object.optString("src");
                if (!isVideo) {
                    if (!ClickGuard.isEmpty(src)) {
                        String thumb = object.optString("thumb");

                        if (ClickGuard.isEmpty(thumb)) {
                            addFileItem(src);
                        } else {
                            addFileItem(thumb);
                        }
                    }
                    continue;
                }

                // A missing cover_img or cover_img.src throws here before any child is added, so
                // the entry is skipped by the catch.
                src = object.getJSONObject("cover_img").getString("src");
                String thumb = object.getJSONObject("cover_img").optString("thumb");

                if (!ClickGuard.isEmpty(thumb)) {
                    addCoverItem(thumb);
                } else if (!ClickGuard.isEmpty(src)) {
                    addCoverItem(src);
                }

            } catch (Exception e) {
            }
        }

        // Skipped entries add no child, so the corners follow the tiles actually added.
        itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            applyBackground(getChildAt(i), i, itemCount, getDefaultImageBg());
        }

        // This tests the raw array length, not the tile count, so an array whose entries all fail
        // shows neither tiles nor the empty text.
        if (array.length() == 0) {
            emptyView = new TextView(getContext());

            emptyView.setText("这里还没有任何内容");
            emptyView.setTextSize(14);
            emptyView.setTextColor(0xffa6a6a6);
            emptyView.setGravity(Gravity.CENTER);
            ViewUtils.setRoundCorners(emptyView, 0xfff1f3f5, ViewUtils.dpToPx(8));

            addView(emptyView);

            itemCount = 1;
        }
    }

    private void addFileItem(String url) {
        // The next child index becomes the tile's position, so skipped entries leave no gaps in
        // corner selection.
        final int position = getChildCount();
        Logger.log("qlm: addFileItem position:" + position);

        FileItem fileItem = new FileItem(getContext(), url, position);
        // This background uses the provisional count from setDatas; every background is set again
        // once all tiles exist.
        applyBackground(fileItem, position, itemCount, getDefaultImageBg());

        addView(fileItem);
    }

    private void addCoverItem(String thumb) {
        final int position = getChildCount();
        CoverItem coverItem = new CoverItem(getContext());

        applyBackground(coverItem, position, itemCount, getDefaultImageBg());

        coverItem.setImage(thumb, position);
        addView(coverItem);
    }

    private int getDefaultImageBg() {

        // Chooses one of two fixed background colors depending on whether the group's theme color
        // counts as dark. With no group or theme, the second color is used.
        if (group != null && group.theme != null && ColorUtils.isDarkColor(group.theme.getColor())) {
            return 452984831;

        } else {
            return 436207616;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = topHeight;

        // Three tiles share the width left after subtracting 34 dp, capped at 128 dp. Example:
        // with width 1080 and dpToPx(34) equal to 102, itemSize is (1080 - 102) / 3 = 326, unless
        // the cap is smaller.
        itemSize = (width - ViewUtils.dpToPx(16 * 2 + 2)) / 3;
        itemSize = Math.min(itemSize, ViewUtils.dpToPx(128));

        // One or two tiles keep the three-tile height and only widen. Two tiles subtract 1 dp more
        // than one tile, which matches the single 1 dp gap onLayout puts between them.
        if (getChildCount() == 1) {
            ViewUtils.measureExactly(getChildAt(0), width - ViewUtils.dpToPx(32), itemSize);

        } else if (getChildCount() == 2) {
            int singleWidth = (width - ViewUtils.dpToPx(33)) / 2;

            for (int i = 0; i < getChildCount(); i++) {
                ViewUtils.measureExactly(getChildAt(i), singleWidth, itemSize);
            }

        } else {
            for (int i = 0; i < getChildCount(); i++) {
                ViewUtils.setSquareSize(getChildAt(i), itemSize);
            }
        }

        height = height != 0 ? (height + itemSize) : 1;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Tiles start at the default padding with a 1 dp gap between them. Each tile is centered
        // vertically, so topHeight splits evenly above and below the row.
        int currentX = ViewUtils.getDefaultPadding();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            ViewUtils.layoutAt(child, currentX, (getMeasuredHeight() - child.getMeasuredHeight()) / 2);
            currentX += child.getMeasuredWidth() + ViewUtils.dpToPx(1);
        }
    }

    /**
     * setDatas calls this before removeAllViews, while the old image views are still reachable as
     * children. The empty-text TextView matches none of the checks.
     */
    public void recycleImages() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child instanceof ImageView) {
                ImageLoadUtil.clearImage(child);
            }

            if (child instanceof CoverItem) {
                ImageLoadUtil.clearImage(((CoverItem) child).image);
            }

            if (child instanceof FileItem) {
                ImageLoadUtil.clearImage(((FileItem) child).image);
            }

            if (child instanceof OverlayItem) {
                ImageLoadUtil.clearImage(((OverlayItem) child).image);
            }
        }
    }

    /**
     * A lone tile gets all four corners rounded, the first tile its left pair and the last tile
     * its right pair; middle tiles get a plain color. GradientDrawable radii run top-left,
     * top-right, bottom-right, bottom-left as x/y pairs. A new drawable is made for each view.
     */
    private void applyBackground(View rel, int position, int itemCount, int defaultColor) {
        if (itemCount == 1) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(cornerRadius);
            background.setColor(defaultColor);
            rel.setBackground(background);
            return;
        }

        if (position == 0) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
            background.setColor(defaultColor);
            rel.setBackground(background);
            return;
        }

        if (position == itemCount - 1) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
            background.setColor(defaultColor);
            rel.setBackground(background);
            return;
        }

        rel.setBackgroundColor(defaultColor);
    }

    private void loadImage(final ImageView image, final String url, final int index) {

        // The 500 ms delay means itemCount and the measured size are read after setDatas has
        // finished adding siblings, not the values seen at construction. The four flags split
        // first, last and middle tiles the same way applyBackground does.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                if (itemCount == 1) {
                    ViewUtils.loadImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), ViewUtils.dpToPx(8), true, true, true, true);

                } else {
                    if (index == 0) {
                        ViewUtils.loadImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), ViewUtils.dpToPx(8), true, false, false, true);

                    } else if (index == itemCount - 1) {
                        ViewUtils.loadImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), ViewUtils.dpToPx(8), false, true, true, false);

                    } else {
                        Logger.log("qlm: load image at center:" + url);

                        ViewUtils.loadImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), ViewUtils.dpToPx(8), false, false, false, false);
                    }
                }
            }
        },500);

    }

    /**
     * Holds one ImageView that fills the tile. Its load starts in the constructor, using the
     * position passed in by addFileItem.
     */
    public class FileItem extends ViewGroup {
        private final ImageView image;

        public FileItem(Context context, String url, int position) {
            super(context);

            image = new ImageView(context);
            addView(image);

            loadImage(image, url, position);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.measureExactly(image, width, height);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(image, 0, 0);
        }
    }

    /**
     * Video tile. The cover image fills the tile and a 36 dp play icon is centered over it; the
     * icon draws on top because it is added second.
     */
    public class CoverItem extends ViewGroup {
        private ImageView image;
        private ImageView playIcon;

        public CoverItem(Context context) {
            super(context);

            image = new ImageView(getContext());
            addView(image);

            playIcon = new ImageView(getContext());
            playIcon.setImageResource(R.drawable.play_small_uai);
            playIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(playIcon);
        }

        public void setImage(String thumb, int position) {
            loadImage(image, thumb, position);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.measureExactly(image, width, height);
            ViewUtils.setSquareSize(playIcon, ViewUtils.dpToPx(36));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(image, 0, 0);
            ViewUtils.centerInParent(playIcon);
        }
    }

    /**
     * Image, overlay and label are all stretched to the full tile size. The badge is measured and
     * laid out only while visible, at badgeMargin from the top-left corner. owner must be set
     * before a measure with a visible badge.
     */
    public class OverlayItem extends ViewGroup {
        FansGroupImageLayout owner;
        private ImageView image, badge;
        private View overlay;
        private TextView label;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.measureExactly(image, width, height);
            ViewUtils.measureExactly(overlay, width, height);
            ViewUtils.measureExactly(label, width, height);

            if (badge.getVisibility() == View.VISIBLE) {
                ViewUtils.measureExactly(badge, owner.badgeSize, owner.badgeSize);
            }

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(image, 0, 0);
            ViewUtils.layoutAt(overlay, 0, 0);
            ViewUtils.layoutAt(label, 0, 0);

            if (badge.getVisibility() == View.VISIBLE) {
                ViewUtils.layoutAt(badge, owner.badgeMargin, owner.badgeMargin);
            }
        }

        protected OverlayItem() {
            super(null);
        }
    }
}
