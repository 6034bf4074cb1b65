/*
 * Builds the sheet as a vertical stack: a title that stays hidden until setTitle gets non-empty
 * text, a horizontally scrolling row of share items, and a fixed 50dp cancel button. addItem
 * places each item in the row and also records it in a list, so callers can count the targets
 * through getShareItems.
 */
package cn.fenbedex.fensib.framework.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.ViewUtils;

/**
 * The share sheet's content: an optional title, a scrolling row of share targets and a cancel
 * button. Whoever shows it sets what cancel does.
 */
public class ShareDialog extends LinearLayout {

    private final TextView titleView;
    private final LinearLayout itemRow;
    private final TextView cancelButton;
    /**
     * Holds the same views as itemRow, in the order addItem received them, and getShareItems
     * returns this list itself.
     */
    private final ArrayList<ShareItemView> shareItems = new ArrayList<>();

    public ShareDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff7f7f7);

        titleView = new TextView(context);
        titleView.setTextSize(14);
        titleView.setTextColor(0xff999999);
        titleView.setGravity(Gravity.CENTER);
        int padding = ViewUtils.dpToPx(12);
        titleView.setPadding(padding, padding, padding, 0);
        // GONE takes no space, so a sheet without a title shows no gap above the items.
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        itemRow = new LinearLayout(context);
        itemRow.setOrientation(HORIZONTAL);
        itemRow.setPadding(padding, padding, padding, padding);
        // A HorizontalScrollView holds a single child, so items go into itemRow rather than into
        // the scroller.
        scroller.addView(itemRow);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        cancelButton = new TextView(context);
        cancelButton.setText("取消");
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(0xff212121);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundColor(0xffffffff);
        addView(cancelButton, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(50)));
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the view again, even after an earlier title was shown.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public void addItem(ShareItemView item) {
        shareItems.add(item);
        // Each item is a fixed 72dp wide, so five items need 360dp and a wider row scrolls.
        LayoutParams params = new LayoutParams(ViewUtils.dpToPx(72), LayoutParams.WRAP_CONTENT);
        itemRow.addView(item, params);
    }

    public ArrayList<ShareItemView> getShareItems() {
        return shareItems;
    }
}
