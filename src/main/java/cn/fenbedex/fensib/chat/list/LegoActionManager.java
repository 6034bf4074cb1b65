/*
 * Sends like, favorite and report requests for an item identified by a lego id, on behalf of the
 * user id from UserManager. One lazily created instance is shared through getInstance, and it
 * keeps no per-call state. Adding a like or favorite and reporting send JSON bodies by POST, while
 * removing a like or favorite uses GET with the ids in the query string. Each response is parsed
 * for err_no, and the caller hears back only through the callback passed in.
 */
package cn.fenbedex.fensib.chat.list;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.corelib.core.utils.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.StringUtils;
import unnamed.UserManager;

public class LegoActionManager {
    /**
     * Called only when the report succeeds with err_no 0; there is no failure callback.
     */
    public interface ReportCallback {
        void onDone();
    }

    private static String likeUrl = "https://chatbot.api.appsite.example/like_center/user/like/post";
    private static String unlikeUrl = "https://chatbot.api.appsite.example/like_center/user/like/del";
    private static String favoriteUrl = "https://chatbot.api.appsite.example/like_center/user/favorite/post";
    private static String unfavoriteUrl = "https://chatbot.api.appsite.example/like_center/user/favorite/del";
    private static String reportUrl = "https://chatbot.api.appsite.example/group/lego/report";
    private static String complainUrl = "https://chatbot.api.appsite.example/stats/session/complain/post";
    private static LegoActionManager instance;

    private LegoActionManager() {

    }

    /**
     * Creates the instance on the first call; the second null check inside the lock keeps two
     * threads that both pass the first check from each creating one.
     */
    public static LegoActionManager getInstance() {
        if (instance == null) {
            synchronized (LegoActionManager.class) {
                if (instance == null) {
                    instance = new LegoActionManager();
                }
            }
        }
        return instance;
    }

    /**
     * like is the current state: false sends a like and true removes it. A successful like passes
     * the bean delta and new total from result.beans, or 0, 0 when beans is absent. Network
     * errors, a null body, a non-zero err_no or unparsable JSON end without calling back.
     */
    public void toggleLike(long legoId, boolean like, final PairResultCallback callback) {
        if (!like){
            String url = likeUrl;
            JSONObject obj = new JSONObject();
            try {
                int uid = UserManager.getInstance().getUserId();
                obj.put("uid", uid);
                obj.put("lego_id", legoId);
                // The sign is the hash of uid, the literal _ws_ and the lego id; for example, uid
                // 12 and id 34 hash the string 12_ws_34.
                String sign = HashUtils.hash(uid + "_ws_" + legoId);
                obj.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClient.post(url, obj.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String str) {
                    if(e != null || str == null)
                        return;
                    try {
                        JSONObject res = new JSONObject(str);
                        int errNo = res.optInt("err_no");
                        if (errNo != 0)
                            return;
                        JSONObject result = res.optJSONObject("result");
                        JSONObject points = result.optJSONObject("points");
                        JSONObject beans = result.optJSONObject("beans");
                        if (callback != null) {
                            if (beans != null)
                                callback.onResult(beans.optInt("total_bean_delta"), beans.optInt("total_bean"));
                            else
                                callback.onResult(0,0);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }else{
            // Removal puts the ids in the query, for example ?uid=12&lego_id=34.
            HttpClient.get(unlikeUrl + "?uid=" + UserManager.getInstance().getUserId() + "&lego_id=" + legoId, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String str) {
                    if(e != null || str == null)
                        return;
                    try {
                        JSONObject res = new JSONObject(str);
                        int errNo = res.optInt("err_no");
                        if (errNo != 0)
                            return;
                        // Calls back with 0, 0 only when the result object converts to a non-empty
                        // string; otherwise the removal gives no answer.
                        if(StringUtils.isNotEmpty(ClickGuard.toJsonString(res.optJSONObject("result"))))
                        {
                            if(callback != null)
                                callback.onResult(0,0);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * like again means the current state. callback is called on every path handled here and must
     * be non-null: null signals a failed request, a non-zero err_no or a parse error, and true
     * signals err_no 0.
     */
    public void toggleFavorite(long legoId, boolean like, final ValueResultCallback callback) {
        String url = "";
        JSONObject obj = new JSONObject();
        if (!like){
            url = favoriteUrl;
            try {
                obj.put("uid", UserManager.getInstance().getUserId());
                obj.put("lego_id", legoId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClient.post(url, obj.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String str) {
                    if(e != null || str == null)
                    {
                        callback.onResult(null);
                        return;
                    }
                    try {
                        JSONObject res = new JSONObject(str);
                        int errNo = res.optInt("err_no");
                        if (errNo != 0){
                            callback.onResult(null);
                            return;
                        }
                        JSONObject result = res.optJSONObject("result");
                        JSONObject error = result.optJSONObject("error");
                        int err_code = error.optInt("err_code");
                        // A non-zero err_code in result.error only shows err_msg as a warning
                        // toast when it is non-empty; the callback still receives true afterwards.
                        if(err_code != 0){
                            String msg = error.optString("err_msg");
                            if(!ClickGuard.isEmpty(msg))
                                AppUiManager.getInstance().showWarningToast(error.optString("err_msg"));
                        }
                        callback.onResult(true);
                    } catch (JSONException e2) {
                        callback.onResult(null);
                        e2.printStackTrace();
                    }
                }
            });
        } else {
            HttpClient.get(unfavoriteUrl + "?uid=" + UserManager.getInstance().getUserId() + "&lego_id=" + legoId, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String str) {
                    if (e != null || str == null) {
                        callback.onResult(null);
                        return;
                    }
                    try {
                        JSONObject res = new JSONObject(str);
                        int errNo = res.optInt("err_no");
                        if (errNo != 0){
                            callback.onResult(null);
                            return;
                        }
                        res.optJSONObject("result");
                        callback.onResult(true);
                    } catch (JSONException e1) {
                        callback.onResult(null);
                        e1.printStackTrace();
                    }

                }
            });
        }
    }
    /**
     * The callback runs only when err_no is 0; failed requests and errors end silently. A JSON
     * error while building the body is ignored, and whatever fields were already put are sent.
     */
    public void report(long legoId, final ReportCallback callback){
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", UserManager.getInstance().getUserId());
            obj.put("lego_id", legoId);
        } catch (JSONException e) {
        }
        HttpClient.post(reportUrl, obj.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String str) {
                if(e != null || str == null)
                    return;
                try {
                    JSONObject res = new JSONObject(str);
                    int errNo = res.optInt("err_no");
                    if (errNo != 0)
                        return;

                    callback.onDone();

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    public void release() {

    }
}
