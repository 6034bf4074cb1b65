/*
 * A white search bar with a close button on the left, then a rounded input field with a type icon
 * at its left end and a clear button inside its right end. One internal text watcher drives three
 * things. The icon and keyboard action switch between link and search, depending on whether
 * ClickGuard.isUrl accepts the text. The clear button shows only while there is text. A fixed
 * literal calls AppUiManager.clearTopFeature. Pressing Enter on URL text opens it in a
 * WebViewContainer; other text is left to watchers added through addTextWatcher. The bar's height
 * is the status bar plus the action bar, with the field centred in the action-bar band.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

import unnamed.ClickGuard;
import unnamed.IconButton;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;
import unnamed.WebViewContainer;

public class SearchBarView extends ViewGroup {

    private EditText inputField;
    private ImageView actionIcon;
    // 清空输入框按钮
    private IconButton clearButton;
    private IconButton closeButton;
    /**
     * Converted from dp in the constructor; textPadding (34dp) on both sides of the field leaves
     * room for the icon on the left and the 32dp clear button on the right.
     */
    private int iconPaddingLeft, iconPaddingTop, textPadding;
    /**
     * barHeight is both the close button's square size and the field's left offset; sideMargin is
     * the gap after the field's right end.
     */
    private int barHeight, fieldHeight, sideMargin, clearSize;

    public SearchBarView(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        iconPaddingLeft = ViewUtils.dpToPx(14);
        iconPaddingTop = ViewUtils.dpToPx(10);
        textPadding = ViewUtils.dpToPx(34);
        barHeight = ViewUtils.dpToPx(40);
        fieldHeight = ViewUtils.dpToPx(32);
        sideMargin = ViewUtils.dpToPx(16);
        clearSize = ViewUtils.dpToPx(32);

        inputField = new EditText(context);
        inputField.setTextSize(14);
        inputField.setHint("搜一搜");
        inputField.setHintTextColor(0xFFA6A6A6);
        inputField.setPadding(textPadding, 0, textPadding, 0);
        inputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputField.setSingleLine();

        // The watcher reads actionIcon and clearButton, which are assigned further down; no text
        // is set in the constructor, so both exist before it first fires.
        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing exactly this literal calls clearTopFeature; the URL check below still
                // runs afterwards and updates the icon.
                if (s != null && "508508508".equals(s.toString())) {

                    AppUiManager.getInstance().clearTopFeature();
                }

                // URL text gets the link icon and the Go IME action; anything else, empty text
                // included, restores the search icon and the Search action.
                if (ClickGuard.isUrl(inputField.getText().toString())) {
                    actionIcon.setImageResource(R.drawable.icon_link);

                    inputField.setImeOptions(EditorInfo.IME_ACTION_GO);
                } else {
                    actionIcon.setImageResource(R.drawable.icon_search);

                    inputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows emptiness, so the clear button's own setText("") hides it
                // again through this callback.
                if (s.toString().length() == 0) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }
            }
        });

        actionIcon = new ImageView(context);
        actionIcon.setImageResource(R.drawable.icon_search);
        // No right padding: the icon starts at the field's left edge and its left padding pushes
        // the glyph inward.
        actionIcon.setPadding(iconPaddingLeft, iconPaddingTop, 0, iconPaddingTop);

        inputField.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key-down Enter is handled, so the matching key-up does not open a second
                // page.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                    String s = inputField.getText().toString();

                    if (ClickGuard.isUrl(s)) {
                        WebViewContainer webView = new WebViewContainer(getContext());
                        webView.loadUrl(s);
                        AppUiManager.getInstance().showView(webView);
                    }
                }

                // Returning false leaves the event unconsumed, so the EditText's own handling
                // still sees Enter.
                return false;
            }
        });

        addView(inputField);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFF1F3F5);
        // Half the field height makes the ends fully round: a 96px field at density 3 gets a 48px
        // radius.
        bg.setCornerRadius(fieldHeight / 2);
        inputField.setBackground(bg);

        addView(actionIcon);

        // 右侧清空按钮
        clearButton = new IconButton(context);
        clearButton.setIconSize(24);
        clearButton.setImageResource(R.drawable.ic_search_bar_clear);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputField.setText("");
            }
        });
        addView(clearButton);

        closeButton = new IconButton(context);
        closeButton.setImageResource(R.drawable.icon_close);
        closeButton.setIconSize(24);
        closeButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                AppUiManager.getInstance().handleBack();
            }
        });

        addView(closeButton);
    }

    public void setHint(String s) {
        inputField.setHint(s);
    }

    public void requestInputFocus() {

        inputField.requestFocus();

        // Focus is taken at once, but the keyboard is requested 800 ms later through the app's
        // task queue.
        AppUiManager.getInstance().postTaskDelayed(
                new ActionCallback() {
                    @Override
                    public void execute() {

                        ClickGuard.showKeyboard(inputField);
                    }
                }, 800);
    }

    public String getText() {
        return inputField.getText().toString();
    }

    public void setText(String s) {
        inputField.setText(s);
    }

    /**
     * Added watchers run alongside the internal one; callers hook searching on text changes here.
     */
    public void addTextWatcher(TextWatcher textWatcher) {
        inputField.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(closeButton, barHeight, barHeight);

        // The field leaves barHeight on the left for the close button and sideMargin on the right:
        // at 1080px wide and density 3, 1080 - 120 - 48 = 912px.
        ViewUtils.measureExactly(inputField, widthSize - barHeight - sideMargin, fieldHeight);

        // Spec 0 is UNSPECIFIED, so the icon takes its natural size from the drawable and its
        // padding.
        actionIcon.measure(0, 0);

        ViewUtils.measureExactly(clearButton, clearSize, clearSize);

        // The height spec is ignored; the bar is always status bar plus action bar tall.
        int heightSize = ViewUtils.getStatusBarHeight() + ViewUtils.getActionBarHeight();

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Centres the field in the action-bar band under the status bar: status 72px, action bar
        // 168px and field 96px give y = 72 + 36 = 108.
        int y = ViewUtils.getStatusBarHeight() + (ViewUtils.getActionBarHeight() - inputField.getMeasuredHeight()) / 2;

        ViewUtils.layoutAt(inputField, barHeight, y);

        // The icon shares the field's origin, so it draws over the field's left padding.
        ViewUtils.layoutAt(actionIcon, barHeight, y);

        // The close button fills the left gutter at x 0, centred on the field; the clear button
        // goes at width - sideMargin - its width, inside the field's right end.
        ViewUtils.alignVertically(closeButton, inputField, 0);

        // 清空按钮
        ViewUtils.alignVertically(clearButton, inputField, getMeasuredWidth() - sideMargin - clearButton.getMeasuredWidth());
    }
}
