/*
 * Shows a dialog-style overlay with a rounded, scrollable card of single-line text options centred
 * in it. setList builds one row per string, and each row remembers its position. Tapping a row
 * passes that position and its text to the registered listener and then dismisses the popup. A tap
 * on the overlay itself only dismisses it. onMeasure and onLayout size the card from the overlay's
 * size minus fixed paddings, then centre it.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.fensib.R;
import unnamed.DialogView;
import unnamed.DrawableUtils;
import unnamed.ViewUtils;
import unnamed.ViewClickListener;

/**
 * 下拉框
 */

public class SelectPopup extends DialogView {

    private LinearLayout container;
    private ScrollView scrollView;
    private OnSelectListener listener;


    public interface OnSelectListener {
        void onItemSelected(int pos, String name);
    }

    /**
     * A row view. Its index is fixed at creation and matches the string's position in the array
     * given to setList.
     */
    class OptionItem extends TextView {

        private int index;

        public OptionItem(Context context, int index) {
            super(context);
            this.index = index;
            setGravity(Gravity.CENTER);
            setTextSize(16);
            setSingleLine();
            setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            setEllipsize(TextUtils.TruncateAt.END);
            setTextColor(DrawableUtils.createColorStateList(ViewUtils.getColorCompat(R.color.color_normal_text), Color.WHITE));

            setOnClickListener(new ViewClickListener(true) {
                @Override
                public void onClicked(View v) {
                    // The listener runs before the popup is dismissed and released. With no
                    // listener set, the tap still dismisses.
                    if (listener != null) {
                        listener.onItemSelected(index, getText().toString());
                    }
                    dismissAndRelease();
                }
            });
        }
    }


    /**
     * The card is inset by twice each padding. The vertical value only caps the height, because
     * the card is measured AT_MOST.
     */
    private int horizontalPadding = ViewUtils.dpToPx(32);
    private int verticalPadding = ViewUtils.dpToPx(64);
    private final int cornerRadius = ViewUtils.dpToPx(12);
    /**
     * Field initializers run while the popup is constructed, so this is set before setList creates
     * any row that reads it.
     */
    private int itemPadding = ViewUtils.dpToPx(16);

    public SelectPopup(@NonNull Context context) {
        super(context);

        this.container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        scrollView = new ScrollView(context);
        // The card's rounded background sits on the scroll view, and the row backgrounds below use
        // the same radius so their corners line up with it.
        scrollView.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(cornerRadius, 0xfff1f3f5));
        scrollView.addView(container);
        addView(scrollView);

        // Taps on rows are consumed by the rows, so this only fires for the overlay around the
        // card.
        setOnClickListener(new ViewClickListener() {
            @Override
            public void onClicked(View v) {
                dismissAndRelease();
            }
        });
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Copies into an array and defers to the array version, so both follow the same empty-list
     * rule.
     */
    public void setList(ArrayList<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        setList(array);
    }

    public void setList(String[] list) {
        // A null or empty list returns before removeAllViews, so the previous rows stay.
        if (list == null || list.length == 0) return;
        container.removeAllViews();

        // A lone row gets all four corners rounded.
        if (list.length == 1) {
            OptionItem item = new OptionItem(getContext(), 0);
            item.setText(list[0]);
            item.setBackgroundDrawable(DrawableUtils.createRoundedItemBackground(cornerRadius));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(item, p);
        } else {
            for (int i = 0; i < list.length; i++) {
                String info = list[i];
                OptionItem item = new OptionItem(getContext(), i);
                item.setText(info);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // The last row is checked first, so with two rows, row 0 takes the top corners and
                // row 1 the bottom ones. Every row except the last gets a 1 dp gap below it, where
                // the card colour shows through as a divider.
                if (i == list.length - 1) {
                    item.setBackgroundDrawable(DrawableUtils.createBottomRoundedItemBackground(cornerRadius));
                } else {
                    p.bottomMargin = ViewUtils.dpToPx(1);
                    if (i == 0) {
                        item.setBackgroundDrawable(DrawableUtils.createTopRoundedItemBackground(cornerRadius));
                    } else {
                        // Middle rows get square corners.
                        item.setBackgroundDrawable(DrawableUtils.createRoundedItemBackground(0));
                    }
                }
                container.addView(item, p);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The card's width is exact, while its height is only capped. With a 720 px overlay and 32
        // dp at 64 px, the card is 592 px wide. A short list stays below the cap, and a longer one
        // scrolls.
        scrollView.measure(MeasureSpec.makeMeasureSpec(width - horizontalPadding * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - verticalPadding * 2, MeasureSpec.AT_MOST));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Leftover space is split evenly, so a card 300 px shorter than the overlay sits 150 px
        // from the top.
        ViewUtils.layoutAt(scrollView,
                (getMeasuredWidth() - scrollView.getMeasuredWidth()) / 2,
                (getMeasuredHeight() - scrollView.getMeasuredHeight()) / 2);
    }
}
