/*
 * Draws a fixed-height bar: a full-width rule on top, and below it two equal text buttons split by
 * a vertical rule. Taps on either button go to the ButtonClickListener if one is set. onMeasure
 * sizes every child from the given width and the bar's own height, and onLayout places them in the
 * same order, so the two methods must stay in step.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
/**
 * 底部按钮栏View
 */

public class ButtonBarView extends FrameLayout {
    
    /**
     * Bar height in px (56dp); onMeasure reports it whatever height spec the parent passes.
     */
    private int height;
    private int dividerSize;
    private View horizontalDivider;
    private View verticalDivider;
    private TextView cancelButton;
    private TextView confirmButton;
    
    /**
     * Optional; both click handlers check it for null, so taps before setBtnClickListener do
     * nothing.
     */
    private ButtonClickListener listener;
    
    public void setBtnClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }
    
    public ButtonBarView(@NonNull Context context) {
        super(context);
        setBackgroundResource(R.drawable.bg_button);
        height = ViewUtils.dpToPx(56);
        dividerSize = ViewUtils.dpToPx(1);
    
        cancelButton = new TextView(context);
        cancelButton.setText("取消");
        cancelButton.getPaint().setFakeBoldText(true);
        cancelButton.setTextSize(16);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null)
                    listener.onCancelClick();
            }
        });
        addView(cancelButton);
        
        confirmButton = new TextView(context);
        confirmButton.setText("确定");
        confirmButton.setTextSize(16);
        confirmButton.getPaint().setFakeBoldText(true);
        confirmButton.setTextColor(0xFF596B91);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null)
                    listener.onConfirmClick();
            }
        });
        addView(confirmButton);
        
        horizontalDivider = new View(context);
        horizontalDivider.setBackgroundColor(0xFFE5E5E5);
        // Both rules are inserted at index 0, ahead of the buttons, so they are drawn first and
        // the buttons paint over any overlap.
        addView(horizontalDivider, 0);
    
        verticalDivider = new View(context);
        verticalDivider.setBackgroundColor(0xFFE5E5E5);
        addView(verticalDivider, 0);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        
        ViewUtils.measureExactly(horizontalDivider, width, dividerSize);  // 横分割线
    
        // Each button gets half of what the vertical rule leaves and odd remainders are dropped,
        // e.g. width 1080 and a 3 px rule give 538 per button, 538+3+538 = 1079, leaving one px
        // unused at the right.
        int commonButtonWidth = (width - dividerSize) / 2;      // 按钮宽度
        // Relies on the horizontal rule having been measured on the line above.
        int commonButtonHeight = height - horizontalDivider.getMeasuredHeight();  // 按钮高度
    
        ViewUtils.measureExactly(verticalDivider, dividerSize, commonButtonHeight);  // 纵分割线
    
        ViewUtils.measureExactly(cancelButton, commonButtonWidth, commonButtonHeight);
    
        ViewUtils.measureExactly(confirmButton, commonButtonWidth, commonButtonHeight);
        
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = 0;
        int x = 0;
        ViewUtils.layoutAt(horizontalDivider, x, y);
        
        // The buttons start just below the top rule, and each later child starts where the
        // previous measured width ends.
        y += horizontalDivider.getMeasuredHeight();
    
        ViewUtils.layoutAt(cancelButton, x, y);
    
        x += cancelButton.getMeasuredWidth();
    
        ViewUtils.layoutAt(verticalDivider, x, y);
    
        x += verticalDivider.getMeasuredWidth();
    
        ViewUtils.layoutAt(confirmButton, x, y);
    }

}
