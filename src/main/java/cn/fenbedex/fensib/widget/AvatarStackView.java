/*
 * Shows up to four round avatar images that overlap from left to right, then a dark pill that
 * holds a member count, with a group icon drawn in the pill's left slot. loadAvatars shows one
 * child per URL and hides the rest. onMeasure sizes the row from how many avatars are visible, so
 * it must run after loadAvatars changes visibility. onLayout then places the pill so that it
 * starts under the last visible avatar. draw paints the icon after all children, at a position
 * worked out from where onLayout put the count view.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.fenbedex.fensib.R;
import unnamed.CircleCropTransformation;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoadUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ViewUtils;

public class AvatarStackView extends FrameLayout {
    /**
     * Image view that paints a 1dp white ring over its image, centred in its bounds. The radius is
     * taken from the height, which onMeasure makes equal to the width.
     */
    class RingImageView extends ImageView {
        private float strokeWidth = ViewUtils.dpToPx(1);
        private Paint strokePaint = new Paint();

        public RingImageView(Context context) {
            super(context);

            strokePaint.setAntiAlias(true);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Subtracting the stroke width keeps the whole stroke inside the view, because a
            // stroke is centred on its path. A height of 36 and a stroke of 2 give a radius of 17,
            // and the outer edge then reaches 18, which is the half-height.
            canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, (getMeasuredHeight() - strokeWidth) / 2.0f, strokePaint);
        }
    }

    /**
     * Index 0 is the leftmost avatar. Children are added in the order 3, count view, 2, 1, 0, and
     * FrameLayout draws later children on top. So each avatar overlaps the one to its right, and
     * the count pill lies above avatar 3 only.
     */
    private ImageView[] avatarViews = new ImageView[4];
    private TextView countView;
    private final int avatarSize;
    private Drawable iconDrawable;

    public AvatarStackView(@NonNull Context context, int avatarSize) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        this.avatarSize = avatarSize;

        //initialize views
        ImageView imageView = new RingImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView);
        imageView.setVisibility(GONE);
        avatarViews[3] = imageView;

        //count view
        countView = new TextView(getContext());
        countView.setTextSize(12);
        countView.setTextColor(Color.WHITE);
        // The left padding reserves an avatar-sized slot plus 8dp at the pill's start. The last
        // visible avatar and the icon drawn in draw sit in that slot, so the count text begins
        // after them.
        countView.setPadding(avatarSize + ViewUtils.dpToPxRounded(8), 0, ViewUtils.dpToPxRounded(8), 0);
        countView.setGravity(Gravity.CENTER_VERTICAL);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // Radii go top-left, top-right, bottom-right, bottom-left as x/y pairs, so only the left
        // end of the pill is rounded. The 0x59 alpha makes the fill a translucent black.
        gradientDrawable.setCornerRadii(new float[] {
                ViewUtils.dpToPxRounded(12), ViewUtils.dpToPxRounded(12),
                0, 0,
                0, 0,
                ViewUtils.dpToPxRounded(12), ViewUtils.dpToPxRounded(12),
        });
        gradientDrawable.setColor(0x59000000);

        countView.setBackground(gradientDrawable);
        addView(countView);

        imageView = new RingImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView);
        imageView.setVisibility(GONE);
        avatarViews[2] = imageView;

        imageView = new RingImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView);
        imageView.setVisibility(GONE);
        avatarViews[1] = imageView;

        imageView = new RingImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView);
        imageView.setVisibility(GONE);
        avatarViews[0] = imageView;

        iconDrawable = getResources().getDrawable(R.drawable.ic_community_group);
    }

    public void setUrls(List<String> urls) {
        loadAvatars(urls, R.drawable.ic_default_group_avatar);
    }

    public void setMembersCount(int count) {
        countView.setText(count + "");
    }

    /**
     * Avatar i loads URL i. URLs past the fourth are ignored, and views past the end of the list
     * are hidden. An empty list returns before touching visibility, so whatever was shown stays
     * shown.
     */
    public void loadAvatars(List<String> urls, int placeholder) {
        int avatarSize = this.avatarSize;

        if (urls.size() == 0) {
            return;
        }

        for (int i = 0; i < avatarViews.length; ++i) {
            if (i < urls.size()) {
                avatarViews[i].setVisibility(VISIBLE);
                ImageLoader.with(getContext())
                        .load(urls.get(i))
                        .apply(new ImageRequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.DEFAULT)
                                .transform(new CircleCropTransformation(getContext(), avatarSize))
                                .placeholder(placeholder))
                        .into(avatarViews[i]);
            } else {
                avatarViews[i].setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Avatars advance by five sixths of their size, so each one overlaps its neighbour by one
        // sixth. For example, size 36 with three visible gives 36 + 30*2 = 96 before the pill is
        // added. The incoming specs are ignored.
        int width = (int)(avatarSize + avatarSize * (5.0 / 6) * (getVisibleCount() - 1));
        int height = avatarSize;

        int avatarSize = this.avatarSize;

        for (ImageView imageView : avatarViews) {
            if (imageView.getVisibility() == VISIBLE) {
                ViewUtils.measureExactly(imageView, avatarSize, avatarSize);
            }
        }

        // A width spec of 0 is UNSPECIFIED, so the pill takes its text width plus padding. Adding
        // the pill's width minus one avatar lets its padded slot overlap the last visible avatar.
        // With 96 from the example above and a pill 80 wide, the total is 140.
        countView.measure(0, MeasureSpec.makeMeasureSpec(this.avatarSize, MeasureSpec.EXACTLY));
        width += countView.getMeasuredWidth() - this.avatarSize;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // All four slots are positioned whether they are visible or not. Each offset builds on the
        // previous slot's left edge, so with size 36 the lefts are 0, 30, 60 and 90.
        ViewUtils.layoutAt(avatarViews[0], 0, 0);
        ViewUtils.layoutAt(avatarViews[1], (int)(this.avatarSize * (5.0 / 6)), 0);
        ViewUtils.layoutAt(avatarViews[2], avatarViews[1].getLeft() + (int)(this.avatarSize * (5.0 / 6)), 0);
        ViewUtils.layoutAt(avatarViews[3], avatarViews[2].getLeft() + (int)(this.avatarSize * (5.0 / 6)), 0);

        // Right-aligning the pill puts its left edge on the last visible avatar's slot, given the
        // width from onMeasure. In the example that is 140 - 80 = 60.
        ViewUtils.layoutAt(countView, getMeasuredWidth() - countView.getMeasuredWidth(), 0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        //draw icon
        int dx = countView.getLeft() + (avatarSize - iconDrawable.getMinimumWidth()) / 2;
        int dy = (getMeasuredHeight() - iconDrawable.getMinimumHeight()) / 2;

        iconDrawable.setBounds(dx, dy, dx + iconDrawable.getMinimumWidth(), dy + iconDrawable.getMinimumHeight());
        iconDrawable.draw(canvas);
    }

    private int getVisibleCount() {
        int count = 0;
        for (ImageView imageView : avatarViews) {
            if (imageView.getVisibility() == VISIBLE) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Releases the loaded images on all four views. Their visibility is left as it was.
     */
    public void clearAvatars() {
        for (ImageView imageView : avatarViews) {
            ImageLoadUtil.clearImage(imageView);
        }
    }
}
