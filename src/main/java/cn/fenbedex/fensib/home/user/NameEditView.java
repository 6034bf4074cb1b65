/*
 * Editor screen for one text value, with an ActionBar holding cancel, title and save on top and an
 * EditorArea holding a single EditText placed 12 dp below it. The inner views read the outer
 * fields title, initialText and hint in their constructors, so the outer constructor must assign
 * those fields before creating them. Save hands the text to the ValueResultCallback unless it is
 * rejected with a toast. Cancel pops the top UI layer, triggers back handling and hides the
 * keyboard.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import unnamed.ClickGuard;
import unnamed.UserManager;
import unnamed.ViewUtils;

public class NameEditView extends ViewGroup {

    EditorArea editorArea;
    ActionBar actionBar;
    private String emptyRedirect;
    /**
     * Toast text shown when the entry equals the current user name from UserManager.
     */
    private String selfRedirect;
    private String hint;
    private String title;
    private String initialText;
    private ValueResultCallback<String> saveCallback;

    public NameEditView(Context context, String title, String initialText
            , String emptyRedirect, String selfRedirect, String hint,
                        ValueResultCallback<String> callback) {
        super(context);

        this.title = title;
        this.initialText = initialText;
        this.emptyRedirect = emptyRedirect;
        this.selfRedirect = selfRedirect;
        this.hint = hint;
        this.saveCallback = callback;

        this.setBackgroundColor(0xfff9f9f9);
        editorArea = new EditorArea(getContext());
        editorArea.setBackgroundResource(R.drawable.wa_shape_white_5r);
        addView(editorArea);

        actionBar = new ActionBar(getContext());
        actionBar.setBackgroundResource(R.color.wd_basic_grey_1);
        addView(actionBar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered by the parent; both children are measured to that width
        // through UiUtils.measureView, and this view's own height does not depend on them.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        UiUtils.measureView(actionBar, width, 0);
        UiUtils.measureView(editorArea, width, 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        UiUtils.layoutView(actionBar, 0, 0);
        // The editor area starts 12 dp below the bottom of the measured action bar, so actionBar
        // must be measured first, which onMeasure does.
        UiUtils.layoutView(editorArea, 0, actionBar.getMeasuredHeight() + UiUtils.dipToPx(getContext(), 12));
    }

    class EditorArea extends ViewGroup {

        /**
         * Field initializers run after super(context), so getContext() already returns the context
         * here.
         */
        private int padding = UiUtils.dipToPx(getContext(), 16);
        private EditText editText = new EditText(getContext());

        public EditorArea(Context context) {
            super(context);
            editText.setBackgroundDrawable(null);
            editText.setTextSize(16f);
            editText.setText(initialText);
            editText.setHint(hint);
            editText.setTextColor(Color.parseColor("#ff383838"));
            editText.setPadding(padding, padding / 2, padding, 0);
            editText.setGravity(Gravity.TOP);
            addView(editText);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int  width = MeasureSpec.getSize(widthMeasureSpec);
            // First pass uses an exact width and a raw 0 spec, which is UNSPECIFIED mode, so the
            // EditText reports the height its text needs.
            editText.measure(MeasureSpec.makeMeasureSpec
                    (width, MeasureSpec.EXACTLY), 0);
            // The second pass uses that natural height plus 60 dp, and the area's own height is
            // read after this pass.
            ViewUtils.measureExactly(editText, width, editText.getMeasuredHeight() + ViewUtils.dpToPx( 60));
            setMeasuredDimension(width, editText.getMeasuredHeight() );
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            UiUtils.layoutView(editText, 0, 0);
        }
    }

    class ActionBar extends ViewGroup {

        TextView cancelButton, titleView, saveButton;
        View divider;

        public ActionBar(Context context) {
            super(context);
            cancelButton = new TextView(getContext());
            cancelButton.setText("取消");
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextSize(16f);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel pops the top layer and then runs handleBack through onCancelClicked;
                    // the keyboard is hidden last.
                    AppUiManager.getInstance().popTop();
                    onCancelClicked();
                    AppUiManager.getInstance().hideKeyboard();
                }
            });
            cancelButton.setTextColor(Color.parseColor("#ffa6a6a6"));
            addView(cancelButton);

            titleView = new TextView(getContext());
            titleView.setText(NameEditView.this.title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(16f);
            titleView.setTextColor(Color.parseColor("#ff383838"));
            addView(titleView);

            saveButton = new TextView(getContext());
            saveButton.setText("保存");
            saveButton.setGravity(Gravity.CENTER);
            saveButton.setTextSize(16f);
            saveButton.setTextColor(ViewUtils.getColorCompat(R.color.wd_basic_thin));
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = editorArea.editText.getText().toString();
                    // An empty entry is rejected only when emptyRedirect has text; otherwise an
                    // empty string can still reach the callback if it differs from the user name.
                    if ("".equals(name) && ! ClickGuard.isEmpty( emptyRedirect)) {
                        AppUiManager.getInstance().showStatusToast(emptyRedirect);
                        return;
                    }

                    // Saving the current user name unchanged is refused with the selfRedirect
                    // toast, and the callback is not called.
                    if(UserManager.getInstance().getUserName().equals(name)) {
                        AppUiManager.getInstance().showStatusToast(selfRedirect);
                        return;
                    }

                    saveCallback.onResult(name);
                }
            });
            addView(saveButton);

            divider = new View(getContext());
            divider.setBackgroundColor(getResources().getColor(R.color.wd_line_color_3));
            addView(divider);
        }

        private void onCancelClicked() {
            AppUiManager.getInstance().handleBack();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height covers the status bar plus the action bar height; the children are measured
            // at fixed dp sizes.
            int height = ViewUtils.getStatusBarHeight() + ViewUtils.getActionBarHeight();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            UiUtils.measureView(cancelButton, UiUtils.dipToPx(getContext(), 35), UiUtils.dipToPx(getContext(), 20));
            UiUtils.measureView(titleView, UiUtils.dipToPx(getContext(), 70), UiUtils.dipToPx(getContext(), 20));
            UiUtils.measureView(saveButton, UiUtils.dipToPx(getContext(), 35), UiUtils.dipToPx(getContext(), 20));
            UiUtils.measureView(divider, width, ViewUtils.dpToPx(1));
            setMeasuredDimension( width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = UiUtils.dipToPx(getContext(), 16);
            int statusBarHeight = ViewUtils.getStatusBarHeight();
            // Each child is centred in the band below the status bar: with height 80, status bar
            // 24 and child 20, top is (80 + 24 - 20) / 2 = 42, which centres it between 24 and 80.
            UiUtils.layoutView(cancelButton, x, (getMeasuredHeight() + statusBarHeight - cancelButton.getMeasuredHeight()) / 2);
            UiUtils.layoutView(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2, (getMeasuredHeight() + statusBarHeight - titleView.getMeasuredHeight()) / 2);
            // Save is placed from the right edge using cancelButton's width, which equals
            // saveButton's because both are measured 35 dp wide.
            UiUtils.layoutView(saveButton, getMeasuredWidth() - x - cancelButton.getMeasuredWidth(), (getMeasuredHeight() + statusBarHeight - cancelButton.getMeasuredHeight()) / 2);
            UiUtils.layoutView(divider, 0, getMeasuredHeight() - divider.getMeasuredHeight());
        }
    }
}
