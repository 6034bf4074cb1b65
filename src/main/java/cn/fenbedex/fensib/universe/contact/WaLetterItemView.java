/*
 * Header row of the contact list that shows one letter on a light grey band, padded 10dp left and
 * right and 5dp top and bottom. Its height is the text's natural height, and it ignores selection
 * changes.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import cn.fenbedex.fensib.framework.yang.recycleview.select.WaSelectBaseRecycleItem;

import unnamed.ViewUtils;

public class WaLetterItemView extends WaSelectBaseRecycleItem<ContactItem> {

    private int mPadding;

    private TextView mLetterView;

    public WaLetterItemView(@NonNull Context context) {
        super(context);
        setBackgroundColor(0xfff1f3f5);
        mPadding = ViewUtils.dpToPx(10);

        mLetterView = new TextView(context);
        mLetterView.setPadding(mPadding, mPadding / 2, mPadding, mPadding / 2);
        addView(mLetterView);
    }

    @Override
    protected void onModelChanged(ContactItem model) {
        mLetterView.setText(model.letter);
        // A new layout is requested because the row's height comes from the text measured in
        // onMeasure.
        mLetterView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Spec 0 on both axes is UNSPECIFIED, so the text takes its natural size, padding
        // included.
        mLetterView.measure(0, 0);
        int height = mLetterView.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSelectChanged(boolean isSelect) {

    }
}
