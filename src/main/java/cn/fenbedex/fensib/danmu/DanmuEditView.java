/*
 * Danmu view that lays a single-line EditText over the base view's hint and passes each edit to
 * the base setText. Measurement follows the hint: its natural width at a fixed 32dp height sizes
 * the edit field, the frame and the view. Each text change also resizes an optional border view to
 * 16dp more than this view in each dimension and asks it to redraw.
 */
package cn.fenbedex.fensib.danmu;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import unnamed.ViewUtils;

public class DanmuEditView extends DanmuBaseView {

    private EditText editText;

    private DanmuEditLayout.EditBorderView editBorder;

    private int offset = 0;

    public DanmuEditView(Context context) {
        super(context, false);
        editText = new EditText(this.getContext());
        editText.setSingleLine();
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setPadding(ViewUtils.dpToPx(12), 0, ViewUtils.dpToPx(12), 0);
        editText.setTextColor(Color.WHITE);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHint("点击编辑弹幕");
        editText.setHintTextColor(0x66ffffff);
        editText.setTextSize(14);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty field passes the placeholder instead, so the base view never gets an
                // empty string.
                if (editText.getText().toString().isEmpty()) {
                    setText("点击编辑弹幕");
                } else setText(editText.getText().toString());

                if (editBorder != null) {
                    // Uses the size from the last measure pass, which may come before the new text
                    // is measured. For example, at density 2 a 64px-high view gives a 96px-high
                    // border.
                    ViewUtils.measureExactly(editBorder, getMeasuredWidth() + ViewUtils.dpToPxRounded(16), getMeasuredHeight() + ViewUtils.dpToPxRounded(16));
                    editBorder.postInvalidate();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        addView(editText);
        hintView.setText("点击编辑弹幕");
        hintView.setAlpha(0.5f);
    }

    public void setEditBorder(DanmuEditLayout.EditBorderView editBorder) {
        this.editBorder = editBorder;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void setForegroundStyle(int style) {
        super.setForegroundStyle(style);
        ViewFinder.applyForegroundStyle(editText, style);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int Height = ViewUtils.dpToPx(32);
        // A spec of 0 is UNSPECIFIED, so the hint takes its natural width at an exact 32dp height.
        hintView.measure(0, View.MeasureSpec.makeMeasureSpec(Height, View.MeasureSpec.EXACTLY));
        int Width = hintView.getMeasuredWidth();
        ViewUtils.measureExactly(editText, Width, Height);
        ViewUtils.measureExactly(frameView, Width, Height);
        setMeasuredDimension(Width, Height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The field sits at the top-left, over the children placed by super.onLayout.
        ViewUtils.layoutAt(editText, 0, 0);

    }
}
