/*
 * Runs the QQ and WeChat sign-in flows from one shared instance. The QQ path is login, then
 * saveQqToken with the token answer, then getUserInfo, which reads the stored openid and token;
 * qqToken is the state these calls share. The WeChat path registers a one-shot callback on
 * WXEntryActivity and sends an authorisation request. On an OK answer it exchanges the returned
 * code for an access token, then for the profile, through two chained HTTP requests. Results reach
 * the caller only through the listeners.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.wxapi.WXEntryActivity;

/**
 * Sign-in with QQ (Tencent SDK) and WeChat (OpenSDK). QQ answers through an IUiListener; WeChat's
 * code comes back to WXEntryActivity and is exchanged for the user's WeChat profile.
 */
public class ThirdPartyAuth {

    /**
     * The same app id creates and registers the WeChat API and is sent with the secret in the code
     * exchange, so these uses must agree.
     */
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public interface WechatListener {
        /** The WeChat profile: openid, unionid, nickname, sex, province, city, country, headimgurl. */
        void onSuccess(JSONObject userInfo);

        void onFailure(String error);
    }

    private static ThirdPartyAuth instance;

    /**
     * Created on the first call; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ThirdPartyAuth getInstance() {
        if (instance == null) {
            instance = new ThirdPartyAuth();
        }
        return instance;
    }

    // ---- QQ ----

    /** The openid and access token of the last QQ login. */
    public static class QqToken {
        private final String openId;
        private final String accessToken;

        QqToken(String openId, String accessToken) {
            this.openId = openId;
            this.accessToken = accessToken;
        }

        public String getOpenId() {
            return openId;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    /**
     * Holds empty strings until a QQ answer is saved, so calling getUserInfo before saveQqToken
     * sends an empty token and openid.
     */
    private QqToken qqToken = new QqToken("", "");

    /** Starts the QQ login; the listener gets the token answer (openid, access_token, expires_in). */
    public void login(IUiListener listener) {
        Context context = AppUiManager.getInstance().getContext();
        // The QQ SDK login needs an Activity; without one the listener gets onCancel at once and
        // no login starts.
        if (!(context instanceof Activity)) {
            listener.onCancel();
            return;
        }
        SocialAuthManager.getInstance().start("qq", listener);
        SocialAuthManager.getInstance().getQqApi().login((Activity) context, "all", listener);
    }

    /** Keeps the openid and access token of a QQ login answer for getUserInfo. */
    public void saveQqToken(Object response) {
        // An answer of any other type leaves the previous token in place; keys missing from the
        // answer become empty strings through optString.
        if (response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            qqToken = new QqToken(json.optString("openid"), json.optString("access_token"));
        }
    }

    public QqToken getQqToken() {
        return qqToken;
    }

    /** The QQ profile (nickname, gender, level, figureurl_qq_2, figureurl_2) from QQ's open API. */
    public void getUserInfo(final IUiListener listener) {
        HttpClient.get("https://graph.qq.com/user/get_user_info?oauth_consumer_key=" + SocialAuthManager.QQ_APP_ID
                + "&access_token=" + qqToken.getAccessToken() + "&openid=" + qqToken.getOpenId(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String result) {
                JSONObject user = toJson(result);
                // A transport error, or a body that is not a JSON object, becomes code -1, with
                // the exception message or the raw body as detail.
                if (e != null || user == null) {
                    listener.onError(new UiError(-1, "网络错误", e == null ? String.valueOf(result) : String.valueOf(e.getMessage())));
                } else if (user.optInt("ret", -1) != 0) {
                    listener.onError(new UiError(user.optInt("ret", -1), user.optString("msg"), result));
                } else {
                    listener.onComplete(user);
                }
            }
        });
    }

    // ---- WeChat ----

    public void login(final WechatListener listener) {
        // Built on each login from the application context; if WeChat is not installed, the
        // listener fails and nothing is registered.
        final IWXAPI api = WXAPIFactory.createWXAPI(WaApplication.appContext, WECHAT_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            listener.onFailure("未安装微信");
            return;
        }
        api.registerApp(WECHAT_APP_ID);
        SocialAuthManager.getInstance().start("wechat", null);
        // The callback is registered before sendReq, so the answer from WXEntryActivity cannot
        // arrive while no callback is in place.
        WXEntryActivity.addCallback(new ValueResultCallback<BaseResp>() {
            @Override
            public void onResult(BaseResp resp) {
                // Other WeChat answers are skipped and the callback stays registered; only an
                // authorisation answer removes it, so it acts once.
                if (!(resp instanceof SendAuth.Resp)) {
                    return;
                }
                WXEntryActivity.removeCallback(this);
                SendAuth.Resp auth = (SendAuth.Resp) resp;
                // Any code other than ERR_OK, such as a cancel or a denial, fails with the numeric
                // code in the message.
                if (auth.errCode != BaseResp.ErrCode.ERR_OK) {
                    listener.onFailure("errCode=" + auth.errCode);
                    return;
                }
                fetchWechatUser(auth.code, listener);
            }
        });
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login_" + System.currentTimeMillis();
        api.sendReq(req);
    }

    /**
     * Exchanges the authorisation code for an access token and openid, then asks for the profile
     * with them. A failure at either step ends in onFailure, with the exception message or the raw
     * body.
     */
    private void fetchWechatUser(String code, final WechatListener listener) {
        HttpClient.get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WECHAT_APP_ID
                + "&secret=" + WECHAT_APP_SECRET + "&code=" + code + "&grant_type=authorization_code", new HttpClient.Callback() {
            @Override
            public void done(Exception e, String result) {
                JSONObject token = toJson(result);
                // An answer without access_token, such as an error object, counts as a failure
                // even when it parsed.
                if (e != null || token == null || token.optString("access_token").isEmpty()) {
                    listener.onFailure(e != null ? String.valueOf(e.getMessage()) : String.valueOf(result));
                    return;
                }
                HttpClient.get("https://api.weixin.qq.com/sns/userinfo?access_token=" + token.optString("access_token")
                        + "&openid=" + token.optString("openid"), new HttpClient.Callback() {
                    @Override
                    public void done(Exception e2, String info) {
                        JSONObject user = toJson(info);
                        // The profile endpoint reports errors as an object with errcode, so the
                        // presence of that key means failure.
                        if (e2 != null || user == null || user.has("errcode")) {
                            listener.onFailure(e2 != null ? String.valueOf(e2.getMessage()) : String.valueOf(info));
                        } else {
                            Logger.debug("ThirdPartyAuth", "wechat user " + user.optString("openid"));
                            listener.onSuccess(user);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null for null text or for anything org.json cannot parse as an object, such as an
     * empty body or an array. Callers then test one value for every kind of bad answer.
     */
    private static JSONObject toJson(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
