/*
 * Builds a full-screen nickname editor made of three stacked children: a top bar with cancel,
 * title and save, an input row prefilled with the profile's display name and capped at 16
 * characters, and a hint line below. The outer view sizes and places the three children itself.
 * The bar's save handler reads the input field directly. The field's Done or Enter action goes
 * back through the bar's clickSave, so keyboard and tap saves run the same checks. A save checks
 * the text locally, then sends it through UserManager.changeNickname and acts on the returned
 * error code.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.BaseViewGroup;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import unnamed.Analytics;
import unnamed.UserManager;
import unnamed.ViewUtils;

/**
 * Root view of the editor; its fields are reached by the inner classes, so the save handler and
 * the editor action share one set of child views.
 */
class NicknameEditView extends BaseViewGroup {
    ActionBar actionBar;
    TextView titleView;
    EditorArea editorArea;

    public NicknameEditView(Context context) {
        super(context);

        setBackgroundColor(0xFFF9F9F9);

        editorArea = new EditorArea(getContext());
        editorArea.setBackgroundResource(R.drawable.edit_input_box_shape);
        addView(editorArea);

        actionBar = new ActionBar(getContext());
        actionBar.setBackgroundResource(R.color.my_frosted_glass);
        addView(actionBar);

        titleView = new TextView(getContext());
        // The 16-character limit in this hint matches the LengthFilter on the input field.
        titleView.setText("昵称不能超过16个字呦~");
        titleView.setTextSize(12);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#808080"));
        addView(titleView);
    }

    /**
     * Top bar whose measured height includes the status bar height, so its buttons and title are
     * centred in the band below the status bar.
     */
    class ActionBar extends ViewGroup {
        TextView titleView;
        TextView cancelView;
        TextView confirmView;
        View dividerView;

        public ActionBar(Context context) {
            super(context);

            cancelView = new TextView(getContext());
            cancelView.setText("取消");
            cancelView.setGravity(Gravity.CENTER);
            cancelView.setTextSize(16);
            cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only navigates back; the typed text is discarded without any request.
                    AppUiManager.getInstance().handleBack();
                }
            });
            cancelView.setTextColor(Color.parseColor("#ffa6a6a6"));
            addView(cancelView);

            titleView = new TextView(getContext());
            titleView.setText("编辑昵称");
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(16);
            titleView.setTextColor(Color.parseColor("#ff383838"));
            addView(titleView);

            confirmView = new TextView(getContext());
            confirmView.setText("保存");
            confirmView.setGravity(Gravity.CENTER);
            confirmView.setTextSize(16);
            confirmView.setTextColor(ViewUtils.getColorCompat(R.color.text_green_color));
            confirmView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact empty string is rejected here; any other text, including
                    // spaces, goes on to the unchanged check.
                    if ("".equals(editorArea.editText.getText().toString())) {
                        AppUiManager.getInstance().showStatusToast("名称不得为空");
                        return;
                    }

                    // Text equal to the current nickname shows a "not changed" toast and sends no
                    // request.
                    if (UserManager.getInstance().getNickname().equals(editorArea.editText.getText().toString())) {
                        AppUiManager.getInstance().showStatusToast("未修改名称哦~");
                        return;
                    }

                    // The analytics event is recorded only after both local checks pass, once per
                    // request sent.
                    Analytics.getInstance().trackEvent(context, "set_user_nickname");
                    UserManager.getInstance().changeNickname(editorArea.editText.getText().toString(), new ValueResultCallback<Integer>() {
                        @Override
                        public void onResult(Integer errno) {
                            // 0 closes the editor, -3 reports a too-short name; any other code
                            // shows a general failure message and leaves the editor open.
                            switch (errno) {
                                // On success three AppUiManager calls run in this order: popTop,
                                // handleBack through closeEditor, then hideKeyboard.
                                case 0: {
                                    AppUiManager.getInstance().popTop();
                                    closeEditor();
                                    AppUiManager.getInstance().hideKeyboard();
                                    break;
                                }
                                case -3:
                                    AppUiManager.getInstance().showStatusToast("用户名不能小于2个字符哦~");
                                    break;
                                default:
                                    AppUiManager.getInstance().showStatusToast("修改失败，请稍后重试");
                                    break;
                            }
                        }
                    });
                }
            });
            addView(confirmView);

            dividerView = new View(getContext());
            dividerView.setBackgroundColor(getResources().getColor(R.color.divider_line_color));
            addView(dividerView);
        }

        /**
         * Same navigation as the cancel button.
         */
        private void closeEditor() {
            AppUiManager.getInstance().handleBack();
        }

        /**
         * Entry point for the input field's Done/Enter action; callOnClick runs the save listener
         * directly, so the same validation and request logic apply.
         */
        public void clickSave() {
            confirmView.callOnClick();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = View.MeasureSpec.getSize(widthMeasureSpec);

            UiUtils.measureExact(cancelView, UiUtils.toPx(getContext(), 35), UiUtils.toPx(getContext(), 20));
            UiUtils.measureExact(titleView, UiUtils.toPx(getContext(), 70), UiUtils.toPx(getContext(), 20));
            UiUtils.measureExact(confirmView, UiUtils.toPx(getContext(), 35), UiUtils.toPx(getContext(), 20));
            UiUtils.measureExact(dividerView, width, 1);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The same 16dp inset is used on the left of cancel and the right of save.
            int marginLPadding = UiUtils.toPx(getContext(), 16);

            int statusHeight = ViewUtils.getStatusBarHeight();

            // Centres within the area below the status bar, e.g. bar height 200px, status 60px,
            // child 50px gives top (200+60-50)/2 = 105, so the child's centre at 130 is midway
            // between 60 and 200.
            UiUtils.moveTo(cancelView, marginLPadding, (getMeasuredHeight() + statusHeight - cancelView.getMeasuredHeight()) / 2);
            UiUtils.moveTo(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2, (getMeasuredHeight() + statusHeight - titleView.getMeasuredHeight()) / 2);
            // Uses cancelView's measured size, which equals confirmView's since both are measured
            // at 35x20 dp.
            UiUtils.moveTo(confirmView, getMeasuredWidth() - marginLPadding - cancelView.getMeasuredWidth(), (getMeasuredHeight() + statusHeight - cancelView.getMeasuredHeight()) / 2);
            // The divider sits on the bar's last pixel row.
            UiUtils.moveTo(dividerView, 0, getMeasuredHeight() - 1);
        }
    }

    /**
     * Input row holding the single-line text field on the left and a clear button on the right.
     */
    class EditorArea extends ViewGroup {
        private ImageView clearButton;
        private EditText editText;

        {
            editText = new EditText(getContext());
            editText.setBackgroundDrawable(null);
            editText.setTextSize(16);
            editText.setEllipsize(TextUtils.TruncateAt.END);
            editText.setMaxLines(1);
            // LengthFilter counts UTF-16 chars, so input and paste are cut off at 16.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            editText.setPadding(0, 0, 0, 0);
            editText.setText(UserManager.getInstance().getProfile().getDisplayName());
            editText.setTextColor(Color.parseColor("#ff383838"));
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setSingleLine();
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Covers both the Done IME action and a hardware Enter key; event can be null
                    // for IME actions. A hardware Enter saves on key down only.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            actionBar.clickSave();
                        }
                        // The key-up event of Enter is also consumed, so it is not handled
                        // elsewhere.
                        return true;
                    }
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        actionBar.clickSave();
                        return true;
                    }

                    // Any other action returns false and falls back to default handling.
                    return false;
                }
            });

            // Added after the initial setText, so the prefill does not trigger it while
            // clearButton is still null; as a result the clear button starts hidden until the text
            // first changes.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s == null || "".equals(s.toString())) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            addView(editText);

            clearButton = new ImageView(getContext());
            clearButton.setImageResource(R.drawable.top_search_clear_text_button);
            clearButton.setVisibility(View.GONE);
            clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text triggers the watcher, which then hides this button.
                    editText.setText("");
                }
            });
            addView(clearButton);
        }

        public EditorArea(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = View.MeasureSpec.getSize(widthMeasureSpec);

            // The field is a fixed 260dp by 24dp and the button 16dp square, regardless of the row
            // width.
            UiUtils.measureExact(editText, UiUtils.toPx(getContext(), 260), UiUtils.toPx(getContext(), 24));
            UiUtils.measureExact(clearButton, UiUtils.toPx(getContext(), 16), UiUtils.toPx(getContext(), 16));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // 16dp from the left and vertically centred; with the 44dp row height and the 24dp
            // field, its top lands at 10dp.
            UiUtils.moveTo(editText, UiUtils.toPx(getContext(), 16), (getMeasuredHeight() - this.editText.getMeasuredHeight()) / 2);
            // Right edge of the button is 16dp inside the row's right edge.
            UiUtils.moveTo(clearButton, getMeasuredWidth() - UiUtils.toPx(getContext(), 16) - clearButton.getMeasuredWidth(), (getMeasuredHeight() - clearButton.getMeasuredHeight()) / 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // The bar is measured as action bar height plus status bar height, so it spans under the
        // status bar; the input row is 44dp and the hint 17dp tall.
        UiUtils.measureExact(actionBar, width, ViewUtils.getActionBarHeight() + ViewUtils.getStatusBarHeight());
        UiUtils.measureExact(editorArea, width, UiUtils.toPx(getContext(), 44));
        UiUtils.measureExact(titleView, width, UiUtils.toPx(getContext(), 17));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        UiUtils.moveTo(actionBar, 0, 0);
        // The input row starts 12dp below the bar; the hint starts at bar + 44dp + 24dp, leaving a
        // 12dp gap under the 44dp row.
        UiUtils.moveTo(editorArea, 0, actionBar.getMeasuredHeight() + UiUtils.toPx(getContext(), 12));
        UiUtils.moveTo(titleView, 0, actionBar.getMeasuredHeight() + editorArea.getMeasuredHeight() + UiUtils.toPx(getContext(), 24));

    }
}
