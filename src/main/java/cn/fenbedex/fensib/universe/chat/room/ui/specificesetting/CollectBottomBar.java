/*
 * Lays out one row with a label text and a date text, both 12sp, for the bottom of a collection
 * list item; setInfo replaces both texts. The row takes the width the parent offers and is as tall
 * as the label.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.specificesetting;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class CollectBottomBar extends LinearLayout {
    private int mSpacing;
    private TextView mLabel;
    private TextView mDate;
    private int mPadding;

    public CollectBottomBar(Context context) {
        super(context);

        this.setOrientation(HORIZONTAL);
        mPadding = ViewUtils.dpToPx(20);
        mSpacing = ViewUtils.dpToPx(15);

        mLabel = new TextView(context);
        mLabel.setText("我的");
        mLabel.setTextSize(12);
        this.addView(mLabel);

        mDate = new TextView(context);
        mDate.setText("2017-06-11");
        mDate.setTextSize(12);
        this.addView(mDate);
    }

    public void setInfo(String date, String label) {
        mLabel.setText(label);
        mDate.setText(date);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The date is measured first, capped at 100dp, because the label's width limit depends on
        // it; a height spec of 0 means UNSPECIFIED, so both texts take their natural height.
        mDate.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(100), MeasureSpec.AT_MOST), 0);
        // E.g. in a 360dp row with a 70dp date, the label may use at most 360 - 70 - 2 * 20 =
        // 250dp.
        mLabel.measure(MeasureSpec.makeMeasureSpec(width - mDate.getMeasuredWidth() - mPadding * 2, MeasureSpec.AT_MOST), 0);

        int hh = mLabel.getMeasuredHeight();
        this.setMeasuredDimension(width, hh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int i = mPadding;
        int j = 0;
        // The label starts 20dp in and the date follows it after a 15dp gap, both at the top edge.
        ViewUtils.layoutAt(mLabel, i, j);
        i += mLabel.getMeasuredWidth() + mSpacing;
        ViewUtils.layoutAt(mDate, i, j);
    }
}
