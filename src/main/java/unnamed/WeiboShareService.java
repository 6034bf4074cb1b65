/*
 * Posts a JSON body with the user's uid, the lego id and the Weibo name from the debug settings to
 * the share endpoint, then shows a success toast or a warning toast. The singleton holds no state
 * of its own.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppUiManager;

/** Recommends a post to Weibo under the Weibo name set in the debug settings. */
public class WeiboShareService {

    private static WeiboShareService instance;

    public static synchronized WeiboShareService getInstance() {
        if (instance == null) {
            instance = new WeiboShareService();
        }
        return instance;
    }

    public void shareItem(long legoId) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", UserManager.getInstance().getUserId());
            body.put("lego_id", legoId);
            body.put("weibo_name", DebugSettings.getInstance().getDebugWeiboName());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        HttpClient.post("https://api.app.example/share/shared_weibo/post", body.toString(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String result) {
                // errNoOf takes both the request exception and the reply text; any result but 0,
                // including a failed request, shows the warning.
                if (UserManager.errNoOf(e, result) == 0) {
                    AppUiManager.getInstance().showSuccessToast("已推荐到微博");
                } else {
                    AppUiManager.getInstance().showWarningToast("推荐失败");
                }
            }
        });
    }
}
