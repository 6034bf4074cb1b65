/*
 * Builds a form in code for one vote and writes the entries back into a WaVoteModel when "完成" is
 * tapped. The form edits the copy made by WaVoteModel.copy, or a new model when none is given, so
 * the vote passed in is left untouched. The click handler checks the question and the day count
 * and fills the model. It then hides the keyboard and pops this page, and only after that calls
 * the callback.
 */
package cn.fenbedex.fensib.activity.vote;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;

import unnamed.ViewUtils;

/**
 * The page that creates or edits a vote of a post: its question, how many days it stays open,
 * whether one or several options may be picked and whether it is anonymous. "完成" hands the
 * filled copy to the callback and closes the page.
 */
public class VoteEditEvent extends FrameLayout {

    /**
     * One day in milliseconds, 86,400,000; it is a long, so days * DAY is worked out in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final WaVoteModel model;

    public VoteEditEvent(Context context, WaVoteModel vote, boolean isEdit, final ValueResultCallback<WaVoteModel> callback) {
        super(context);
        setBackgroundColor(0xffffffff);
        model = vote == null ? new WaVoteModel() : vote.copy();
        // mIsEdit comes from the argument, whatever the copied vote held.
        model.mIsEdit = isEdit;

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtils.dpToPx(16);
        form.setPadding(padding, padding, padding, padding);
        addView(form, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView header = new TextView(context);
        header.setText(isEdit ? "编辑投票" : "发起投票");
        header.setTextSize(18);
        header.setTextColor(0xff212121);
        header.getPaint().setFakeBoldText(true);
        form.addView(header);

        final EditText questionInput = new EditText(context);
        questionInput.setHint("投票标题");
        questionInput.setText(model.mContent);
        form.addView(questionInput);

        final EditText daysInput = new EditText(context);
        daysInput.setHint("持续天数");
        daysInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The day count always starts at 3 and is not taken from the vote's end time, so saving an
        // edit sets the end again, counted from now.
        daysInput.setText("3");
        form.addView(daysInput);

        final CheckBox multiple = new CheckBox(context);
        multiple.setText("允许多选");
        // The box means "allow several", the opposite of mIsSingle, and is inverted again on save.
        multiple.setChecked(!model.mIsSingle);
        form.addView(multiple);

        final CheckBox anonymous = new CheckBox(context);
        anonymous.setText("匿名投票");
        anonymous.setChecked(model.mIsAnonymous);
        form.addView(anonymous);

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
                String question = questionInput.getText().toString().trim();
                if (question.isEmpty()) {
                    AppUiManager.getInstance().showWarningToast("请输入投票标题");
                    return;
                }
                int days;
                try {
                    days = Integer.parseInt(daysInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Text that is not a whole number, such as an empty field or a value too large
                    // for an int, becomes 0 and fails the check below.
                    days = 0;
                }
                if (days <= 0) {
                    AppUiManager.getInstance().showWarningToast("请输入投票天数");
                    return;
                }
                model.mContent = question;
                // Counted from the tap: 3 days gives now plus 259,200,000 ms.
                model.mEndTime = System.currentTimeMillis() + days * DAY;
                model.mIsSingle = !multiple.isChecked();
                model.mIsAnonymous = anonymous.isChecked();
                // An owner already on the vote is kept; only a vote with uid 0 gets the current
                // user's uid.
                if (model.mUid == 0) {
                    model.mUid = AppConfig.getUid();
                }
                // The page is closed before the callback runs, so the callback sees the screen
                // below this one.
                AppUiManager.getInstance().hideKeyboard();
                AppUiManager.getInstance().popTop();
                callback.onResult(model);
            }
        });
    }
}
