/*
 * Shows a text field with a square send button over its right end, plus a hint that is shown only
 * while expanded. onMeasure fills minHeight and maxHeight, which the parent reads for placement,
 * so they hold useful values only after a measure pass. The bar is always measured at maxHeight;
 * expanding moves the field down and shows the hint above it.
 */
package cn.fenbedex.fensib.card_feature.robot;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ClickGuard;
import unnamed.ViewUtils;

public class ChatInputBar extends FrameLayout {

    private boolean expanded;

    private ChatBarInterface listener;

    public void setChatBarInterface(ChatBarInterface listener) {
        this.listener = listener;
    }

    /**
     * Returns early when the state is unchanged, so repeated calls trigger no layout.
     */
    public void setExpanded(boolean expanded) {

        if (this.expanded == expanded) return;
        this.expanded = expanded;

        if (this.expanded) {
            hintView.setVisibility(VISIBLE);
        } else {
            hintView.setVisibility(GONE);
        }

        requestLayout();
    }

    public boolean isExpanded() {
        return expanded;
    }

    private EditText inputField;
    private View sendButton;
    private TextView hintView;
    private int inputHeight;
    private int minHeight;
    private int maxHeight;
    private int horizontalPadding;
    private int verticalPadding;

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        hintView.measure(0, 0);

        ViewUtils.measureExactly(inputField, width - 2 * horizontalPadding, inputHeight);
        ViewUtils.measureExactly(sendButton, inputHeight, inputHeight);

        minHeight = horizontalPadding + inputHeight + horizontalPadding;
        // With horizontalPadding 16, inputHeight 80, verticalPadding 10 and a 30 px hint,
        // minHeight is 112 and maxHeight is 146.
        maxHeight = horizontalPadding + inputHeight + verticalPadding * 2 + hintView.getMeasuredHeight();
        setMeasuredDimension(width, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (expanded) {
            ViewUtils.layoutAt(inputField, horizontalPadding, maxHeight - horizontalPadding - inputField.getMeasuredHeight());
        } else {
            ViewUtils.layoutAt(inputField, horizontalPadding, horizontalPadding);
        }
        // The send button is inputHeight square and right-aligned inside the field, level with the
        // field's top.
        ViewUtils.layoutAt(sendButton, inputField.getRight() - inputHeight, inputField.getTop());

        if (expanded) {
            ViewUtils.layoutAt(hintView, (getMeasuredWidth() - hintView.getMeasuredWidth()) / 2,
                    inputField.getTop() - verticalPadding - hintView.getMeasuredHeight());
        }
    }

    public void setInput(String input) {
        inputField.setText(input);
        // The cursor moves to the end only when ClickGuard.isEmpty reports the text as non-empty.
        if (!ClickGuard.isEmpty(input)) {
            inputField.setSelection(input.length());
        }
    }

    protected ChatInputBar() {
        super(null);
    }
}
