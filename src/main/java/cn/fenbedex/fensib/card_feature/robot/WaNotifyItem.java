/*
 * Draws a centred notice row: a padded text pill between two small side views, each placed
 * mPaddingX from the text. The text starts as a fixed default. It is replaced by the model's text
 * only when both the model and its text are non-null.
 */
package cn.fenbedex.fensib.card_feature.robot;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ViewUtils;

public class WaNotifyItem extends WaBaseRecycleItem<RobotMessage>{

    private final int mIconWidth;
    private final int mIconHeight;
    private final int mPaddingX;
    /**
     * Vertical space above and below the text; mPaddingX is both the text's horizontal padding and
     * its gap to the side views.
     */
    private final int mPadding;
    private View mLeft;
    private View mRight;
    private TextView mTextView;

    public WaNotifyItem(@NonNull Context context) {
        super(context);

        mIconWidth = ViewUtils.dpToPx(30);
        mIconHeight = ViewUtils.dpToPx(10);
        mPaddingX = ViewUtils.dpToPx(8);
        mPadding = ViewUtils.dpToPx(8);

        mLeft = new View(context);
        mLeft.setBackgroundResource(R.drawable.robto_divider_left);
        addView(mLeft);

        mRight = new View(context);
        mRight.setBackgroundResource(R.drawable.robto_divider_right);
        addView(mRight);


        mTextView = new TextView(context);
        mTextView.setBackgroundResource(R.drawable.notify_bg);
        mTextView.setTextSize(10);
        mTextView.setTextColor(0xFFFED846);
        mTextView.setText("装载词库完毕，集成对话");
        int p = ViewUtils.dpToPx(4);
        mTextView.setPadding(mPaddingX, p, mPaddingX, p);
        addView(mTextView);
    }

    @Override
    protected void onModelChanged(RobotMessage robotMessage) {
        // A null model or null text keeps whatever text is already shown, either the default or
        // the text of a previous bind.
        if (robotMessage != null && robotMessage.text != null) {
            mTextView.setText(robotMessage.text);
        }
    }

    public TextView getTextView() {
        return mTextView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        mTextView.measure(0, 0);
        ViewUtils.measureExactly(mLeft, mIconWidth, mIconHeight);
        ViewUtils.measureExactly(mRight, mIconWidth, mIconHeight);
        // The height is the text height plus 2 * mPadding: a 40 px text with 16 px padding gives
        // 72.
        setMeasuredDimension(width, mTextView.getMeasuredHeight() + mPadding * 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mTextView, (getMeasuredWidth() - mTextView.getMeasuredWidth()) / 2, mPadding);
        // The left view ends mPaddingX before the text and the right view starts mPaddingX after
        // it; both are centred vertically.
        ViewUtils.layoutAt(mLeft, mTextView.getLeft() - mPaddingX - mLeft.getMeasuredWidth(),
                (getMeasuredHeight() - mLeft.getMeasuredHeight()) / 2);
        ViewUtils.layoutAt(mRight, mTextView.getRight() + mPaddingX,
                (getMeasuredHeight() - mRight.getMeasuredHeight()) / 2);
    }
}
