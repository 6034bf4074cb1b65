/*
 * Uses the same PhoneCodeForm as the bind dialog, in "password" mode, with two masked password
 * fields appended. submit checks, in order, phone, code, length and match, and only then posts
 * uid, phone, code and password as JSON. A successful reply only toasts and closes; the profile is
 * left unchanged and no event is posted.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppUiManager;

/**
 * Sets a new login password, confirmed by an SMS code sent to the bound phone number. The new
 * password must have 6 to 20 characters and be typed twice the same.
 */
public class ChangePasswordDialog extends BaseDialog {

    private static final String PASSWORD_URL = "https://chatbot.api.example/user/app/password/put";

    private final PhoneCodeForm form;
    private final EditText passwordInput;
    private final EditText repeatInput;

    public ChangePasswordDialog(Context context) {
        super(context);
        form = new PhoneCodeForm(context, "password");
        passwordInput = form.field(context, "新密码（6-20位）");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatInput = form.field(context, "再次输入新密码");
        repeatInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Both fields get the same full-width, 44dp-high row with a 12dp gap above, appended after
        // the form's existing children.
        for (EditText field : new EditText[]{passwordInput, repeatInput}) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(44));
            params.topMargin = ViewUtils.dpToPx(12);
            form.addView(field, params);
        }
        setContentView(form);
        setCancelText("取消");
        setButtonText("修改");
        getActionButton().setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        if (form.isPhoneInvalid()) {
            return;
        }
        String password = passwordInput.getText().toString();
        if (ClickGuard.isEmpty(form.getCode())) {
            AppUiManager.getInstance().showWarningToast("请输入验证码");
            return;
        }
        // Length counts Java chars: "abc12" (5) and a 21-character entry are refused, while
        // exactly 6 or 20 pass.
        if (password.length() < 6 || password.length() > 20) {
            AppUiManager.getInstance().showWarningToast("密码需要6-20位");
            return;
        }
        // Compared exactly, case and spaces included, so a trailing space in only one field fails
        // the match.
        if (!password.equals(repeatInput.getText().toString())) {
            AppUiManager.getInstance().showWarningToast("两次输入的密码不一致");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", UserManager.getInstance().getUserId());
            body.put("phone", form.getPhone());
            body.put("code", form.getCode());
            body.put("password", password);
        } catch (JSONException e) {
            return;
        }
        HttpClient.post(PASSWORD_URL, body.toString(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String result) {
                // As in the bind dialog, an exception gives the network message; otherwise a null
                // error text from the parsed body means success.
                String error = e != null ? ClickGuard.NETWORK_ERROR : ClickGuard.getErrorMessage(ClickGuard.parseJson(result));
                if (error != null) {
                    AppUiManager.getInstance().showWarningToast(error);
                    return;
                }
                AppUiManager.getInstance().showSuccessToast("密码修改成功");
                dismiss();
            }
        });
    }
}
