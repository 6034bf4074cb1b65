/*
 * A horizontal white bar that holds one single-line search field filling the row. Each edit of the
 * field passes the trimmed text to whichever listener was set last, and getKeyword reads the same
 * trimmed text on demand. While no listener is set, edits are simply not reported.
 */
package cn.fenbedex.fensib.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import unnamed.ViewUtils;

/**
 * The search box above a member picker: every change of the typed keyword goes to the search
 * listener, which reloads the candidates.
 */
public class WaContactsPickView extends LinearLayout {

    public interface OnSearchListener {
        void onKeywordChanged(String keyword);
    }

    private final EditText searchInput;
    /**
     * Stays null until setOnSearchListener is called, and afterTextChanged checks for that, so
     * edits made before then go unreported.
     */
    private OnSearchListener searchListener;

    public WaContactsPickView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = ViewUtils.dpToPx(12);
        setPadding(padding, ViewUtils.dpToPx(8), padding, ViewUtils.dpToPx(8));
        setBackgroundColor(0xffffffff);

        searchInput = new EditText(context);
        searchInput.setHint("搜索");
        searchInput.setSingleLine();
        searchInput.setTextSize(14);
        // Width 0 with weight 1 lets the field take all of the row's width left after the padding.
        addView(searchInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener != null) {
                    // The keyword is trimmed, so "  ab " reports "ab" and only spaces report "". A
                    // change that only adds or removes outer spaces still fires, with the same
                    // keyword as before.
                    searchListener.onKeywordChanged(s.toString().trim());
                }
            }
        });
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    /**
     * Trimmed the same way as in afterTextChanged, so reading the keyword and being told it give
     * the same value.
     */
    public String getKeyword() {
        return searchInput.getText().toString().trim();
    }
}
