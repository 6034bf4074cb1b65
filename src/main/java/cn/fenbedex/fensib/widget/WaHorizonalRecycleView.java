/*
 * Shows a list row made of an optional title view above a horizontally scrolling WaRecycleView.
 * Subclasses supply getItemView, which the inner list calls each time it creates an item view.
 * onMeasure adds the title and list heights, and onLayout puts the list directly under the title.
 * The nested SeeMoreTitleLayout is a title bar with a single-line ellipsized title on the left and
 * a "see more" text with an arrow on the right; each part stays hidden until it is given non-blank
 * text.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import unnamed.ClickGuard;
import unnamed.StringUtils;
import unnamed.ViewUtils;

/**
 * 标题头部可横向滑动的item
 */
public abstract class WaHorizonalRecycleView<M, T> extends WaBaseRecycleItem<T> {
    public WaRecycleView<M> mRecycleView;           // 横向的list
    public View mTitleView;     // item上方的标题

    /**
     * The inner list ignores viewType, so every horizontal item uses whatever this returns.
     */
    public abstract WaBaseRecycleItem getItemView();

    public WaHorizonalRecycleView(@NonNull Context context) {
        super(context);
        mRecycleView = new WaRecycleView<M>(context) {
            @Override
            protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
                return WaHorizonalRecycleView.this.getItemView();
            }
        };
        ((LinearLayoutManager) mRecycleView.getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);
        // Children are placed by explicit coordinates in onLayout, so the order in which they are
        // added does not affect their position.
        addView(mRecycleView);
    }

    public void setTitleView(View view) {
        // The old title view is removed first, so at most one title is attached.
        if (mTitleView != null)
            removeView(mTitleView);

        mTitleView = view;
        addView(mTitleView);
    }

    public View getTitleView() {
        return mTitleView;
    }

    /**
     * Empty, so setting this row's model changes nothing in the row itself.
     */
    @Override
    protected void onModelChanged(T model) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec's size whatever its mode. Height is the title height plus the list
        // height, each measured with an unspecified height spec so it takes its natural height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;

        if (mTitleView != null) {
            mTitleView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        }

        mRecycleView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        height += mRecycleView.getMeasuredHeight() + ((mTitleView == null) ? 0 : mTitleView.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mTitleView != null) {
            ViewUtils.layoutAt(mTitleView, 0, 0);
        }
        // getBottom() is valid only after the layoutAt call above, so the title has to be laid out
        // first.
        ViewUtils.layoutAt(mRecycleView, 0, mTitleView == null ? 0 : mTitleView.getBottom());
    }


    public WaRecycleView getRecycleView() {
        return mRecycleView;
    }

    public static class SeeMoreTitleLayout extends FrameLayout {

        protected TextView titleText;
        protected SeeMoreLink seeMore;
        private int paddingHorizontal;
        private int paddingVertical;

        /**
         * Both children start hidden until setTitle and setSeeMoreTxt show them. Default padding
         * is 12dp horizontally and 8dp vertically.
         */
        public SeeMoreTitleLayout(@NonNull Context context) {
            super(context);
            titleText = new TextView(getContext());
            titleText.setSingleLine();
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setVisibility(GONE);
            addView(titleText);

            seeMore = new SeeMoreLink(getContext());
            seeMore.setVisibility(GONE);
            addView(seeMore);

            setPaddingHorizonal(ViewUtils.dpToPxRounded(12));
            setPaddingVertical(ViewUtils.dpToPxRounded(8));
        }

        /**
         * Takes effect at the next measure; no relayout is requested here.
         */
        public void setPaddingVertical(int vertical) {
            this.paddingVertical = vertical;
        }

        public void setPaddingHorizonal(int horizontal) {
            this.paddingHorizontal = horizontal;
        }

        public void setTitle(int color, int sp, String title) {
            // A null or blank title hides the view. The size is passed to setTextSize(float),
            // which treats it as sp.
            if (title == null || StringUtils.isBlank(title)) {
                titleText.setVisibility(GONE);
            } else {
                titleText.setTextColor(color);
                titleText.setTextSize(sp);
                titleText.setText(title);
                titleText.setVisibility(VISIBLE);
            }
        }

        public void makeTitleBold() {
            titleText.getPaint().setFakeBoldText(true);
        }

        public void setSeeMoreTxt(String text) {
            if (text == null || StringUtils.isBlank(text)) {
                seeMore.setVisibility(GONE);
            } else {
                seeMore.setText(text);
                seeMore.setVisibility(VISIBLE);
            }
        }

        public void setOnSeeMore(final ValueResultCallback<View> callback) {
            seeMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is dropped if ClickGuard reports a fast click or says to ignore
                    // it. The callback is then called without a null check, so a non-null callback
                    // is required.
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if (ClickGuard.shouldIgnoreClick(getContext())) {
                        return;
                    }
                    callback.onResult(view);
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // The title is first measured with zero (unspecified) specs just to get its height.
            // The bar height is that height plus vertical padding on both sides, seeMore gets
            // exactly that height, and the title is remeasured to the width left over: with w
            // 1080, padding 36 and seeMore 200, the title gets 1080 - 72 - 200 = 808.
            titleText.measure(0, 0);
            int h = titleText.getMeasuredHeight() + paddingVertical * 2;
            seeMore.measure(0, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            int calcW = w - paddingHorizontal * 2 - seeMore.getMeasuredWidth();
            titleText.measure(MeasureSpec.makeMeasureSpec(calcW, MeasureSpec.EXACTLY), 0);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(titleText, paddingHorizontal, paddingVertical);
            // seeMore is right-aligned inside the horizontal padding and centered vertically,
            // while the title sits at the padding corner.
            ViewUtils.layoutAt(seeMore, getMeasuredWidth() - seeMore.getMeasuredWidth() - paddingHorizontal, (getMeasuredHeight() - seeMore.getMeasuredHeight()) / 2);
        }

        /**
         * Places the text and arrow side by side with a 2dp gap and centers the pair within its
         * own bounds.
         */
        static class SeeMoreLink extends FrameLayout {
            private TextView text;
            private ImageView arrow;

            public SeeMoreLink(@NonNull Context context) {
                super(context);
                text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setTextSize(14);
                text.setTextColor(0xff808080);
                text.setSingleLine();
                addView(text);

                arrow = new ImageView(getContext());
                arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                arrow.setImageResource(R.drawable.ic_horizontal_list_more_arrow);
                addView(arrow);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int h = MeasureSpec.getSize(heightMeasureSpec);

                TextPaint textPaint = text.getPaint();
                String textStr = text.getText().toString();
                // The text is given exactly the width its string needs on one line, computed from
                // its paint.
                int w = (int) Layout.getDesiredWidth(textStr, textPaint);
                text.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
                // The arrow is 10dp square. Total width is text plus arrow plus the 2dp gap, and
                // height is whatever the parent passes, which SeeMoreTitleLayout makes exact.
                ViewUtils.setSquareSize(arrow, ViewUtils.dpToPxRounded(10));
                int th = h;
                setMeasuredDimension(text.getMeasuredWidth() + arrow.getMeasuredWidth() + ViewUtils.dpToPxRounded(2), th);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int tw = text.getMeasuredWidth() + arrow.getMeasuredWidth() + ViewUtils.dpToPxRounded(2);
                ViewUtils.layoutAt(text, (getMeasuredWidth() - tw) / 2, (getMeasuredHeight() - text.getMeasuredHeight()) / 2);
                // text.getRight() is valid only after the layoutAt call above, so the text has to
                // be laid out first.
                ViewUtils.layoutAt(arrow, text.getRight() + ViewUtils.dpToPxRounded(2), (getMeasuredHeight() - arrow.getMeasuredHeight()) / 2);
            }

            public void setText(String textStr) {
                this.text.setText(textStr);
                // requestLayout is needed because the measured width depends on the string.
                this.requestLayout();
                this.invalidate();
            }
        }
    }
}
