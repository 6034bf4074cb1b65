/*
 * Draws a rounded search field with a search icon over its left padding and a clear button at its
 * right end. Each text change goes to the callback, and the clear button shows only while the
 * field has text. Pressing clear empties the field, which fires the watcher again, and hides the
 * keyboard through AppUiManager. Sizes are converted from dp once in the constructor and reused by
 * onMeasure and onLayout.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

import unnamed.IconButton;
import unnamed.ViewUtils;

public class SearchBarView extends ViewGroup {

    private EditText  inputField;
    private ImageView iconView;
    private IconButton clearButton;

    private int buttonSize;
    private int iconPaddingLeft;
    private int iconPaddingTop;
    private int inputPadding;
    private int inputHeight;
    private int sidePadding;
    private int topPadding;
    private int bottomPadding;

    public SearchBarView(Context context, final ValueResultCallback<String> callback) {
        super(context);
        setBackgroundColor(0xffffffff);
        iconPaddingLeft = ViewUtils.dpToPx(14);
        iconPaddingTop = ViewUtils.dpToPx(10);
        // The 34 dp horizontal text padding keeps typed text clear of the icon on the left and the
        // clear button on the right.
        inputPadding = ViewUtils.dpToPx(34);
        inputHeight = ViewUtils.dpToPx(32);
        sidePadding = ViewUtils.dpToPx(16);
        topPadding = ViewUtils.dpToPx(12);
        bottomPadding = ViewUtils.dpToPx(12);
        buttonSize = ViewUtils.dpToPx(32);
        inputField = new EditText(context);
        inputField.setTextSize(14);
        inputField.setHint("搜索好友");
        inputField.setHintTextColor(0xffa9a9a9);
        inputField.setPadding(inputPadding, 0, inputPadding, 0);
        inputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputField.setSingleLine();
        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that exactly matches this fixed string calls clearTopFeature and skips the
                // callback for that edit. Any other text, including empty text, goes to the
                // callback.
                if (s != null && "508508508".equals(s.toString())) {
                    AppUiManager.getInstance().clearTopFeature();
                } else {
                    callback.onResult(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Runs after onTextChanged, so the button state follows the final text. Empty text
                // hides the button and any other text shows it.
                if (str.length() == 0) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }
            }
        });
        addView(inputField);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xfff1f3f5);
        // A radius of half the 32 dp height gives the field fully rounded ends.
        bg.setCornerRadius(inputHeight / 2);
        inputField.setBackground(bg);

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_search_bar_search);
        iconView.setPadding(iconPaddingLeft, iconPaddingTop, 0, iconPaddingTop);
        addView(iconView);

        clearButton = new IconButton(context);
        clearButton.setIconSize(24);
        clearButton.setImageResource(R.drawable.ic_search_bar_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text triggers the watcher, so the callback receives an empty
                // string and the button hides itself.
                inputField.setText("");
                AppUiManager.getInstance().hideKeyboard();
            }
        });
        addView(clearButton);
    }

    public void setHint(String hint) {
        inputField.setHint(hint);
    }

    public String getText() {
        return inputField.getText().toString();
    }

    public void setText(String text) {
        inputField.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The field's width is the view width minus both side paddings. With w = 400 px and
        // sidePadding = 48 px, the field is 304 px wide.
        ViewUtils.measureExactly(inputField, w - 2 * sidePadding, inputHeight);
        // Zero specs are UNSPECIFIED, so the icon takes its drawable size plus padding.
        iconView.measure(0, 0);
        ViewUtils.measureExactly(clearButton, buttonSize, buttonSize);
        // The height is fixed at input height plus top and bottom padding; the height spec is
        // ignored.
        setMeasuredDimension(w, inputHeight + topPadding + bottomPadding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The incoming top is replaced so children are placed from this view's own origin, offset
        // by topPadding.
        t = topPadding;
        ViewUtils.layoutAt(inputField, sidePadding, t);
        // The icon shares the field's top-left corner and draws over the field's left padding.
        ViewUtils.layoutAt(iconView, sidePadding, t);
        // The clear button is right-aligned: its left edge is the width minus sidePadding minus
        // its own width. It is then centred vertically on the field.
        int left = getMeasuredWidth() - sidePadding - clearButton.getMeasuredWidth();
        ViewUtils.alignVertically(clearButton, inputField, left);
    }
}
