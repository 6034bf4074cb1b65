/*
 * One entry of the popup menu: an icon, a white label, and a faint divider only when one is
 * requested. Its size is fixed whatever specs the parent gives. The menu sets the index before
 * adding the item and reads it back in its click handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;

public class MenuItem extends FluentViewGroup {
    /**
     * Set once in the constructor. When it is false, divider stays null, and both onMeasure and
     * onLayout skip it.
     */
    boolean showDivider;
    private FluentImageView icon;
    private FluentTextView label;
    private FluentView divider;
    /**
     * Assigned by the menu through setIndex. It stays 0 if never set.
     */
    private int index;
    private int padding;

    public MenuItem(@NonNull Context context, int resId, String title, boolean showBottomLine) {
        super(context);

        showDivider = showBottomLine;
        this.padding = ViewUtils.dpToPx(20);

        icon = new FluentImageView(context);
        icon.setBackgroundResource(resId);
        this.addView(icon);

        label = new FluentTextView(context);
        label.setText(title);
        label.setTextSize(16);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(label);

        if (showBottomLine) {
            divider = new FluentView(context);
            divider.setBackgroundColor(0x33ffffff);
            this.addView(divider);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // padding is passed for the icon's side. The label is given a width of 86 and a height of
        // padding.
        icon.measureSquare(padding);
        label.measureExactly(ViewUtils.dpToPxRounded(86), padding);
        if(showDivider){
            ViewUtils.measureExactly(divider, ViewUtils.dpToPxRounded(154), 1);
        }

        // The specs are ignored: every item reports 154 by 50, so the menu column's width comes
        // from its items.
        setMeasuredDimension(ViewUtils.dpToPxRounded(154), ViewUtils.dpToPxRounded(50));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The icon is centered vertically. If it measures 20, its top is (50 - 20) / 2 = 15.
        ViewUtils.layoutAt(icon, ViewUtils.dpToPxRounded(12),
                (getMeasuredHeight() - icon.getMeasuredHeight()) / 2);
        ViewUtils.layoutAt(label, icon.getRight() + ViewUtils.dpToPxRounded(8),
                (getMeasuredHeight() - label.getMeasuredHeight()) / 2);
        if(showDivider){
            // The divider starts at the label's left edge, which is valid only after the label was
            // laid out just above. It sits in the item's bottom pixel.
            ViewUtils.layoutAt(divider, label.getLeft(), getMeasuredHeight() - divider.getMeasuredHeight());
        }
    }
}
