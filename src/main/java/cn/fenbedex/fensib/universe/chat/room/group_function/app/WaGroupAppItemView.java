/*
 * Builds a recycler item that shows a model's icon above a one-line, centred label and turns a tap
 * on the whole item into the model's target action. onModelChanged fills both views and rebinds
 * the click each time a model is bound. onMeasure sizes the icon as a 52dp square and gives the
 * label the full width. It then sets the item height to the sum of both views' outer heights from
 * the spacing record. onLayout centres both views horizontally and stacks the label under the icon
 * in that same order.
 */
package cn.fenbedex.fensib.universe.chat.room.group_function.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.ViewClickHelper;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.SpacingLayout;
import unnamed.ViewUtils;

public class WaGroupAppItemView extends WaBaseRecycleItem<GroupAppModel> {
    private int mPadding = ViewUtils.dpToPx(10);
    private int mIconSize = ViewUtils.dpToPx(52);

    private ImageView mIconView;
    private TextView mTextView;

    private SpacingLayout mPaddingRecord;

    public WaGroupAppItemView(@NonNull Context context) {
        super(context);

        mIconView = new ImageView(context);
        addView(mIconView);

        mTextView = new TextView(context);
        mTextView.setTextSize(14f);
        mTextView.setTextColor(0xFF333333);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setSingleLine();
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mTextView);

        // Only three spacings are recorded: 10dp above the icon, 6dp above the label and 10dp
        // below the label.
        mPaddingRecord = new SpacingLayout();
        mPaddingRecord.setTopSpacing(mIconView, mPadding);
        mPaddingRecord.setTopSpacing(mTextView, ViewUtils.dpToPx(6));
        mPaddingRecord.setBottomSpacing(mTextView, mPadding);
    }

    @Override
    protected void onModelChanged(GroupAppModel model) {
        mIconView.setImageResource(model.iconRes);
        mTextView.setText(model.text);

        // The click is rebound on every model change, so the target always comes from the latest
        // model; the callback it carries calls handleBack when the helper invokes it.
        ViewClickHelper.getInstance().bindClickAction(this, model.target, new ActionCallback() {
            @Override
            public void onAction() {
                AppUiManager.getInstance().handleBack();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.setSquareSize(mIconView, mIconSize);
        // A height spec of 0 means UNSPECIFIED with size 0, so the single-line label takes its
        // natural height.
        mTextView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);

        // The width is taken from the spec unchanged, and the height stacks both views' outer
        // heights in the same order onLayout uses.
        setMeasuredDimension(width, mPaddingRecord.getOuterHeight(mIconView) + mPaddingRecord.getOuterHeight(mTextView));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int top1 = mPaddingRecord.getTopSpacing(mIconView);
        ViewUtils.alignHorizontally(mIconView, this, top1);

        // The label starts below the icon's whole outer height plus its own top spacing, which
        // matches the sum used in onMeasure.
        int top2 = mPaddingRecord.getOuterHeight(mIconView) + mPaddingRecord.getTopSpacing(mTextView);
        ViewUtils.alignHorizontally(mTextView, this, top2);
    }
}
