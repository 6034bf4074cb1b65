/*
 * A fixed-height bottom bar holding one bold, centred text button, with a thin divider added
 * behind it. Taps on the button go to the ButtonClickListener set through setBtnClickListener.
 * onMeasure sizes the divider to the full width and 1dp high and the button to the full width.
 * onLayout then puts the divider at the top-left corner and centres the button in the bar.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

/**
 * 底部确认行为的布局
 */
public class ConfirmButtonView extends FrameLayout {
    /**
     * Bar height in pixels (46dp). onMeasure always reports this height, whatever height the
     * parent's spec offers.
     */
    private int height;
    private int buttonHeight;
    private int buttonPadding;
    private TextView confirmButton;
    private View divider;
    private int dividerHeight;
    /**
     * Stays null until setBtnClickListener is called. Until then the click handler's null check
     * makes taps do nothing.
     */
    private ButtonClickListener listener;

    public ConfirmButtonView(@NonNull Context context) {
        super(context);
        setBackgroundResource(R.drawable.btn_bottom_bg);
        height = ViewUtils.dpToPx(46);
        buttonHeight = ViewUtils.dpToPx(45);
        buttonPadding = ViewUtils.dpToPx(16);
        dividerHeight = ViewUtils.dpToPx(1);
        confirmButton = new TextView(context);
        confirmButton.setText("知道了");
        confirmButton.setTextSize(16);
        // The 16dp top and bottom padding makes the button's natural height equal to the text
        // height plus 32dp.
        confirmButton.setPadding(0, buttonPadding, 0, buttonPadding);
        confirmButton.getPaint().setFakeBoldText(true);
        confirmButton.setTextColor(Color.parseColor("#596B91"));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (listener != null) {
                    listener.onButtonClick();
                }
            }
        });
        addView(confirmButton);
        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // Index 0 makes the divider the first child, so it is drawn before, and therefore
        // underneath, the button.
        addView(divider, 0);
    }

    /**
     * color is a packed ARGB colour int, not a resource id.
     */
    public void setButtonText(String text, int color) {
        confirmButton.setText(text);
        confirmButton.setTextColor(color);
    }

    public void setBtnClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 分割线
        ViewUtils.measureExactly(divider, width, dividerHeight);
        // 按钮
        confirmButton.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(divider, 0, 0);
        // 按钮
        ViewUtils.centerOn(confirmButton, this);
    }
}
