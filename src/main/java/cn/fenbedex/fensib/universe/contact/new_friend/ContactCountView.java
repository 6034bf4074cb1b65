/*
 * Footer row showing the number of contacts as grey text centred on a light grey band.
 */
package cn.fenbedex.fensib.universe.contact.new_friend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class ContactCountView extends FrameLayout {

    private TextView countText;
    private int padding;

    public ContactCountView(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xfff1f3f5);

        padding = ViewUtils.dpToPx(16);

        countText = new TextView(context);
        countText.setTextSize(14);
        countText.setTextColor(0xff999999);
        // The 16dp top and bottom padding gives the band its height, since onMeasure sizes the
        // view to the text alone.
        countText.setPadding(0, padding, 0, padding);
        addView(countText);
    }

    public void setCount(int count) {
        // Appends the count to a fixed suffix, so 12 becomes "12位联系人".
        countText.setText(count + "位联系人");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int height = 0;
        // Both specs of 0 are UNSPECIFIED, so the text takes its natural size, padding included.
        countText.measure(0, 0);

        height += countText.getMeasuredHeight();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.centerOn(countText, this);
    }
}
