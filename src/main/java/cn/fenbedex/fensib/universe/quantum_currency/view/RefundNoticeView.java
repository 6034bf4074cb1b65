/*
 * Shows a fixed grey notice line about automatic refunds for unclaimed packets, in a 60dp-tall
 * strip whose only child is the text.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class RefundNoticeView extends FrameLayout {

    private TextView hintText;

    public RefundNoticeView(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xffCCCCCC);

        hintText = new TextView(context);
        hintText.setTextColor(0xff868082);
        hintText.setTextSize(13);
        hintText.setGravity(Gravity.CENTER);
        hintText.setText("未领取的红包，将于24小时后发起退款");
        addView(hintText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(hintText, width, ViewUtils.dpToPx(40));
        setMeasuredDimension(width, ViewUtils.dpToPx(60));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The text is 40dp tall in a 60dp view, so 60 minus 40 minus 20 puts its top at 0, leaving
        // 20dp below it; at full width its left is 0.
        ViewUtils.layoutAt(hintText, (getMeasuredWidth() - hintText.getMeasuredWidth()) / 2, getMeasuredHeight() - hintText.getMeasuredHeight() - ViewUtils.dpToPx(20));
    }
}
