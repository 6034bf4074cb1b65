/*
 * Stacks a full-size LoginView over a bar of QQ and WeChat login buttons, and runs the third-party
 * sign-in from those buttons. The bar is created hidden and is placed below the login view, at
 * least 50dp under its bottom. Each button runs the same chain. First comes platform
 * authorization, then the returned profile fields are copied into the UserManager profile, then
 * that profile is posted through thirdPartyLogin. Last, onLoginResult clears the progress overlay
 * and either stores the login and goes back or shows a warning. Completing the LoginView instead
 * hides the whole layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ui.BaseViewGroup;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;

import cn.fenbedex.fensib.activity.LoginView;
import cn.fenbedex.fensib.R;
public class LoginLayout extends ViewGroup {

    private LoginView loginView;
    private ThirdPartyLoginBar thirdPartyLogin;

    public LoginLayout(Context context) {
        super(context);
        thirdPartyLogin = new ThirdPartyLoginBar(context);
        // Created GONE and this class never sets it visible, although onMeasure and onLayout still
        // size and place it.
        thirdPartyLogin.setVisibility(GONE);
        // Added before loginView, so loginView is drawn over it wherever the two overlap.
        addView(thirdPartyLogin);

        setBackgroundColor(Color.WHITE);
        loginView = new LoginView(context);
        loginView.setOnLoginCallback(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                // Any completion, with or without an exception, hides the whole layout, the bar
                // included.
                setVisibility(GONE);
            }
        });
        addView(loginView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(loginView, width, height);
        // The bar gets the full height too, but its own onMeasure ignores the height spec and sets
        // a height of its own.
        ViewUtils.measureExactly(thirdPartyLogin, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(loginView, 0, 0);
        // The bar aims to start 145dp above the bottom but keeps at least 50dp below loginView.
        // For example, at 3px per dp in a 2000px container, y = 2000 - 435 = 1565. If loginView
        // ends at 1540, the gap of 25 is under 150, so y becomes 1540 + 150 = 1690.
        int y = getMeasuredHeight() - ViewUtils.dpToPx(145);
        if (y - loginView.getBottom() < ViewUtils.dpToPx(50))
        {
            y = loginView.getBottom() + ViewUtils.dpToPx(50);
        }
        ViewUtils.layoutAt(thirdPartyLogin, 0, y);
    }

    /**
     * A row of two icon buttons with labels, under a caption that a horizontal divider runs
     * through. It holds both click handlers and the server-result handling they share.
     */
    private class ThirdPartyLoginBar extends BaseViewGroup {
        private TextView otherLoginLabel;
        private ImageView qqButton;
        private ImageView wechatButton;
        private View divider;
        private TextView qqLabel;
        private TextView wechatLabel;

        private int titleHeight;    // 标题高度
        private int buttonSize;
        private int buttonGap;
        private int bottomPadding;
        /**
         * Height of the text under each icon. It equals titleHeight in dp, which lets the second
         * titleHeight term in onMeasure cover the labels.
         */
        private int labelHeight;

        public ThirdPartyLoginBar(Context context) {
            super(context);
            titleHeight = UiUtils.dpToPx(context, 17);
            buttonSize = UiUtils.dpToPx(context, 50);
            buttonGap = UiUtils.dpToPx(context, 24);
            bottomPadding = ViewUtils.dpToPx(20);
            labelHeight = ViewUtils.dpToPx(17);

            divider = new View(context);
            divider.setBackgroundColor(0xFFE5E5E5);
            addView(divider);

            otherLoginLabel = new TextView(context);
            otherLoginLabel.setText("其他登录方式");
            otherLoginLabel.setTextSize(12);
            otherLoginLabel.setTextColor(ViewUtils.getColorCompat(R.color.lightGray));
            // The white background hides the divider behind the caption, and the 16dp side padding
            // extends that white gap on both sides of the text.
            otherLoginLabel.setBackgroundColor(Color.WHITE);
            otherLoginLabel.setPadding(ViewUtils.dpToPx(16), 0, ViewUtils.dpToPx(16), 0);
            otherLoginLabel.setGravity(Gravity.CENTER);
            // Added after the divider so it draws on top of it.
            addView(otherLoginLabel);

            qqButton = new ImageView(context);
            qqButton.setScaleType(ImageView.ScaleType.CENTER);
            qqButton.setImageResource(R.drawable.ic_tencent_qq_login);
            qqButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Step one is QQ authorization. An error is only logged, and a cancel does
                    // nothing.
                    ThirdPartyAuth.getInstance().login(new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            Analytics.getInstance().trackEvent(getContext(), "login_qq_img");
                            // The token must be saved before getUserInfo runs, because its handler
                            // reads the openId back from the saved token.
                            ThirdPartyAuth.getInstance().saveQqToken(response);
                            // 获取用户的个人信息
                            ThirdPartyAuth.getInstance().getUserInfo(new IUiListener() {
                                @Override
                                public void onComplete(Object response) {
                                    try {
                                        // Marks the shared profile as a QQ login before the fields
                                        // are filled and the profile is serialized.
                                        UserManager.getInstance().getProfile().setPlatform("qq");
                                        JSONObject json = (JSONObject) response;
                                        // The progress bar shown here is removed by clearOverlays
                                        // at the start of onLoginResult.
                                        AppUiManager.getInstance().showProgressBar();

                                        UserInfo.QqInfo info = UserManager.getInstance().getProfile().getQqInfo();
                                        info.nickName = json.getString("nickname");
                                        info.openId = ThirdPartyAuth.getInstance().getQqToken().getOpenId();
                                        info.gender = json.getString("gender");
                                        // The level arrives as a JSON string and is converted with
                                        // Integer.parseInt.
                                        info.level = Integer.parseInt(json.getString("level"));
                                        info.figureUrlQq = json.getString("figureurl_qq_2");
                                        info.figureUrl = json.getString("figureurl_2");

                                        // Sends the whole profile as JSON. For both platforms the
                                        // reply goes to onLoginResult.
                                        UserManager.getInstance().thirdPartyLogin(UserManager.getInstance().getProfile().toJson(), new HttpClient.HttpCallback() {
                                            @Override
                                            public void done(Exception e, String response) {
                                                onLoginResult(e, response);
                                            }
                                        });

                                    } catch (JSONException e) {
                                        // A missing or mistyped field lands here and is only
                                        // printed, and the login request is not sent.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(UiError uiError) {
                                    // Logs the error code, detail and message together before the
                                    // warning toast.
                                    Logger.log("dev", "errorCode=" + uiError.errorCode + "errorDetail="
                                            + uiError.errorDetail + ";errorMsg=" + uiError.errorMessage);
                                    AppUiManager.getInstance().showWarningToast("QQ登录失败");
                                }

                                @Override
                                public void onCancel() {
                                    Logger.log("dev", "QQ授权取消");
                                    AppUiManager.getInstance().showStatusToast("QQ登录取消");
                                }
                            });
                        }

                        @Override
                        public void onError(UiError uiError) {
                            // Authorization errors are only logged, so the user sees no toast.
                            Logger.log("dev", uiError.errorMessage);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
            addView(qqButton);

            wechatButton = new ImageView(context);
            wechatButton.setScaleType(ImageView.ScaleType.CENTER);
            wechatButton.setImageResource(R.drawable.ic_wechat_login);
            wechatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WeChat authorization returns the user profile JSON directly, so unlike the
                    // QQ path there is no second request before the profile is filled.
                    ThirdPartyAuth.getInstance().login(new ThirdPartyAuth.WechatListener() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            Analytics.getInstance().trackEvent(getContext(), "login_wechat_img");
                            Logger.log("dev", "微信授权成功" + json.toString());
                            try {
                                UserManager.getInstance().getProfile().setPlatform("wechat");
                                AppUiManager.getInstance().showProgressBar();

                                UserInfo.WechatInfo info = UserManager.getInstance().getProfile().getWechatInfo();
                                info.nickName = json.getString("nickname");
                                // Here openId comes from the profile JSON itself rather than from
                                // a saved token.
                                info.openId = json.getString("openid");
                                // sex is read as an int, while QQ's gender is read as a string.
                                info.sex = json.getInt("sex");
                                info.province = json.getString("province");
                                info.city = json.getString("city");
                                info.country = json.getString("country");
                                info.headImgUrl = json.getString("headimgurl");
                                info.unionId = json.getString("unionid");

                                UserManager.getInstance().thirdPartyLogin(UserManager.getInstance().getProfile().toJson(), new HttpClient.HttpCallback() {
                                    @Override
                                    public void done(Exception e, String response) {
                                        // Same result handling as the QQ path.
                                        onLoginResult(e, response);
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            Logger.log("dev", "微信授权失败=" + error);
                            AppUiManager.getInstance().showWarningToast("微信登录失败");
                        }
                    });
                }
            });
            addView(wechatButton);

            qqLabel = new TextView(context);
            qqLabel.setText("QQ登录");
            qqLabel.setTextSize(12);
            qqLabel.setTextColor(0xFFA9A9A9);
            qqLabel.setGravity(Gravity.CENTER);
            addView(qqLabel);

            wechatLabel = new TextView(context);
            wechatLabel.setText("微信登录");
            wechatLabel.setTextSize(12);
            wechatLabel.setTextColor(0xFFA9A9A9);
            wechatLabel.setGravity(Gravity.CENTER);
            addView(wechatLabel);
            setWillNotDraw(false);
        }

        /**
         * Runs when thirdPartyLogin reports back, for either platform.
         */
        private void onLoginResult(Exception e, String response) {
            // Runs first, so the progress bar goes away on every outcome.
            AppUiManager.getInstance().clearOverlays();
            // Success needs no exception, a non-empty body and err_no 0. Every other case,
            // including a parse failure, shows the same warning toast.
            if (e == null && !TextUtils.isEmpty(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("err_no") == 0) {
                        // From here on, json is the nested result object, and that is what
                        // onLoginSuccess receives.
                        json = json.getJSONObject("result");
                        // release runs before onLoginSuccess, so the manager is released first and
                        // only then given the new login result.
                        UserManager.getInstance().release();
                        UserManager.getInstance().onLoginSuccess(json);
                        json.has("phone");
                        // Leaves the login screen after a successful login.
                        AppUiManager.getInstance().handleBack();
                    } else {
                        AppUiManager.getInstance().showWarningToast("数据异常");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    AppUiManager.getInstance().showWarningToast("数据异常");
                }
            } else {
                AppUiManager.getInstance().showWarningToast("数据异常");
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // A spec of 0 is UNSPECIFIED with size 0, so this first pass yields the caption's
            // natural width. The exact pass below keeps that width and forces the height to
            // titleHeight.
            otherLoginLabel.measure(0, 0);
            ViewUtils.measureExactly(otherLoginLabel, otherLoginLabel.getMeasuredWidth(), titleHeight);
            // The divider spans the width less 184dp and is 1dp tall.
            ViewUtils.measureExactly(divider, width - ViewUtils.dpToPx(184), ViewUtils.dpToPx(1));
            ViewUtils.measureExactly(qqButton, buttonSize, buttonSize);
            ViewUtils.measureExactly(wechatButton, buttonSize, buttonSize);
            ViewUtils.measureExactly(qqLabel, buttonSize, labelHeight);
            ViewUtils.measureExactly(wechatLabel, buttonSize, labelHeight);
            // Caption, gap, buttons, and a second titleHeight that matches the 17dp labels.
            setMeasuredDimension(width, titleHeight + buttonSize + bottomPadding + titleHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(otherLoginLabel, (getMeasuredWidth() - otherLoginLabel.getMeasuredWidth()) / 2, 0);
            // Placed at half the caption's height, so the line passes through the caption's
            // vertical middle.
            ViewUtils.layoutAt(divider, (getMeasuredWidth() - divider.getMeasuredWidth()) / 2, otherLoginLabel.getMeasuredHeight() / 2);
            // Centers both buttons plus the gap between them. For example, width 1080px,
            // buttonSize 150px and buttonGap 72px give startX = (1080 - 372) / 2 = 354, and the
            // WeChat button goes at 354 + 222 = 576.
            int startX = (getMeasuredWidth() - (buttonSize * 2 + buttonGap)) / 2;
            int startY = 0;
            startX += 0;
            // Buttons start below the caption, with bottomPadding as the gap.
            startY += titleHeight + bottomPadding;
            ViewUtils.layoutAt(qqButton, startX, startY);
            // Each label sits directly under its button, at the same x.
            ViewUtils.layoutAt(qqLabel, startX, startY + qqButton.getMeasuredHeight());
            startX += buttonSize + buttonGap;
            ViewUtils.layoutAt(wechatButton, startX, startY);
            ViewUtils.layoutAt(wechatLabel, startX, startY + wechatButton.getMeasuredHeight());
        }

    }
}
