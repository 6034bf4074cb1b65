/*
 * Builds a form in code with a header, a title field, a days field and a button, and works on a
 * JSON round-trip copy of the activity. On "完成" the input is checked first, with a warning toast
 * and no change when it fails. The end time is then derived from the start plus the days, the
 * deadline is kept inside the window and the uid is filled in. Last, the keyboard is hidden, the
 * page is popped from AppUiManager and the callback receives the copy.
 */
package cn.fenbedex.fensib.activity;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;

import unnamed.ViewUtils;

/**
 * The page that creates or edits an activity of a post: its title and how many days it runs.
 * "完成" hands the filled copy of the activity to the callback and closes the page; the given
 * activity is left as it was.
 */
public class ActivityEditView extends FrameLayout {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final WaActivityModel model;
    private final EditText titleInput;
    private final EditText daysInput;

    public ActivityEditView(Context context, WaActivityModel activity, boolean isEdit,
                            final ValueResultCallback<WaActivityModel> callback) {
        super(context);
        setBackgroundColor(0xffffffff);
        // A null activity starts from a blank model, and the edit flag is set on the copy only.
        model = activity == null ? new WaActivityModel() : activity.copy();
        model.mIsEdit = isEdit;

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtils.dpToPx(16);
        form.setPadding(padding, padding, padding, padding);
        addView(form, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView header = new TextView(context);
        header.setText(isEdit ? "编辑活动" : "发起活动");
        header.setTextSize(18);
        header.setTextColor(0xff212121);
        header.getPaint().setFakeBoldText(true);
        form.addView(header);

        titleInput = new EditText(context);
        titleInput.setHint("活动标题");
        titleInput.setText(model.mContent);
        form.addView(titleInput);

        daysInput = new EditText(context);
        daysInput.setHint("持续天数");
        daysInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The days are prefilled from an existing window by whole days, floored and at least 1: a
        // 36-hour window shows 1, and a 12-hour window (0 by division) also shows 1. With no
        // positive start, the field shows 7.
        if (model.mEndTime > model.mStartTime && model.mStartTime > 0) {
            daysInput.setText(String.valueOf(Math.max(1, (model.mEndTime - model.mStartTime) / DAY)));
        } else {
            daysInput.setText("7");
        }
        form.addView(daysInput);

        TextView done = new TextView(context);
        done.setText("完成");
        done.setTextSize(16);
        done.setTextColor(0xffffffff);
        done.setBackgroundColor(0xff117bfd);
        done.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(44));
        doneParams.topMargin = padding;
        form.addView(done, doneParams);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleInput.getText().toString().trim();
                if (title.isEmpty()) {
                    AppUiManager.getInstance().showWarningToast("请输入活动标题");
                    return;
                }
                int days;
                try {
                    // An empty field or a digit string beyond int range throws and falls to 0,
                    // which the check below rejects.
                    days = Integer.parseInt(daysInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    days = 0;
                }
                if (days <= 0) {
                    AppUiManager.getInstance().showWarningToast("请输入活动天数");
                    return;
                }
                model.mContent = title;
                // An existing start is kept when editing, so changing the days moves only the end;
                // a new activity starts at the moment of the click.
                if (model.mStartTime <= 0) {
                    model.mStartTime = System.currentTimeMillis();
                }
                // DAY is a long, so the product is computed in long: 30 days is 2,592,000,000 ms,
                // which would overflow an int.
                model.mEndTime = model.mStartTime + days * DAY;
                // An unset deadline, or one past the new end, is pulled back to the end:
                // shortening 7 days to 3 moves a day-5 deadline to day 3, while an earlier
                // deadline stays.
                if (model.mDeadLine <= 0 || model.mDeadLine > model.mEndTime) {
                    model.mDeadLine = model.mEndTime;
                }
                // A uid of 0 counts as unset and becomes the current user's.
                if (model.mUid == 0) {
                    model.mUid = AppConfig.getUid();
                }
                AppUiManager.getInstance().hideKeyboard();
                // The page is popped before the callback runs, so the callback sees the page
                // already removed.
                AppUiManager.getInstance().popTop();
                callback.onResult(model);
            }
        });
    }
}
