/*
 * Draws a search row: a 32dp icon, a single-line borderless text field to its right and a thin
 * underline below both. Every edit reports the whole current text to the SearchListener, and each
 * focus change recolors the underline and is reported as well. The listener is set after
 * construction and checked for null, so edits before setSearchBarInterface are dropped.
 */
package cn.fenbedex.fensib.universe.chat.room.forward;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.fensib.R;

import unnamed.UiUtils;
import unnamed.ViewUtils;

public class SearchBar extends FrameLayout {
    private EditText input;
    private View divider;
    private ImageView icon;
    private SearchListener listener;
    /**
     * Horizontal inset used on both sides and vertical gap; the icon plus three vertical gaps make
     * the bar's height.
     */
    private int hz = ViewUtils.dpToPx(12);
    private int vt = ViewUtils.dpToPx(8);
    private int iconSize = ViewUtils.dpToPx(32);

    public SearchBar(@NonNull Context context) {
        super(context);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_search);
        addView(icon);

        input = new EditText(context);
        input.setBackground(null);
        // divider is created further down, but this runs only on later focus changes, by which
        // time it exists.
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    divider.setBackgroundColor(UiUtils.getPrimaryTextColor());
                } else {
                    divider.setBackgroundColor(UiUtils.getNavigationColor());
                }
                if(listener != null){
                    listener.onFocusChanged(hasFocus);
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires after each edit, including one that clears the field, which reports an empty
            // query.
            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    listener.onQueryChanged(editable.toString());
                }
            }
        });
        input.setPadding(ViewUtils.dpToPx(4), 0, 0, 0);
        input.setSingleLine();
        addView(input);


        divider = new View(context);
        divider.setBackgroundColor(UiUtils.getNavigationColor());
        addView(divider);
    }

    public void setSearchBarInterface(SearchListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 12dp insets the content width is the full width minus 24dp; the text field gets
        // what remains after the icon, and the underline spans icon and field together at 0.5dp.
        // Height is fixed at 32dp + 3 × 8dp = 56dp whatever the parent allows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inputWidth = width - (hz) * 2;

        ViewUtils.measureExactly(icon, iconSize, iconSize);
        ViewUtils.measureExactWidth(input, inputWidth - icon.getMeasuredWidth());
        ViewUtils.measureExactly(divider, inputWidth, ViewUtils.dpFloatToPx(0.5F));

        setMeasuredDimension(width, iconSize + (vt * 3));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The icon sits at the top-left insets, the field is aligned vertically with the icon
        // starting at its right edge, and the underline ends one gap above the bottom.
        ViewUtils.layoutAt(icon, hz, vt);
        ViewUtils.alignVertically(input, icon, icon.getRight());
        ViewUtils.layoutAt(divider, hz, getMeasuredHeight() - vt - divider.getMeasuredHeight());
    }

    /**
     * Package-private, so only classes in this package, such as ForwardView, can implement it.
     */
    interface SearchListener {
        void onQueryChanged(String query);

        void onFocusChanged(boolean hasFocus);
    }
}
