/*
 * Shows past search queries as a two-column grid under a header row with a title, a divider and a
 * clear action. setData rebuilds the grid from a list, placing the list's last entry first, and
 * hides the whole view when the list is empty. Child order matters: the first three children are
 * the header views and every later child is a history cell, which is how onMeasure and onLayout
 * find the cells. Tapping a cell sends its label to the ValueResultCallback, while the clear
 * action sends null, so the callback tells them apart by nullness.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.Analytics;
import unnamed.ViewUtils;

public class SearchHistoryView extends ViewGroup {

    private final int dividerInset;
    private final int horizontalPadding;
    private final int bottomPadding;
    private final int rowHeight;
    /**
     * Receives a cell's label on tap; the clear action instead calls the constructor's listener
     * with null.
     */
    private ValueResultCallback historyListener;
    private TextView titleView;
    private TextView clearView;
    private int topGap;
    private int rowGap;
    private View divider;
    private int tagSpacing;
    /**
     * Tracks the cells added by setData so the next call removes exactly those and keeps the three
     * header children.
     */
    private ArrayList<HistoryItemView> historyItems;

    public SearchHistoryView(Context context, ValueResultCallback listener) {
        super(context);

        this.historyListener = listener;
        historyItems = new ArrayList<>();

        horizontalPadding = ViewUtils.dpToPx(16);
        topGap = ViewUtils.dpToPx(10);
        rowGap = ViewUtils.dpToPx(7);
        dividerInset = ViewUtils.dpToPx(2);
        rowHeight = ViewUtils.dpToPx(38);
        bottomPadding = ViewUtils.dpToPx(8);
        tagSpacing = ViewUtils.dpToPx(16);

        setBackgroundColor(0xFFFFFFFF);

        titleView = new TextView(context);
        titleView.setText("历史搜索");
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(0xFF424242);
        titleView.setTextSize(14);
        addView(titleView);

        clearView = new TextView(context);
        clearView.setText("清空");
        clearView.setTextColor(0xFF808080);
        clearView.setTextSize(13);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.getInstance().onEvent(getContext(), "search_history_clear");

                // The view hides itself before notifying, whatever the listener then does.
                setVisibility(GONE);

                if (listener != null) {
                    listener.onResult(null);
                }
            }
        });
        clearView.setIncludeFontPadding(false);
        // Left padding only, spacing the text from the divider that sits to its left.
        clearView.setPadding(dividerInset, 0, 0, 0);
        addView(clearView);

        divider = new View(context);
        divider.setBackgroundResource(R.drawable.bg_border_50_left);
        addView(divider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = rowHeight;

        titleView.measure(0, 0);
        clearView.measure(0, 0);

        ViewUtils.measureExactly(divider, tagSpacing, tagSpacing);

        // the first three children are the title, the clear button and the divider
        if (getChildCount() == 3) {
            // With no cells the view measures to zero height, so the header row takes no space.
            setMeasuredDimension(widthSize, 0);
        } else {
            for (int i = 3; i < getChildCount(); i++) {
                // Each cell takes half the width, giving two columns.
                ViewUtils.measureExactly(getChildAt(i), widthSize / 2, rowHeight);
            }

            // Rounds the cell count up to whole rows: 5 cells give (5 + 1) / 2 = 3 rows, and 4
            // cells give 2.
            int rows = (getChildCount() - 3 + 1) / 2;
            // One rowHeight for the header, one per row of cells, plus bottomPadding: 3 rows at
            // 38dp give 38 + 114 + 8 = 160dp.
            setMeasuredDimension(widthSize, heightSize + rows * rowHeight + bottomPadding);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = horizontalPadding;
        // The title's top offset also uses horizontalPadding.
        int y = horizontalPadding;

        ViewUtils.layoutAt(titleView, x, y);
        int clearX = getMeasuredWidth() - clearView.getMeasuredWidth() - horizontalPadding;
        ViewUtils.alignVertically(clearView, titleView, clearX);
        // Reads clearView.getLeft(), so the clear view must be laid out first; the divider sits
        // tagSpacing to its left.
        ViewUtils.alignVertically(divider, titleView, clearView.getLeft() - tagSpacing);

        for (int i = 3; i < getChildCount(); i++) {
            View item = getChildAt(i);

            // Cell k = i - 3 goes to column k % 2 and row k / 2 below a header row of rowHeight,
            // so cell k = 3 lands at x = half width, y = 2 * rowHeight.
            int ix = item.getMeasuredWidth() * ((i - 3) % 2);
            int iy = rowHeight + item.getMeasuredHeight() * ((i - 3) / 2);

            ViewUtils.layoutAt(item, ix, iy);
        }
    }

    public void setData(ArrayList<String> data) {
        // An empty list only hides the view and returns; cells already present are left as they
        // are.
        if (data.isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        for (HistoryItemView item : historyItems) {
            removeView(item);
        }

        historyItems.clear();

        // Reverses a copy, so the caller's list keeps its order: [a, b, c] shows as c, b, a.
        ArrayList<String> reversedData = new ArrayList<>(data);
        Collections.reverse(reversedData);

        for (int i = 0; i < reversedData.size(); i++) {
            String oneRecord = reversedData.get(i);

            HistoryItemView historyItem = new HistoryItemView(getContext());
            historyItem.setLabel(oneRecord);
            historyItems.add(historyItem);
            addView(historyItem);
        }
    }

    class HistoryItemView extends ViewGroup {

        private TextView labelView;
        private int itemGap, rightPadding;

        public HistoryItemView(Context context) {
            super(context);

            itemGap = ViewUtils.dpToPx(4);
            rightPadding = ViewUtils.dpToPx(10);

            labelView = new TextView(context);
            labelView.setGravity(Gravity.CENTER_VERTICAL);
            labelView.setTextColor(0xFF808080);
            labelView.setTextSize(15);
            // Long labels stay on one line and end with an ellipsis.
            labelView.setSingleLine(true);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            addView(labelView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    String label = labelView.getText().toString();
                    // Sends the label text through the outer view's listener.
                    historyListener.onResult(label);
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = rowHeight;

            // Removes the left offset, a small gap and the right padding: a 540px cell at density
            // 3 leaves 540 - 48 - 12 - 30 = 450px for the label.
            int labelWidth = widthSize - horizontalPadding - itemGap - rightPadding;
            ViewUtils.measureExactly(labelView, labelWidth, rowHeight);
            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = horizontalPadding;
            int y = 0;

            ViewUtils.layoutAt(labelView, x, y);
        }

        public void setLabel(String label) {
            labelView.setText(label);
        }
    }
}
