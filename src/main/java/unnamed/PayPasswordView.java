/*
 * Full-screen pay password entry that uses one six-digit input for up to three steps: verifying
 * the current password (change mode only), entering a new one, and entering it again. The step
 * field decides what onComplete does with each finished input, and the show*Step methods move it
 * forward and update the titles. The confirm button appears at the last step. Tapping it compares
 * the two new entries and, if they are equal, posts the encoded password and goes back on success.
 * The number keyboard is bound to the input and pinned to the bottom.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.widget.TitleBar;

import cn.fenbedex.fensib.R;
public class PayPasswordView extends FrameLayout {

    private int mode = 0;  // 0 设置模式， 1 修改密码模式
    /**
     * Starts at 1. The constructor's call to showSetStep or showVerifyStep sets the real first
     * step. Any mode other than 0 or 1 leaves it at 1 with empty titles.
     */
    private int step = 1; // 0，输入原密码， 1 输入新密码， 2  确认输入新密码

    private TitleBar toolbar;
    private TextView titleView;
    private TextView subTitleView;
    private TextView confirmButton;
    private NumberKeyboard keyboard;
    private PasswordListener passwordInput;

    /**
     * Kept so that step 1 can reject a new password equal to the verified one in change mode.
     */
    private String oldPassword;
    private String newPassword;
    /**
     * Non-null only while a complete confirmation entry stands; any edit at step 2 resets it to
     * null.
     */
    private String confirmPassword;

    public PayPasswordView(@NonNull Context context, int mode) {
        super(context);
        this.mode = mode;
        setBackgroundColor(0xFFEDEDED);
        toolbar = new TitleBar(context);
        toolbar.setEnableShadow(true);
        toolbar.setTitle("");
        addView(toolbar);

        titleView = new TextView(context);
        titleView.setTextSize(26);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        subTitleView = new TextView(context);
        subTitleView.setTextSize(14);
        subTitleView.setTextColor(0xFF333333);
        subTitleView.setGravity(Gravity.CENTER);
        addView(subTitleView);

        confirmButton = new TextView(context);
        confirmButton.setTextSize(17);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setText("完成");
        confirmButton.setVisibility(GONE);
        addView(confirmButton);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // newPassword is always set before step 2 is reached. A null confirmPassword makes
                // equals false, so tapping before the second entry is complete shows the mismatch
                // toast.
                if (!newPassword.equals(confirmPassword)) {
                    AppUiManager.getInstance().showWarningToast("密码不一致");
                    return;
                }
                setPassword(newPassword);
            }
        });

        passwordInput = new PasswordListener(context);
        addView(passwordInput);
        passwordInput.setShowType(2);
        passwordInput.setLength(6);
        passwordInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input brings up the number keyboard.
                keyboard.show();
            }
        });
        passwordInput.setListener(new PasswordListener.Callback() {
            @Override
            public void onChanged(String input) {
                // Editing during confirmation withdraws the previous confirmation and restores the
                // faded button look until the input is complete again.
                if (step == 2) {
                    confirmPassword = null;
                    confirmButton.setTextColor(0x99ffffff);
                    confirmButton.setBackgroundResource(R.drawable.confirm_button_fade);
                }
            }

            @Override
            public void onComplete(String input) {
                if (step == 0) {
                    oldPassword = input;
                    // The step advances only if the result is true. A null or false result changes
                    // nothing, and since the input is cleared right after the request starts, the
                    // user simply types again.
                    WalletApi.getInstance().verifyPayPassword(input, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Exception e, Boolean result) {
                            if (result == null || !result) {
                                return;
                            }
                            AppUiManager.getInstance().showSuccessToast("验证成功，请输入密码");
                            // The step change is posted 100ms later, the same delay used for
                            // clearing the input.
                            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                                @Override
                                public void run() {
                                    showSetStep();
                                }
                            }, 100);
                        }
                    });
                    clearPasswordInput();
                } else if (step == 1) {
                    newPassword = input;
                    clearPasswordInput();
                    // In change mode an unchanged password keeps the step at 1. The input is
                    // already queued for clearing, so the user enters another one.
                    if (mode == 1) {
                        if (newPassword.equals(oldPassword)) {
                            AppUiManager.getInstance().showWarningToast("新密码不能与旧密码相同");
                            return;
                        }
                    }
                    showConfirmStep();
                } else if (step == 2) {
                    confirmPassword = input;
                    // Completion only arms the button; saving waits for the tap.
                    confirmButton.setTextColor(Color.WHITE);
                    confirmButton.setBackgroundResource(R.drawable.confirm_button);
                }
            }
        });

        keyboard = new NumberKeyboard(context);
        addView(keyboard);
        keyboard.setPasswordView(passwordInput);

        if(mode == 0) {
            showSetStep();
        } else if (mode == 1) {
            showVerifyStep();
        }
    }

    /**
     * Posting the clear instead of clearing inline lets the current onComplete callback finish
     * before the input empties.
     */
    private void clearPasswordInput() {
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void run() {
                passwordInput.clear();
            }
        }, 100);
    }

    /**
     * Only the constructor calls this, and only for mode 1.
     */
    private void showVerifyStep() {
        step = 0;
        if(mode == 0) {
            titleView.setText("");
            subTitleView.setText("");
        } else {
            titleView.setText("修改密码");
            subTitleView.setText("请输入支付密码，以验证身份");
        }
    }

    /**
     * Reached directly in set mode, and after a successful verification in change mode.
     */
    private void showSetStep() {
        step = 1;
        if (mode == 0) {
            titleView.setText("设置密码");
        } else {
            titleView.setText("修改密码");
        }
        subTitleView.setText("请输入支付密码，用于支付验证");
    }

    private void showConfirmStep() {
        step = 2;
        // onMeasure and onLayout size and place the button only while it is visible, so making it
        // visible here brings it into the layout.
        confirmButton.setVisibility(VISIBLE);
        subTitleView.setText("请再次填写以确认");
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String title) {
        subTitleView.setText(title);
    }

    private void setPassword(String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", AppConfig.getUid());
            // The password goes through PasswordEncoder.encode rather than being sent as typed,
            // and the uid comes from AppConfig.
            json.put("password", PasswordEncoder.encode(password));
        } catch (JSONException e) {
            // A failure while building the body is only printed, and the request still goes out
            // with whatever was put.
            e.printStackTrace();
        }
        HttpClient.post("https://chatbot.api.example/wallet/user/cash/password/put", json.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String response) {
                if (e == null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The result field holds JSON as a string, so it is parsed a second time
                        // before err_code is read.
                        json = new JSONObject(json.getString("result"));
                        if (json.getLong("err_code") == 0) {
                            AppUiManager.getInstance().showStatusToast("密码设置成功");
                            AppUiManager.getInstance().handleBack();
                        } else {
                            // A non-zero err_code shows the server's err_msg text.
                            AppUiManager.getInstance().showWarningToast(json.getString("err_msg"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        AppUiManager.getInstance().showWarningToast("密码设置失败");
                    }
                } else {
                    AppUiManager.getInstance().showWarningToast("密码设置失败");
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(toolbar, width, ViewUtils.dpToPx(48));

        // Exact width with an UNSPECIFIED height spec, so each title takes its natural text
        // height.
        titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
        subTitleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
        // A 46dp margin on each side, matching the x used in onLayout.
        ViewUtils.measureExactly(passwordInput, width - ViewUtils.dpToPx(46) * 2, ViewUtils.dpToPx(46));
        if (confirmButton.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(confirmButton, width - ViewUtils.dpToPx(46) * 2, ViewUtils.dpToPx(48));
        }
        ViewUtils.measureExactly(keyboard, width, ViewUtils.dpToPx(235));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(toolbar, 0, 0);
        int y = 0;
        // The column is stacked top down. For example, at 3px per dp with a 90px title and a 57px
        // subtitle, the title is at 330 and the subtitle at 330 + 90 + 54 = 474. The input is then
        // at 474 + 57 + 198 = 729, and the confirm button sits 138 + 75 = 213px below that.
        y += ViewUtils.dpToPx(110);
        ViewUtils.layoutAt(titleView, 0, y);
        y += titleView.getMeasuredHeight() + ViewUtils.dpToPx(18);
        ViewUtils.layoutAt(subTitleView, 0, y);
        int x = 0;
        x += ViewUtils.dpToPx(46);
        y += subTitleView.getMeasuredHeight() + ViewUtils.dpToPx(66);
        ViewUtils.layoutAt(passwordInput, x, y);
        if (confirmButton.getVisibility() == VISIBLE) {
            y += passwordInput.getMeasuredHeight() + ViewUtils.dpToPx(25);
            ViewUtils.layoutAt(confirmButton, x, y);
        }

        // The keyboard is pinned to the bottom edge, wherever the column above ends.
        y = getMeasuredHeight() - keyboard.getMeasuredHeight();
        ViewUtils.layoutAt(keyboard, 0, y);
    }
}
