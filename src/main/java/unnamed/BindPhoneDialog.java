/*
 * Collects a phone number and SMS code through a PhoneCodeForm in "bind" mode and checks them
 * locally. It then posts uid, phone and code as JSON. On a reply with no error text it writes the
 * number into the user profile, posts the event, toasts and closes. submit is reached only from
 * the action button, and a failed check or reply leaves the dialog open for another try.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import cn.fenbedex.fensib.AppUiManager;

/**
 * Binds a phone number to the account: the number and its SMS code go to the backend; once bound,
 * the profile holds the number and PHONE_BOUND_EVENT is posted, so the account page shows it.
 */
public class BindPhoneDialog extends BaseDialog {

    public static final int PHONE_BOUND_EVENT = 1001;

    private static final String BIND_URL = "https://chatbot.api.example/user/app/phone/bind";

    private final PhoneCodeForm form;

    public BindPhoneDialog(Context context) {
        super(context);
        form = new PhoneCodeForm(context, "bind");
        setContentView(form);
        setCancelText("取消");
        setButtonText("绑定");
        getActionButton().setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // A bad number stops the submit before the code is checked, so no request is sent.
        if (form.isPhoneInvalid()) {
            return;
        }
        if (ClickGuard.isEmpty(form.getCode())) {
            AppUiManager.getInstance().showWarningToast("请输入验证码");
            return;
        }
        // The number is captured before the request, so the profile later gets the number that was
        // sent even if the field is edited while the request is pending.
        final String phone = form.getPhone();
        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("uid", UserManager.getInstance().getUserId());
            body.put("phone", phone);
            body.put("code", form.getCode());
        } catch (org.json.JSONException ignored) {
            return;
        }
        HttpClient.post(BIND_URL, body.toString(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String result) {
                // A network exception maps to the shared network message; otherwise the parsed
                // reply yields an error text, and null means success.
                String error = e != null ? ClickGuard.NETWORK_ERROR : ClickGuard.getErrorMessage(ClickGuard.parseJson(result));
                if (error != null) {
                    AppUiManager.getInstance().showWarningToast(error);
                    return;
                }
                UserManager.getInstance().getProfile().setPhone(phone);
                Event event = new Event();
                event.type = PHONE_BOUND_EVENT;
                MainThreadEventBus.getInstance().post(event);
                AppUiManager.getInstance().showSuccessToast("绑定成功");
                dismiss();
            }
        });
    }
}
