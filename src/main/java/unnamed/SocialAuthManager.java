package unnamed;

import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.WaApplication;

/**
 * The third-party authorization in progress: which platform ("qq" or "wechat"), the QQ SDK
 * instance and the listener its login answers. The host activity routes its activity results here.
 */
public class SocialAuthManager {

    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static SocialAuthManager instance;

    private String platform = "";
    private IUiListener uiListener;
    private Tencent tencent;
    private final SsoResult ssoResult = new SsoResult();

    public static synchronized SocialAuthManager getInstance() {
        if (instance == null) {
            instance = new SocialAuthManager();
        }
        return instance;
    }

    public String getPlatform() {
        return platform;
    }

    public IUiListener getUiListener() {
        return uiListener;
    }

    public Tencent getQqApi() {
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, WaApplication.appContext);
        }
        return tencent;
    }

    /** Receives the sign-on screen's activity result. */
    public SsoResult getTencent() {
        return ssoResult;
    }

    void start(String platform, IUiListener listener) {
        this.platform = platform;
        this.uiListener = listener;
    }

    public void release() {
        platform = "";
        uiListener = null;
    }

    /** The end of a sign-on screen: its answer has been delivered, so the authorization is over. */
    public class SsoResult {
        public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
            if (!platform.isEmpty()) {
                Logger.debug("SocialAuth", platform + " authorization finished, result " + resultCode);
                release();
            }
        }
    }
}
