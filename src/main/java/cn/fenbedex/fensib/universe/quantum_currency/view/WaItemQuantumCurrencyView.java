/*
 * Renders one claim record as a list row: avatar on the left, name at the top and time at the
 * bottom next to it, the amount at the top right, an optional best-luck label and icon at the
 * bottom right, and a separator line below. The constructor builds a padded RelativeLayout whose
 * rules refer to children by their ids and by their position in the container. onModelChanged
 * binds a PacketInfo to the row. The row is always 66dp tall.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import unnamed.PacketInfo;
import unnamed.ViewUtils;

public class WaItemQuantumCurrencyView extends WaBaseRecycleItem<PacketInfo> {

    private TextView mNameView;
    private TextView mTimeView;
    private RelativeLayout mViewContainer;
    private ImageView mImgPortrait;
    private View mViewSplitLine;
    /**
     * 40dp converted to pixels; together with mPadding it also sets where the separator starts.
     */
    private int mPortraitSize;
    private int mPadding;
    private TextView mCountView;
    private TextView mBestLuckView;
    private ImageView mIconBestLuckView;

    @SuppressLint("ResourceType")
    public WaItemQuantumCurrencyView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mPortraitSize = ViewUtils.dpToPx(40);
        mPadding = ViewUtils.dpToPx(10);

        mViewContainer = new RelativeLayout(context);
        mViewContainer.setGravity(Gravity.CENTER_VERTICAL);
        mViewContainer.setPadding(
                mPadding,
                mPadding,
                mPadding,
                mPadding
        );
        addView(mViewContainer);

        //头像
        mImgPortrait = new ImageView(context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(mPortraitSize, mPortraitSize);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgParams.rightMargin = ViewUtils.dpToPx(10);
        mImgPortrait.setLayoutParams(imgParams);
        // The ids 1 to 5 are what the RIGHT_OF and LEFT_OF rules resolve against, so each must
        // stay unique within the container.
        mImgPortrait.setId(1);
        mImgPortrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mViewContainer.addView(mImgPortrait);

        //人名
        mNameView = new TextView(context);
        mNameView.setTextColor(0xff333333);
        mNameView.setTextSize(16);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // getChildAt(0) is the avatar only because it was the first child added; adding a view
        // before it breaks this rule.
        nameParams.addRule(RelativeLayout.RIGHT_OF, mViewContainer.getChildAt(0).getId());
        mNameView.setLayoutParams(nameParams);
        mNameView.setId(2);
        mViewContainer.addView(mNameView);

        //时候
        mTimeView = new TextView(context);
        mTimeView.setTextColor(0xff868082);
        mTimeView.setTextSize(12);
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.addRule(RelativeLayout.RIGHT_OF, mViewContainer.getChildAt(0).getId());
        // With no vertical rule, the name sits at the top of the padded area, and the time is
        // pinned to the bottom.
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mTimeView.setLayoutParams(timeParams);
        mTimeView.setId(3);
        mViewContainer.addView(mTimeView);

        //个数
        mCountView = new TextView(context);
        mCountView.setTextColor(0xff333333);
        mCountView.setTextSize(14);
        RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The amount has no vertical rule, so it sits top-right, above the best-luck label.
        countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCountView.setLayoutParams(countParams);
        mCountView.setId(4);
        mViewContainer.addView(mCountView);

        mBestLuckView = new TextView(context);
        mBestLuckView.setTextColor(0xffff9944);
        mBestLuckView.setTextSize(12);
        RelativeLayout.LayoutParams luckParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        luckParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        luckParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mBestLuckView.setLayoutParams(luckParams);
        mBestLuckView.setId(5);
        mViewContainer.addView(mBestLuckView);

        mIconBestLuckView = new ImageView(context);
        mIconBestLuckView.setImageResource(R.drawable.ic_rank_no1);
        RelativeLayout.LayoutParams iconBestLuckParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(25), ViewUtils.dpToPx(25));
        iconBestLuckParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // getChildAt(4) is mBestLuckView because it is the fifth child added, so the icon sits
        // just left of the label; changing the add order changes this anchor.
        iconBestLuckParams.addRule(RelativeLayout.LEFT_OF, mViewContainer.getChildAt(4).getId());
        iconBestLuckParams.rightMargin = ViewUtils.dpToPx(4);
        mIconBestLuckView.setLayoutParams(iconBestLuckParams);
        mViewContainer.addView(mIconBestLuckView);

        mViewSplitLine = new View(context);
        mViewSplitLine.setBackgroundColor(0xfff4f4f4);
        addView(mViewSplitLine);

    }

    @Override
    protected void onModelChanged(PacketInfo model) {
        ImageLoader.with(getContext())
                .load(model.sender.avatar)
                .into(mImgPortrait);
        mNameView.setText(model.sender.name);
        mTimeView.setText(model.message);
        // The amount is shown as the number followed by a fixed unit suffix.
        mCountView.setText(model.amount + " 个");
        // A non-empty id is shown as the best-luck label together with the icon; a null or empty
        // id hides the icon and clears the label.
        if (!TextUtils.isEmpty(model.id)) {
            mBestLuckView.setText(model.id);
            mIconBestLuckView.setVisibility(VISIBLE);
        } else {
            mBestLuckView.setText("");
            mIconBestLuckView.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The container gets a fixed 60dp height; its 10dp padding on each side leaves 40dp
        // inside, exactly the avatar's size.
        ViewUtils.measureExactly(mViewContainer, width, ViewUtils.dpToPx(60));
        // Example: at a width of 1080px and 3px per dp, padding 30 plus avatar 120 plus gap 30
        // gives 180, so the line is 900px wide.
        ViewUtils.measureExactly(mViewSplitLine,
                width - mPadding - mPortraitSize - ViewUtils.dpToPx(10), ViewUtils.dpToPx(1));
        setMeasuredDimension(width, ViewUtils.dpToPx(66));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(mViewContainer, 0, 0);
        // The line starts at the same 180px offset, so it ends at the right edge; its top is 65dp,
        // and with 1dp of height it ends at the row's 66dp.
        ViewUtils.layoutAt(mViewSplitLine,
                mPadding + mPortraitSize + ViewUtils.dpToPx(10), mViewContainer.getBottom() + ViewUtils.dpToPx(5));
    }
}
