/*
 * Builds a vertical form: a phone field, then a row holding a code field and a 获取验证码 text button.
 * Tapping the button checks the trimmed number, disables the button and asks UserManager for a
 * code of codeType. The callback either shows the error and re-enables the button, or focuses the
 * code field and starts a 60-second countdown. The countdown shows the seconds left on the button
 * and re-enables it when it ends. The countdown field is shared with onDetachedFromWindow, which
 * cancels it.
 */
package unnamed;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;

/**
 * The phone number and SMS code fields of the account dialogs. 获取验证码 asks the backend to send
 * a code of the form's type to the number and counts down 60 s before it can be asked again.
 */
public class PhoneCodeForm extends LinearLayout {

    private final EditText phoneInput;
    private final EditText codeInput;
    private final TextView codeButton;
    private final String codeType;
    /**
     * Set by startCountdown and null until a code has been sent, which is why onDetachedFromWindow
     * checks it before cancelling.
     */
    private CountDownTimer countdown;

    public PhoneCodeForm(Context context, String codeType) {
        super(context);
        this.codeType = codeType;
        setOrientation(VERTICAL);

        phoneInput = field(context, "手机号");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(phoneInput, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(44)));

        LinearLayout codeRow = new LinearLayout(context);
        codeRow.setOrientation(HORIZONTAL);
        codeRow.setGravity(Gravity.CENTER_VERTICAL);
        codeInput = field(context, "验证码");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Width 0 with weight 1 gives the code field all the row width that the button's
        // wrap-content width leaves.
        codeRow.addView(codeInput, new LayoutParams(0, ViewUtils.dpToPx(44), 1));
        codeButton = new TextView(context);
        codeButton.setText("获取验证码");
        codeButton.setTextSize(14);
        codeButton.setTextColor(0xff4a90e2);
        codeButton.setGravity(Gravity.CENTER);
        codeButton.setPadding(ViewUtils.dpToPx(12), 0, 0, 0);
        codeButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                requestCode();
            }
        });
        codeRow.addView(codeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(44)));
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = ViewUtils.dpToPx(12);
        addView(codeRow, rowParams);
    }

    protected EditText field(Context context, String hint) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setTextSize(15);
        field.setSingleLine();
        field.setBackgroundColor(0xfff1f3f5);
        int padding = ViewUtils.dpToPx(10);
        field.setPadding(padding, 0, padding, 0);
        return field;
    }

    public String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    public String getCode() {
        return codeInput.getText().toString().trim();
    }

    /** True, with a warning shown, when the number is not an 11-digit mobile number. */
    public boolean isPhoneInvalid() {
        // The whole trimmed number must match: a 1 followed by ten digits passes, while ten digits
        // in all or a leading +86 fails.
        if (!getPhone().matches("1\\d{10}")) {
            AppUiManager.getInstance().showWarningToast("请输入正确的手机号");
            return true;
        }
        return false;
    }

    private void requestCode() {
        if (isPhoneInvalid()) {
            return;
        }
        // Disabled before the request so repeated taps cannot start another while it runs; on
        // success it stays disabled until the countdown finishes.
        codeButton.setEnabled(false);
        UserManager.getInstance().requestVerifyCode(getPhone(), codeType, new HttpClient.Callback() {
            @Override
            public void done(Exception e, String result) {
                // A transport exception maps to the network error text; otherwise the parsed
                // response decides, and a null message counts as the code having been sent.
                String error = e != null ? ClickGuard.NETWORK_ERROR : ClickGuard.getErrorMessage(ClickGuard.parseJson(result));
                if (error != null) {
                    AppUiManager.getInstance().showWarningToast(error);
                    codeButton.setEnabled(true);
                    return;
                }
                codeInput.requestFocus();
                startCountdown();
            }
        });
    }

    private void startCountdown() {
        countdown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, e.g. 59,998 ms left shows 59s.
                codeButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Restores the label and enables the button, so a new code can be requested.
                codeButton.setText("获取验证码");
                codeButton.setEnabled(true);
            }
        };
        countdown.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdown != null) {
            // Cancelling stops both the ticks and onFinish, so the timer no longer updates the
            // button once the view has left the window.
            countdown.cancel();
        }
    }
}
