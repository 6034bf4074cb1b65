/*
 * Renders a news message as a bubble in a fixed 250dp width. It holds a title of up to two lines,
 * then a description beside a 40dp square cover, and optionally a source row with a small icon
 * under a 1dp divider. getContentView lazily creates NewsContentView. onModelChanged binds the
 * WaNewsModel through bind, then sets the bubble orientation from the loader's loaded flag, which
 * onLayout uses to decide whether content shifts past the bubble's triangle. Measuring and layout
 * are hand-written and must agree: onMeasure adds the same gaps that onLayout steps through.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.universe.chat.room.base_data.WaNewsModel;
import cn.fenbedex.fensib.universe.chat.room.data.NewsDataLoader;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatBubbleView;

import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ViewUtils;

public class WaChatNewsItemView extends WaChatBaseContentView<NewsDataLoader> {

    private NewsContentView mContentView;

    public WaChatNewsItemView(@NonNull Context context) {
        super(context);

    }

    @Override
    protected View getContentView() {
        if (mContentView == null) {
            mContentView = new NewsContentView(getContext());
        }
        return mContentView;
    }

    @Override
    public void setModel(NewsDataLoader model) {
        super.setModel(model);
    }

    @Override
    protected void onModelChanged(NewsDataLoader model) {
        super.onModelChanged(model);
        mContentView.bind((WaNewsModel) model.data);

        // Orientation is 0 when loaded and 1 otherwise. onLayout offsets the text by the triangle
        // height only for 0, and places the source row at the triangle edge for 0 or at x = 0 for
        // 1.
        if (model.loaded) {
            mContentView.setOrientation(0);
        }
        else {
            mContentView.setOrientation(1);
        }
    }

    class NewsContentView extends ChatBubbleView {
        private TextView mTitleView;
        private TextView mDescView;
        private ImageView mCoverView;
        private LinearLayout mSourceLayout;
        private View mSourceDivider;
        private ImageView mSourceIconView;
        private TextView mSourceView;

        /**
         * Whole-pixel sizes: every bubble measures exactly 250dp wide whatever the parent offers,
         * and the cover is a 40dp square.
         */
        private int mMaxWidth = ViewUtils.dpToPxRounded(250);
        private int mCoverSize = ViewUtils.dpToPxRounded(40);

        public NewsContentView(Context context) {
            super(context);

            mTitleView = new TextView(context);
            mTitleView.setTextSize(16);
            mTitleView.setTextColor(0xff343434);
            mTitleView.setGravity(Gravity.CENTER | Gravity.LEFT);
            mTitleView.setMaxLines(2);
            addView(mTitleView);

            mDescView = new TextView(context);
            mDescView.setTextSize(12);
            mDescView.setTextColor(0xff999999);
            mDescView.setMaxLines(3);
            mDescView.setLineSpacing(0, 1.5f);
            addView(mDescView);

            mCoverView = new ImageView(context);
            mCoverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mCoverView);

            mSourceLayout = new LinearLayout(context);
            mSourceLayout.setOrientation(LinearLayout.HORIZONTAL);
            mSourceLayout.setGravity(Gravity.CENTER | Gravity.LEFT);
            // The row starts visible while its divider starts hidden; bind sets both together, so
            // they only differ before the first bind.
            mSourceLayout.setVisibility(VISIBLE);
            addView(mSourceLayout);

            mSourceDivider = new View(context);
            mSourceDivider.setBackgroundColor(0xffdfdfdf);
            mSourceDivider.setVisibility(GONE);
            addView(mSourceDivider);

            mSourceIconView = new ImageView(context);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewUtils.dpToPxRounded(10),
                            ViewUtils.dpToPxRounded(10));
            // A 10dp square icon inset 10dp from the row's left, followed by the source text 3dp
            // to its right.
            params.leftMargin = ViewUtils.dpToPxRounded(10);
            mSourceLayout.addView(mSourceIconView, params);

            mSourceView = new TextView(context);
            mSourceView.setTextSize(9);
            mSourceView.setTextColor(0xff999999);

            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.leftMargin = ViewUtils.dpToPxRounded(3);
            mSourceLayout.addView(mSourceView, params);

            setBackgroundColor(0xffffffff);
            setBorderColor(0xffdfdfdf);
        }

        public void bind(WaNewsModel data) {
            mTitleView.setText(data.mTitle);
            mDescView.setText(data.mDesc);
            // Both images use DiskCacheStrategy.ALL; the cover is fitted inside its 40dp box by
            // CENTER_INSIDE.
            ImageLoader.with(getContext()).load(data.mCoverImg).apply(
                    new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(mCoverView);

            // The source row and its divider appear only when both the source text and the icon
            // URL are non-empty; when hidden, onMeasure and onLayout skip them.
            if (TextUtils.isEmpty(data.mSource) || TextUtils.isEmpty(data.mSourceIcon)) {
                mSourceLayout.setVisibility(GONE);
                mSourceDivider.setVisibility(GONE);
            }
            else {
                mSourceLayout.setVisibility(VISIBLE);
                mSourceDivider.setVisibility(VISIBLE);
                mSourceView.setText(data.mSource);
                ImageLoader.with(getContext())
                        .load(data.mSourceIcon)
                        .apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(mSourceIconView);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            int width = mMaxWidth;
            // The title may be narrower than its limit (AT_MOST): 250dp, less 10dp on each side
            // and the triangle height. Its height is unconstrained.
            mTitleView.measure(MeasureSpec.makeMeasureSpec(mMaxWidth - ViewUtils.dpToPxRounded(10) * 2
                    - getTriangleHeight(), MeasureSpec.AT_MOST),
                    MeasureSpec.UNSPECIFIED);

            int titleHeight = mTitleView.getMeasuredHeight();
            // The 8dp added here is the top margin that onLayout uses as the title's y.
            height += titleHeight + ViewUtils.dpToPxRounded(8);

            // The description width is exactly the title's maximum width minus the cover and an 8dp
            // gap. Example: a 200dp maximum title width gives 200 - 40 - 8 = 152dp.
            mDescView.measure(MeasureSpec.makeMeasureSpec(
                    mMaxWidth - ViewUtils.dpToPxRounded(10) * 2 - getTriangleHeight()
                            - mCoverSize - ViewUtils.dpToPxRounded(8), MeasureSpec.EXACTLY),
                    MeasureSpec.UNSPECIFIED);
            ViewUtils.measureExactly(mCoverView, mCoverSize, mCoverSize);

            // The row is as tall as the taller of the description and the cover, plus the 5dp gap
            // onLayout leaves between title and description. Example: a 20dp title and a 30dp
            // description give 20 + 8 + 40 + 5 = 73dp.
            height += Math.max(mDescView.getMeasuredHeight(), mCoverSize) + ViewUtils.dpToPxRounded(5);

            // Without a source row, the bubble ends at the bottom of the description or cover.
            if (mSourceLayout.getVisibility() != VISIBLE) {
                setMeasuredDimension(width, height);
                return;
            }

            // The source row spans the full width less the triangle and is fixed at 20dp high; the
            // divider matches its width at 1dp.
            ViewUtils.measureExactly(mSourceLayout, mMaxWidth - getTriangleHeight(), ViewUtils.dpToPxRounded(20));
            ViewUtils.measureExactly(mSourceDivider, mSourceLayout.getMeasuredWidth(), ViewUtils.dpToPxRounded(1));

            // Adds the row plus an 8dp gap above it, so the 73dp example grows to 73 + 20 + 8 =
            // 101dp.
            height += mSourceLayout.getMeasuredHeight() + ViewUtils.dpToPxRounded(8);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int startY = ViewUtils.dpToPxRounded(8);
            int startX = ViewUtils.dpToPxRounded(10);

            if (getOrientation() == 0) {
                startX += getTriangleHeight();
            }

            ViewUtils.layoutAt(mTitleView, startX, startY);
            startY += mTitleView.getMeasuredHeight() + ViewUtils.dpToPxRounded(5);
            ViewUtils.layoutAt(mDescView, startX, startY);

            // The cover sits 8dp right of the description, whose width was fixed exactly in
            // onMeasure, and shares its top.
            startX += mDescView.getMeasuredWidth() + ViewUtils.dpToPxRounded(8);
            ViewUtils.layoutAt(mCoverView, startX, startY);

            if (mSourceLayout.getVisibility() != VISIBLE) return;

            if (getOrientation() == 0) {
                startX = getTriangleHeight();
            }
            else if (getOrientation() == 1) {
                startX = 0;
            }
            // The source row is pinned to the bottom edge. The divider, added after it and so
            // drawn over it, starts at the same top and covers the row's upper 1dp.
            startY = getMeasuredHeight() - mSourceLayout.getMeasuredHeight();
            ViewUtils.layoutAt(mSourceLayout, startX, startY);
            ViewUtils.layoutAt(mSourceDivider, startX, mSourceLayout.getTop());
        }
    }
}
