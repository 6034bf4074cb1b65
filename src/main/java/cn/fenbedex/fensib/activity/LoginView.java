/*
 * Builds a phone-and-verification-code login screen from a logo, a form, an enter button, an
 * agreement link, a privacy popup and a page stack for pages pushed from the link. A tap on the
 * enter button runs LoginForm.submitLogin. That method checks both fields, starts the dotted label
 * animation and makes sure a user id exists, then logs in with the code. Server codes 1009 and
 * 1005 switch to registering the same phone and code. Success hands the server's result to
 * UserManager and calls the callback given to setOnLoginCallback. Each failure path after the
 * animation starts stops loadingAnimator and restores defaultButtonText. The button label text
 * itself acts as the state that gates taps.
 */
package cn.fenbedex.fensib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.CustomViewGroup;
import cn.fenbedex.corelib.core.utils.KeyboardUtils;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.home.user.AboutView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountForm;
import unnamed.Analytics;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.PageStackLayout;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class LoginView extends FrameLayout {

    private ExceptionCallback loginCallback;
    private boolean loginEnabled;
    /**
     * HTML label frames for the loading animation; loadingAnimator steps through indices 0, 1 and
     * 2.
     */
    private String[] loadingFrames;
    private int frameIndex;
    private EnterButton enterButton;
    private ImageView logoView;
    private LoginForm loginForm;
    private TextView agreementText;
    private PageStackLayout contentHost;
    private PrivacyPolicyView popup;
    /**
     * The idle label. It contains "注册", which is what the enter button's click handler requires
     * before it submits.
     */
    private String defaultButtonText;
    /**
     * Reposts itself every 500 ms, so once posted it runs until removeCallbacks removes it.
     * frameIndex cycles 0, 1, 2, 0 through the modulo 3.
     */
    private ActionCallback loadingAnimator;
    private long startTime;

    public LoginView(Context context) {
        super(context);
        this.loginEnabled = true;
        this.loadingFrames = new String[]{"登录中...", "登录中.<font color='#feba07'>..</font>", "登录中..<font color='#feba07'>.</font>", "登录中<font color='#feba07'>...</font>"};
        this.frameIndex = 0;
        this.defaultButtonText = "登录/注册";
        this.loadingAnimator = new ActionCallback() {
            @Override
            public void execute() {
                String frame = LoginView.this.loadingFrames[LoginView.this.frameIndex];
                LoginView.this.enterButton.label.setText(Html.fromHtml(frame));
                LoginView.this.frameIndex = (LoginView.this.frameIndex + 1) % 3;
                LoginView.this.postDelayed(LoginView.this.loadingAnimator, 500L);
            }
        };
        this.setBackgroundColor(Color.WHITE);
        this.startTime = System.currentTimeMillis();
        this.logoView = new ImageView(this.getContext());
        this.logoView.setImageResource(R.drawable.splash_logo);
        this.addView(this.logoView);
        this.loginForm = new LoginView.LoginForm(this.getContext(), AccountForm.Mode.REGISTER_LOGIN);
        this.addView(this.loginForm);
        this.enterButton = new LoginView.EnterButton(this.getContext());
        this.enterButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // Every loading frame contains "登录中", so taps are ignored while a login is in
                // progress.
                if (LoginView.this.enterButton.label.getText().toString().contains("登录中")) {
                    return;
                }

                // Only a label containing "注册", such as defaultButtonText, submits. The initial
                // "进入圈子" label set by EnterButton does not, so taps do nothing until the 300 ms
                // delayed swap below.
                if (LoginView.this.enterButton.label.getText().toString().contains("注册")) {
                    LoginView.this.loginForm.submitLogin();
                }

            }
        });
        this.addView(this.enterButton);
        this.agreementText = new TextView(context);
        this.agreementText.setText(Html.fromHtml("登录/注册即代表阅读并同意<font color='#070711'><b>用户协议、隐私权声明</b></font>"));
        int padding = ViewUtils.dpToPx(16);
        this.agreementText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Pushes an AboutView onto contentHost. Because contentHost is added after the
                // popup, the page is drawn above both the popup and the form.
                AboutView aboutView = new AboutView(LoginView.this.getContext());
                aboutView.setFeatureView(LoginView.this.contentHost);
                LoginView.this.contentHost.push(aboutView, null);
            }
        });
        this.agreementText.setPadding(padding, 0, padding, 0);
        this.agreementText.setGravity(Gravity.CENTER_HORIZONTAL);
        this.addView(this.agreementText);
        this.contentHost = new PageStackLayout(context);
        OnClickListener acceptListener = new OnClickListener() {
            public void onClick(View view) {
                AppConfig.acceptReadInfoProtect();
                // Acceptance is stored first so the popup stays hidden on the next launch.
                LoginView.this.popup.setVisibility(View.GONE);
            }
        };
        // Visibility is chosen right after adding, from the stored acceptance flag.
        this.popup = new PrivacyPolicyView(context, this.contentHost, acceptListener);
        this.addView(this.popup);
        // The popup shows only until the user has accepted once.
        if (AppConfig.isReadInfoProtect()) {
            this.popup.setVisibility(View.GONE);
        } else {
            this.popup.setVisibility(View.VISIBLE);
        }

        // Added last so that contentHost, and any page pushed onto it, draws over the popup and
        // the form. dispatchKeyEvent pops pages from it on back.
        this.addView(this.contentHost);
        // Replaces EnterButton's initial label after 300 ms. Until then the click handler ignores
        // taps because the label lacks "注册".
        this.postDelayed(new Runnable() {
            public void run() {
                LoginView.this.enterButton.label.setText(LoginView.this.defaultButtonText);
            }
        }, 300L);
    }

    /**
     * Must be set before a login can succeed, because onLoginSuccess calls it with null.
     */
    public void setOnLoginCallback(ExceptionCallback callback) {
        this.loginCallback = callback;
    }

    public boolean isLoginEnabled() {
        return this.loginEnabled;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("lmk: splash remove");
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key release first tries to pop a page off contentHost and is consumed if one was
        // popped. Other events, and a release with an empty stack, reach the default handling.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && this.contentHost.pop() ? true : super.dispatchKeyEvent(event);
    }

    /**
     * Children get fixed sizes: a 178dp square logo, a full-width 120dp form and a 260x44dp
     * button. The agreement text gets an exact width only, and contentHost and the popup fill this
     * view. This view takes exactly the size in its specs.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(this.logoView, ViewUtils.dpToPxRounded(178), ViewUtils.dpToPxRounded(178));
        ViewUtils.measureExactly(this.loginForm, width, ViewUtils.dpToPxRounded(120));
        ViewUtils.measureExactly(this.enterButton, ViewUtils.dpToPxRounded(260), ViewUtils.dpToPxRounded(44));
        ViewUtils.measureExactWidth(this.agreementText, width);
        ViewUtils.measureExactly(this.contentHost, width, height);
        ViewUtils.measureExactly(this.popup, width, height);
        this.setMeasuredDimension(width, height);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(this.logoView, (this.getMeasuredWidth() - this.logoView.getMeasuredWidth()) / 2, ViewUtils.dpToPxRounded(72));
        int formTop = this.logoView.getBottom() + ViewUtils.dpToPx(16);
        ViewUtils.layoutAt(this.loginForm, 0, formTop);
        int navigationBarHeight = this.getNavigationBarHeight();
        // The button sits 196dp plus the navigation bar above the bottom, but never closer than
        // 32dp below the form. Example at 3 px per dp: height 2000, bar 126, so 2000 − 588 − 126 =
        // 1286. The form bottom is 216 + 534 + 48 + 360 = 1158, plus 96 gives 1254. The max is
        // 1286.
        int buttonTop = Math.max(this.getMeasuredHeight() - ViewUtils.dpToPxRounded(196) - navigationBarHeight, this.loginForm.getBottom() + ViewUtils.dpToPxRounded(32));
        ViewUtils.layoutAt(this.enterButton, (this.getMeasuredWidth() - this.enterButton.getMeasuredWidth()) / 2, buttonTop);
        // The agreement text is centred horizontally, 32dp below the button.
        ViewUtils.alignHorizontally(this.agreementText, this, this.enterButton.getBottom() + ViewUtils.dpToPx(32));
        ViewUtils.layoutAt(this.contentHost, 0, 0);
        ViewUtils.layoutAt(this.popup, 0, 0);
    }

    /**
     * Reads the platform dimension named "navigation_bar_height" from the "android" package and
     * logs it under tag "rst". onLayout subtracts this value so the button stays above the bar.
     */
    private int getNavigationBarHeight() {
        Resources resources = this.getContext().getResources();
        int height = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        Log.v("rst", "Navi height:" + height);
        return height;
    }

    /**
     * A rounded label button. Its drawable is set on the label, and the corner radius of 22dp is
     * half the 44dp height LoginView measures, which gives fully round ends.
     */
    class EnterButton extends ViewGroup {
        public TextView label = new TextView(this.getContext());
        private GradientDrawable background;

        public EnterButton(Context context) {
            super(context);
            this.label.setText("进入圈子");
            this.label.setGravity(Gravity.CENTER);
            this.label.setTextSize(16.0F);
            this.label.setTextColor(Color.WHITE);
            this.addView(this.label);
            this.background = new GradientDrawable();
            this.background.setCornerRadius(ViewUtils.dpToPxRounded(22));
            this.background.setColor(-83449);
            this.label.setBackground(this.background);
        }

        /**
         * Only recolours the background; returning super.onTouchEvent keeps normal click handling,
         * so the click listener still fires.
         */
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // The pressed colour is the same orange at 0xCC alpha; up and cancel restore the
                // opaque colour.
                case MotionEvent.ACTION_DOWN:
                    this.background.setColor(-855721465);
                    break;
                case MotionEvent.ACTION_UP:
                    this.background.setColor(-83449);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.background.setColor(-83449);
            }

            return super.onTouchEvent(event);
        }

        /**
         * The label fills the button exactly, so the label's background is the whole visible
         * button.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            ViewUtils.measureExactly(this.label, width, height);
            this.setMeasuredDimension(width, height);
        }

        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(this.label, 0, 0);
        }
    }

    /**
     * Holds the phone, password and code fields. In the REGISTER_LOGIN mode LoginView uses, the
     * password field is hidden and the code field, with its get-code button shown, takes the
     * second row.
     */
    class LoginForm extends ViewGroup {
        private AccountForm.Mode mode;
        private LoginView.LoginInputField phoneInput;
        private LoginView.LoginInputField passwordInput;
        private LoginView.LoginInputField codeInput;

        public LoginForm(Context context, AccountForm.Mode mode) {
            super(context);
            this.mode = mode;
            this.phoneInput = LoginView.this.new LoginInputField(context, R.drawable.input_phone, "请输入手机号");
            // Input type 129 is text with password variation (1 | 128). Phone is capped at 11
            // characters and the code at 6.
            this.phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            this.phoneInput.setMaxLength(11);
            this.addView(this.phoneInput);
            this.passwordInput = LoginView.this.new LoginInputField(context, R.drawable.input_password, "密码");
            this.passwordInput.setInputType(129);
            this.passwordInput.setEyeVisible(View.GONE);
            this.passwordInput.setVisibility(View.GONE);
            this.addView(this.passwordInput);
            this.codeInput = LoginView.this.new LoginInputField(context, R.drawable.input_verify_code, "请输入验证码");
            this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            this.codeInput.setMaxLength(6);
            // Visibility 0 is View.VISIBLE, so this field shows its get-code button.
            this.codeInput.setVerificationCodeVisible(0);
            // A code is requested only when a phone number has been typed; the request type is
            // "login".
            this.codeInput.setGetCodeClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (TextUtils.isEmpty(LoginForm.this.phoneInput.getText())) {
                        AppUiManager.getInstance().showStatusToast("请输入手机号");
                        return;
                    }

                    LoginForm.this.requestCode("login");
                }
            });
            this.addView(this.codeInput);
        }

        /**
         * Checks the empty phone first, then the empty code. Each shows a toast and returns before
         * the animation or any request starts, so the button label stays idle.
         */
        public void submitLogin() {
            if (TextUtils.isEmpty(this.getPhone())) {
                AppUiManager.getInstance().showStatusToast("手机号不能为空");
                AppUiManager.getInstance().clearOverlays();
                return;
            }

            if (TextUtils.isEmpty(this.getCode())) {
                AppUiManager.getInstance().showStatusToast("验证码不能为空");
                AppUiManager.getInstance().clearOverlays();
                return;
            }

            // Starting the animation first puts a loading frame on the label, which blocks further
            // taps through the enter button's click handler.
            LoginView.this.post(LoginView.this.loadingAnimator);
            KeyboardUtils.hideKeyboard(LoginView.this.enterButton);
            AppUiManager.getInstance().showProgressBar();
            Analytics.getInstance().onEvent(this.getContext(), "login_signuplogin_btn");
            // After initUserId finishes, a user id of 0 is treated as a network failure and no
            // login is sent.
            UserManager.getInstance().initUserId(true, new ValueResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    if (UserManager.getInstance().getUserId() != 0) {
                        UserManager.getInstance().loginWithCaptcha(LoginForm.this.phoneInput.getText(), LoginForm.this.codeInput.getText(), new HttpClient.HttpCallback() {
                            @Override
                            public void done(Exception error, String response) {
                                // Handled in three layers: unparseable JSON is a network error, an
                                // error message from ClickGuard.getErrorMessage is shown as is,
                                // and otherwise parseResponse decides.
                                JSONObject json = ClickGuard.parseJson(response);
                                if (json == null) {
                                    AppUiManager.getInstance().clearOverlays();
                                    AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试");
                                    LoginView.this.removeCallbacks(LoginView.this.loadingAnimator);
                                    LoginView.this.enterButton.label.setText(LoginView.this.defaultButtonText);
                                } else {
                                    String errorMessage = ClickGuard.getErrorMessage(json);
                                    if (errorMessage != null) {
                                        AppUiManager.getInstance().clearOverlays();
                                        AppUiManager.getInstance().showWarningToast(errorMessage);
                                        LoginView.this.removeCallbacks(LoginView.this.loadingAnimator);
                                        LoginView.this.enterButton.label.setText(LoginView.this.defaultButtonText);
                                    } else {
                                        // 0 logs in, and 1009 or 1005 fall through to
                                        // registration. -1 goes to onLoginError. Any other
                                        // non-zero code only resets the label, since parseResponse
                                        // has already shown its err_msg.
                                        int code = LoginForm.this.parseResponse(error, response);
                                        if (code == 0) {
                                            LoginForm.this.onLoginSuccess(response);
                                        } else if (code != 1009 && code != 1005) {
                                            if (code == -1) {
                                                LoginForm.this.onLoginError(response);
                                            } else {
                                                LoginView.this.removeCallbacks(LoginView.this.loadingAnimator);
                                                LoginView.this.enterButton.label.setText(LoginView.this.defaultButtonText);
                                            }
                                        } else {
                                            // The number is not registered yet: register it with the verification code
                                            UserManager.getInstance().register(LoginForm.this.phoneInput.getText(), "REPLACE_WITH_DEFAULT_PASSWORD", LoginForm.this.codeInput.getText(), new HttpClient.HttpCallback() {
                                                @Override
                                                public void done(Exception registerError, String registerResponse) {
                                                    // The registration reply follows the same rule: 0
                                                    // logs in, -1 goes through onLoginError, and any
                                                    // other code resets the label after parseResponse's
                                                    // toast.
                                                    int registerCode = LoginForm.this.parseResponse(registerError, registerResponse);
                                                    if (registerCode == 0) {
                                                        LoginForm.this.onLoginSuccess(registerResponse);
                                                    } else if (registerCode == -1) {
                                                        LoginForm.this.onLoginError(registerResponse);
                                                    } else {
                                                        LoginView.this.removeCallbacks(LoginView.this.loadingAnimator);
                                                        LoginView.this.enterButton.label.setText(LoginView.this.defaultButtonText);
                                                    }

                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        AppUiManager.getInstance().clearOverlays();
                        AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试");
                        LoginView.this.removeCallbacks(LoginView.this.loadingAnimator);
                        LoginView.this.enterButton.label.setText(LoginView.this.defaultButtonText);
                    }

                }
            });
        }

        /**
         * Passes the response's "result" object to UserManager, marks a pending sync, calls the
         * login callback with null, then stops the animation. Any exception, such as a missing
         * "result", is only printed.
         */
        private void onLoginSuccess(String response) {
            try {
                JSONObject result = (new JSONObject(response)).getJSONObject("result");
                UserManager.getInstance().onLoginSuccess(result);
                UserManager.getInstance().setPendingSync(true);
                LoginView.this.loginCallback.onComplete(null);
                LoginView.this.removeCallbacks(LoginView.this.loadingAnimator);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Returns 0 on success, the non-zero err_code from "result", or -1. Example:
         * {"err_no":0,"result":{"err_code":1009}} returns 1009 without a toast.
         * {"err_no":0,"result":{}} returns 0. A non-null error or empty response returns -1
         * without parsing.
         */
        private int parseResponse(Exception error, String response) {
            // Runs on every call, before any check, so the overlays shown by submitLogin are
            // cleared on success and on failure alike.
            AppUiManager.getInstance().clearOverlays();
            if (error == null && !TextUtils.isEmpty(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("err_no") == 0) {
                        JSONObject result = json.getJSONObject("result");
                        // A result without err_code, or with err_code 0, counts as success.
                        if (result.has("err_code")) {
                            int errorCode = result.getInt("err_code");
                            if (errorCode != 0) {
                                // 1009 and 1005 get no err_msg toast here; their callers decide
                                // what to show.
                                if (errorCode != 1009 && errorCode != 1005) {
                                    if (result.has("err_msg")) {
                                        AppUiManager.getInstance().showWarningToast(result.getString("err_msg"));
                                    }
                                }

                                return errorCode;
                            }
                        }

                        return 0;
                    }

                    // Reached when err_no is non-zero. The same analytics event as malformed JSON
                    // is sent, with the response and user id appended, and -1 is returned.
                    Analytics.getInstance().onEventValue(this.getContext(), "login_network_error", response + "/uid=" + UserManager.getInstance().getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Analytics.getInstance().onEventValue(this.getContext(), "login_network_error", response + "/uid=" + UserManager.getInstance().getUserId());
                }

                return -1;
            } else {
                return -1;
            }
        }

        public String getPhone() {
            return this.phoneInput.getText();
        }

        public String getCode() {
            return this.codeInput.getText();
        }

        /**
         * optString yields an empty string when err_msg is absent. A response that does not parse
         * shows the fallback toast instead. The label is restored either way.
         */
        public void onLoginError(String response) {
            try {
                JSONObject result = (new JSONObject(response)).getJSONObject("result");
                String message = result.optString("err_msg");
                AppUiManager.getInstance().showWarningToast(message);
            } catch (Exception e) {
                AppUiManager.getInstance().showWarningToast("网络可能不太好");
            }

            LoginView.this.removeCallbacks(LoginView.this.loadingAnimator);
            LoginView.this.enterButton.label.setText(LoginView.this.defaultButtonText);
        }

        /**
         * Any non-empty reply without an error first makes the code field focusable, even if the
         * request then failed.
         */
        private void requestCode(final String type) {
            UserManager.getInstance().requestVerifyCode(this.phoneInput.getText(), type, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception error, String response) {
                    if (error == null && !TextUtils.isEmpty(response)) {
                        LoginForm.this.codeInput.editText.setFocusable(true);
                        LoginForm.this.codeInput.editText.setFocusableInTouchMode(true);

                        try {
                            JSONObject json = new JSONObject(response);
                            // A non-zero err_no shows a generic failure, and the return skips the
                            // countdown.
                            if (json.getInt("err_no") != 0) {
                                AppUiManager.getInstance().showWarningToast("获取验证码失败");
                                return;
                            }

                            JSONObject result = json.getJSONObject("result");
                            String errorMessage = ClickGuard.getErrorMessage(result);
                            // No error message in "result" means the code was sent, so the field
                            // gets focus and the 60-second countdown begins.
                            if (errorMessage == null) {
                                LoginForm.this.codeInput.editText.requestFocus();
                                LoginForm.this.codeInput.startCountdown();
                            } else {
                                result.getString("err_msg").equals("该手机号已经注册过");
                                AppUiManager.getInstance().showWarningToast(errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUiManager.getInstance().showStatusToast("网络可能不太好");
                    }

                }
            });
        }

        /**
         * Each field is width − 64dp wide and is centred with 32dp on each side. It is passed the
         * form height, but LoginInputField.onMeasure sets its own height to rowHeight, so each row
         * is 60dp and two rows fill the 120dp form.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int fieldWidth = width - ViewUtils.dpToPxRounded(64);
            ViewUtils.measureExactly(this.phoneInput, fieldWidth, height);
            ViewUtils.measureExactly(this.passwordInput, fieldWidth, height);
            ViewUtils.measureExactly(this.codeInput, fieldWidth, height);
            this.setMeasuredDimension(width, height);
        }

        /**
         * Phone always takes row 0 and password row 1. BIND and REGISTER_LOGIN put the code field
         * on row 1 as well, where the hidden password leaves room. SET_PWD moves password up to
         * row 0. LOGIN lays out no code field, and any other mode puts code on row 2.
         */
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = (this.getMeasuredWidth() - this.phoneInput.getMeasuredWidth()) / 2;
            int y = 0;
            ViewUtils.layoutAt(this.phoneInput, x, y);
            y += this.phoneInput.getMeasuredHeight();
            ViewUtils.layoutAt(this.passwordInput, x, y);
            if (this.mode != AccountForm.Mode.BIND && this.mode != AccountForm.Mode.REGISTER_LOGIN) {
                if (this.mode == AccountForm.Mode.SET_PWD) {
                    y -= this.phoneInput.getMeasuredHeight();
                    ViewUtils.layoutAt(this.passwordInput, x, y);
                } else if (this.mode != AccountForm.Mode.LOGIN) {
                    y += this.passwordInput.getMeasuredHeight();
                    ViewUtils.layoutAt(this.codeInput, (this.getMeasuredWidth() - this.codeInput.getMeasuredWidth()) / 2, y);
                }
            } else {
                ViewUtils.layoutAt(this.codeInput, (this.getMeasuredWidth() - this.codeInput.getMeasuredWidth()) / 2, y);
            }

        }
    }

    /**
     * One input row: an icon, a single-line EditText, an optional get-code button, an optional eye
     * toggle and a bottom divider that takes the theme colour while the text is focused.
     */
    public class LoginInputField extends CustomViewGroup {
        private View iconView;
        private Drawable iconDrawable;
        private EditText editText;
        private TextView getCodeButton;
        private View divider;
        private View.OnClickListener getCodeListener;
        private int countdownSeconds;
        /**
         * A blank band at the top of the row. Icon, input and eye are centred in the rowHeight −
         * rowTop space below it, which is 45dp by default.
         */
        private int rowTop;
        private int rowHeight;
        /**
         * Reserved in the EditText width while the get-code button is visible. buttonHeight is
         * used only to centre the button vertically.
         */
        private int buttonWidth;
        private int buttonHeight;
        private ImageView eyeButton;
        boolean eyeToggled;

        public LoginInputField(Context context, int iconResId, String hint) {
            super(context);
            this.rowTop = ViewUtils.dpToPx(15);
            this.rowHeight = ViewUtils.dpToPx(60);
            this.buttonWidth = ViewUtils.dpToPx(76);
            this.buttonHeight = ViewUtils.dpToPx(25);
            this.initViews(context, iconResId, hint);
        }

        private void initViews(Context context, int iconResId, String hint) {
            this.iconView = new View(context);
            this.iconDrawable = this.getResources().getDrawable(iconResId);
            this.iconView.setBackgroundDrawable(this.iconDrawable);
            this.addView(this.iconView);
            this.editText = new EditText(context);
            this.editText.setBackgroundColor(872331783);
            this.editText.setTextSize(15.0F);
            this.editText.setHint(hint);
            this.editText.setBackgroundDrawable(null);
            // Gravity 19 is CENTER_VERTICAL (16) combined with LEFT (3).
            this.editText.setGravity(19);
            this.editText.setSingleLine(true);
            this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        LoginInputField.this.divider.setBackgroundColor(ViewUtils.getColorCompat(R.color.theme));
                    } else {
                        LoginInputField.this.divider.setBackgroundResource(R.drawable.divider);
                    }

                }
            });
            this.addView(this.editText);
            this.getCodeButton = new TextView(context);
            this.getCodeButton.setBackgroundResource(R.drawable.btn_sendcode_2);
            this.getCodeButton.setText("获取验证码");
            this.getCodeButton.setTextSize(15.0F);
            this.getCodeButton.setLayoutParams(new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            this.getCodeButton.setTextColor(-83449);
            this.getCodeButton.setGravity(Gravity.CENTER);
            // After the fast-click check, the tap is forwarded to the listener from
            // setGetCodeClickListener, if one is set.
            this.getCodeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }

                    if (LoginInputField.this.getCodeListener != null) {
                        LoginInputField.this.getCodeListener.onClick(view);
                    }

                }
            });
            this.getCodeButton.setVisibility(View.GONE);
            this.addView(this.getCodeButton);
            this.divider = new View(context);
            this.divider.setBackgroundResource(R.drawable.divider);
            this.addView(this.divider);
            int padding = ViewUtils.dpToPxRounded(16);
            this.eyeButton = new ImageView(this.getContext());
            this.eyeButton.setImageResource(R.drawable.ic_login_eye_open);
            this.eyeButton.setPadding(padding, padding, padding, padding);
            // eyeToggled starts false, so the first tap applies password masking and the second
            // reveals the text again. The flag flips after each tap.
            this.eyeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (LoginInputField.this.eyeToggled) {
                        LoginInputField.this.editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        LoginInputField.this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    LoginInputField.this.eyeToggled = !LoginInputField.this.eyeToggled;
                }
            });
            this.eyeButton.setVisibility(View.GONE);
            this.addView(this.eyeButton);
        }

        public void setDeviderVisible(int visibility) {
            this.divider.setVisibility(visibility);
        }

        public void setHint(String hint) {
            this.editText.setHint(hint);
        }

        public void setInputType(int inputType) {
            this.editText.setInputType(inputType);
        }

        /**
         * Replaces every existing input filter with this single length filter.
         */
        public void setMaxLength(int maxLength) {
            this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        public void setVerificationCodeVisible(int visibility) {
            this.getCodeButton.setVisibility(visibility);
        }

        public void setEyeVisible(int visibility) {
            this.eyeButton.setVisibility(visibility);
        }

        public void setGetCodeClickListener(OnClickListener listener) {
            this.getCodeListener = listener;
        }

        /**
         * Disables and greys the button, then starts the once-a-second chain in updateCountdown.
         */
        public void startCountdown() {
            this.countdownSeconds = 60;
            this.getCodeButton.setClickable(false);
            this.getCodeButton.setText("获取验证码(60s)");
            this.getCodeButton.setTextColor(Color.parseColor("#a6a6a6"));
            this.getCodeButton.setBackgroundResource(R.drawable.btn_sendcode);
            this.updateCountdown();
        }

        /**
         * Never returns null; an empty field gives "".
         */
        public String getText() {
            return TextUtils.isEmpty(this.editText.getText()) ? "" : this.editText.getText().toString();
        }

        /**
         * Each tick waits 1000 ms, decrements, relabels and calls this method again. Example: 60
         * shows "(59s)" after one second. When the count reaches 0, the "(0s)" label is replaced
         * at once by the restored "获取验证码", and the button becomes clickable again.
         */
        public void updateCountdown() {
            if (this.countdownSeconds <= 0) {
                this.getCodeButton.setClickable(true);
                this.getCodeButton.setText("获取验证码");
                this.getCodeButton.setTextColor(-83449);
                this.getCodeButton.setBackgroundResource(R.drawable.btn_sendcode_2);
            } else {
                this.postDelayed(new Runnable() {
                    public void run() {
                        LoginInputField.this.countdownSeconds--;
                        LoginInputField.this.getCodeButton.setText("获取验证码(" + LoginInputField.this.countdownSeconds + "s)");
                        LoginInputField.this.updateCountdown();
                    }
                }, 1000L);
            }

        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int inputHeight = this.rowHeight - this.rowTop;
            ViewUtils.measureExactly(this.iconView, this.iconDrawable.getIntrinsicWidth(), this.iconDrawable.getIntrinsicHeight());
            int margin = ViewUtils.dpToPxRounded(16);
            // Visibility 8 is GONE and 4 is INVISIBLE. Example at 3 px per dp with a 60 px icon
            // and width 1000: the visible button gives 1000 − 60 − 192 − 228 = 520 px, and without
            // it 1000 − 60 − 144 = 796 px.
            if (this.getCodeButton.getVisibility() != 8 && this.getCodeButton.getVisibility() != 4) {
                ViewUtils.measureExactly(this.editText, width - this.iconDrawable.getIntrinsicWidth() - margin * 4 - this.buttonWidth, inputHeight);
            } else {
                ViewUtils.measureExactly(this.editText, width - this.iconDrawable.getIntrinsicWidth() - margin * 3, inputHeight);
            }

            // Both specs are 0, meaning UNSPECIFIED, so the button measures to its own text and
            // background size.
            this.getCodeButton.measure(0, 0);
            ViewUtils.measureExactly(this.eyeButton, ViewUtils.dpToPx(24), ViewUtils.dpToPx(24));
            ViewUtils.measureExactly(this.divider, width - margin * 2, ViewUtils.dpToPx(1));
            this.setMeasuredDimension(width, this.rowHeight);
        }

        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int margin = ViewUtils.dpToPxRounded(16);
            int iconTop = this.rowTop + (this.rowHeight - this.rowTop - this.iconView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(this.iconView, margin, iconTop);
            int inputLeft = margin + (this.iconView.getMeasuredWidth() + ViewUtils.dpToPxRounded(16));
            int inputTop = this.rowTop;
            ViewUtils.layoutAt(this.editText, inputLeft, inputTop);
            int rightMargin = ViewUtils.dpToPxRounded(16);
            int buttonLeft = this.getMeasuredWidth() - this.getCodeButton.getMeasuredWidth() - rightMargin;
            // Example with the default sizes in dp: (60 − 25 − 15) / 2 + 16 = 26, so the 25dp
            // button spans 26 to 51dp within the 60dp row.
            int buttonTop = (this.getMeasuredHeight() - this.buttonHeight - this.rowTop) / 2 + ViewUtils.dpToPxRounded(16);
            ViewUtils.layoutAt(this.getCodeButton, buttonLeft, buttonTop);
            ViewUtils.layoutAt(this.eyeButton, this.getMeasuredWidth() - rightMargin - this.eyeButton.getMeasuredWidth(), this.rowTop + (this.getMeasuredHeight() - this.rowTop - this.eyeButton.getMeasuredHeight()) / 2);
            // The divider sits on the bottom edge, starting 16dp in and measured at width − 32dp,
            // so it is inset equally on both sides.
            int dividerTop = this.getMeasuredHeight() - this.divider.getMeasuredHeight();
            ViewUtils.layoutAt(this.divider, 0 + rightMargin, dividerTop);
        }

        public void setText(String text) {
            this.editText.setText(text);
        }
    }
}
