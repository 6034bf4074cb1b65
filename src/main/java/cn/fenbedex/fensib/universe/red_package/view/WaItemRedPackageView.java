/*
 * Row view for a red packet transaction with the same structure as WaItemListRedPackageView:
 * portrait, name and time, amount, an optional best-luck label with its icon, and a divider, in a
 * 66dp row. It differs in text sizes and colors, shows the amount as the raw double, and clears
 * the label with an empty string. The constructor creates the views once, and onModelChanged fills
 * them from a TransactionRecord each time a record is bound.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ImageLoader;
import unnamed.TransactionRecord;
import unnamed.ViewUtils;

public class WaItemRedPackageView extends WaBaseRecycleItem<TransactionRecord> {

    private ImageView mImgPortrait;
    private TextView mNameView;
    private TextView mTimeView;
    private TextView mMoneyView;

    private TextView mBestLuckView;
    private ImageView mIconBestLuckView;

    private View mViewSplitLine;
    private RelativeLayout mViewContainer;

    /**
     * Shared by the portrait's layout params, the container padding and the divider position.
     */
    private int mPortraitSize = ViewUtils.dpToPx(40);
    private int mPadding = ViewUtils.dpToPx(10);

    @SuppressLint("ResourceType")
    public WaItemRedPackageView(@NonNull Context context) {
        super(context);

        mViewContainer = new RelativeLayout(context);
        {
            mViewContainer.setGravity(Gravity.CENTER_VERTICAL);
            // 10dp of padding on each side plus the 40dp portrait fills the 60dp container height
            // exactly.
            mViewContainer.setPadding(mPadding, mPadding, mPadding, mPadding);
        }
        this.addView(mViewContainer);

        mImgPortrait = new ImageView(context);
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPortraitSize, mPortraitSize);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.rightMargin = ViewUtils.dpToPx(10);
            mImgPortrait.setLayoutParams(lp);
            mImgPortrait.setId(1);
            mImgPortrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        mViewContainer.addView(mImgPortrait);

        mNameView = new TextView(context);
        {
            mNameView.setTextColor(0xFF333333);
            mNameView.setTextSize(16);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The rule targets the portrait's id, read back from child 0, so the portrait must be
            // added and given id 1 before this line.
            lp.addRule(RelativeLayout.RIGHT_OF, mViewContainer.getChildAt(0).getId());
            mNameView.setLayoutParams(lp);
            mNameView.setId(2);
        }
        mViewContainer.addView(mNameView);

        mTimeView = new TextView(context);
        {
            mTimeView.setTextColor(0xFF868082);
            mTimeView.setTextSize(12);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.RIGHT_OF, mViewContainer.getChildAt(0).getId());
            // The time sits at the container's bottom inside the padding, under the name, which
            // stays at the top.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mTimeView.setLayoutParams(lp);
            mTimeView.setId(3);
        }
        mViewContainer.addView(mTimeView);

        mMoneyView = new TextView(context);
        {
            mMoneyView.setTextColor(0xFF333333);
            mMoneyView.setTextSize(14);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mMoneyView.setLayoutParams(lp);
            mMoneyView.setId(4);
        }
        mViewContainer.addView(mMoneyView);

        mBestLuckView = new TextView(context);
        {
            mBestLuckView.setTextColor(0xFFFF9944);
            mBestLuckView.setTextSize(12);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mBestLuckView.setLayoutParams(lp);
            mBestLuckView.setId(5);
        }
        mViewContainer.addView(mBestLuckView);

        mIconBestLuckView = new ImageView(context);
        {
            mIconBestLuckView.setImageResource(R.drawable.icon_laba);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(25), ViewUtils.dpToPx(25));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // getChildAt(4) is the best-luck label, the fifth child added, so the icon stays 4dp
            // to its left and moves with it as the label's width changes.
            lp.addRule(RelativeLayout.LEFT_OF, mViewContainer.getChildAt(4).getId());
            lp.rightMargin = ViewUtils.dpToPx(4);
            mIconBestLuckView.setLayoutParams(lp);
        }
        mViewContainer.addView(mIconBestLuckView);

        mViewSplitLine = new View(context);
        {
            mViewSplitLine.setBackgroundColor(0xFFF4F4F4);
        }
        this.addView(mViewSplitLine);
    }

    @Override
    protected void onModelChanged(TransactionRecord model) {
        ImageLoader.with(getContext())
                .load(model.counterpart.avatar)
                .into(mImgPortrait);

        mNameView.setText(model.counterpart.name);
        mTimeView.setText(model.remark);
        // Concatenating the double prints it in Java's default format: 1.5 gives "1.5 元" and 2
        // gives "2.0 元".
        mMoneyView.setText(model.amount + " 元");

        // Each branch sets both the text and the icon's visibility, so nothing from a previously
        // bound record stays visible.
        if (!TextUtils.isEmpty(model.subtitle)) {
            mBestLuckView.setText(model.subtitle);
            mIconBestLuckView.setVisibility(VISIBLE);
        } else {
            mBestLuckView.setText("");
            mIconBestLuckView.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mViewContainer, width, ViewUtils.dpToPx(60));
        // The width excludes the 60dp before the text column (10 + 40 + 10), matching the x offset
        // used in onLayout.
        ViewUtils.measureExactly(mViewSplitLine, width - mPadding - mPortraitSize - ViewUtils.dpToPx(10), ViewUtils.dpToPx(1));

        setMeasuredDimension(width, ViewUtils.dpToPx(66));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(mViewContainer, 0, 0);
        // The divider lies 5dp below the 60dp container and ends at 66dp, the height onMeasure
        // reports.
        ViewUtils.layoutAt(mViewSplitLine, mPadding + mPortraitSize + ViewUtils.dpToPx(10), mViewContainer.getBottom() + ViewUtils.dpToPx(5));
    }
}
