/*
 * Lays out a fixed-height bar with up to two DialogButtons, cancel on the left and ok on the
 * right. A 1dp line runs along the top, and a 1dp vertical line is centered between the buttons.
 * Each setter changes one button's listener or shown state and then calls updateButtonBackgrounds.
 * That method picks split or single backgrounds and hides the vertical line unless both buttons
 * show. onMeasure splits the width evenly among the shown buttons, and onLayout places the visible
 * ones from left to right.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.R;
/*
弹出框底部
布局从左到右排列: cancel ,vertical,ok
 */

public class DialogButtonBar extends FrameLayout {

    private DialogButton cancelButton;
    private DialogButton okButton;
    private View divider;
    private View verticalDivider;
    private int buttonHeight;

    public DialogButtonBar(@NonNull Context context) {
        super(context);

        // This bar height is also the measured height of each button and of the vertical divider.
        buttonHeight = ViewUtils.dpToPx(56);

        cancelButton = new DialogButton(context);
        cancelButton.setTextColor(0xff353535); //底部区域 文字颜色
        cancelButton.setText("取消");
        addView(cancelButton);

        okButton = new DialogButton(context);
        okButton.setTextColor(0xff617196);
        okButton.setText("确定");
        addView(okButton);

        //横向
        divider = new View(context);
        divider.setBackgroundColor(UiUtils.getNavigationColor());
        addView(divider);

        //竖向
        verticalDivider = new View(context);
        verticalDivider.setBackgroundColor(UiUtils.getNavigationColor());
        addView(verticalDivider);

        // Called once here so that the starting state, with both buttons shown, gets the split
        // backgrounds.
        updateButtonBackgrounds();  //三个控件的 背景改变

    }

    public void setOnOkBtnClickListener (OnClickListener listener) {
        okButton.setOnClickListener(listener);
        updateButtonBackgrounds();
    }

    public void setOnCancelClickListener (OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        updateButtonBackgrounds();
    }

    public void setHasCancelBtn (boolean hasCancelBtn) {
        cancelButton.setDidShow(hasCancelBtn);
        updateButtonBackgrounds();
    }

    public void setHasOkBtn (boolean hasOkBtn) {
        okButton.setDidShow(hasOkBtn);
        updateButtonBackgrounds();
    }

    //dialog底部 会根据ok btn, cancel 改变背景
    private void updateButtonBackgrounds() {
        // When neither button is shown, no branch runs, and the backgrounds and vertical divider
        // keep their last state.
        if (okButton.isDidShow() && cancelButton.isDidShow()) {
            verticalDivider.setVisibility(View.VISIBLE); //竖线有显示
            okButton.setBackgroundResource(R.drawable.ui_wan_dialog_ok_btn_bg);
            cancelButton.setBackgroundResource(R.drawable.ui_wan_dialog_cancel_btn_bg);
        } else if (okButton.isDidShow()) {
            verticalDivider.setVisibility(View.GONE);
            okButton.setBackgroundResource(R.drawable.ui_wan_dialog_btn_bg);
        } else if (cancelButton.isDidShow()) {
            verticalDivider.setVisibility(View.GONE);
            cancelButton.setBackgroundResource(R.drawable.ui_wan_dialog_btn_bg);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int buttonCount =0;
        if (cancelButton.isDidShow()) buttonCount++;
        if (okButton.isDidShow()) buttonCount++;

        if (buttonCount != 0) {
            // For example, a width of 720 with both buttons shown gives 360 each, and with one
            // shown it gets all 720. A count of zero skips this block, which avoids dividing by
            // zero.
            int buttonw = width / buttonCount;
            //cancel 宽度
            if (cancelButton.isDidShow()) ViewUtils.measureExactly(cancelButton, buttonw, buttonHeight);
            if (okButton.isDidShow()) ViewUtils.measureExactly(okButton, buttonw, buttonHeight);
        }

        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPx(1));
        ViewUtils.measureExactly(verticalDivider, ViewUtils.dpToPx(1), buttonHeight);

        setMeasuredDimension(width, buttonHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offsetX = 0;

        // This checks real visibility, which setDidShow keeps in step with isDidShow. If cancel is
        // hidden, offsetX stays 0 and the ok button starts at the left edge.
        if (cancelButton.getVisibility() == View.VISIBLE) {
            ViewUtils.layoutAt(cancelButton, 0, 0);
            offsetX += cancelButton.getMeasuredWidth();
        }

        //右边的 确定
        if (okButton.getVisibility() == View.VISIBLE) {
            ViewUtils.layoutAt(okButton, offsetX, 0);
        }

        //水平divider
        ViewUtils.layoutAt(divider, 0, 0);

        //竖直方向的divider  水平居中
        ViewUtils.alignHorizontally(verticalDivider, this, 0);
    }
}
