package cn.fenbedex.fensib.framework.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebpageEventBridge {

    private int mode = -1;

    /**
     * Keyed by func; registering the same name again replaces the earlier handler.
     */
    private Map<String, MessageHandler> handlers = new HashMap<>();

    /**
     * Volatile because setPageUrl and the bridge thread that runs onWebpageEvent can be on
     * different threads.
     */
    private volatile String pageUrl;

    /**
     * Returns this so registrations can be chained.
     */
    public WebpageEventBridge registerHandler(String name, MessageHandler handler) {
        handlers.put(name, handler);
        return this;
    }

    /** The address of the page shown; its owner's web view client sets it as each page starts. */
    public WebpageEventBridge setPageUrl(String url) {
        pageUrl = url;
        return this;
    }

    @JavascriptInterface
    public void onWebpageEvent(String msg) {
        Logger.info("CW", msg);

        final JsMessage jsMessage = JsMessage.parse(msg);
        if (jsMessage == null || jsMessage.func == null || handlers == null ||
                !isAllowed(jsMessage.func)) {
            return;
        }

        MessageHandler handler = handlers.get(jsMessage.func);
        if (handler != null) {
            handler.onMessage(jsMessage);
        }
    }

    public boolean handleUrl(String url) {
        if (url != null && url.startsWith("gtscheme://")) {
            onWebpageEvent(url.substring(
                    url.indexOf("gtscheme://") + "gtscheme://".length()));
            return true;
        }
        return false;
    }

    /**
     * Returns false when the URL carries no usable message, so the caller can treat it as an
     * ordinary link.
     */
    boolean dispatchRabbithole(String url) {
        String msg = extractRabbithole(url);
        if (msg == null) {
            return false;
        }

        onWebpageEvent(msg);
        return true;
    }

    /**
     * Takes the value after gt_rabbithole= up to the next & and URL-decodes it; for
     * ...?a=1&gt_rabbithole=%7B%22func%22%3A%22x%22%7D&b=2 it yields {"func":"x"}. Returns null
     * when the parameter is missing or empty.
     */
    private String extractRabbithole(String url) {
        if (url == null) {
            return null;
        }

        int idx = url.indexOf("gt_rabbithole=");
        if (idx < 0) {
            return null;
        }

        String msg = url.substring(idx + "gt_rabbithole=".length());
        int end = msg.indexOf('&');
        if (end >= 0) {
            msg = msg.substring(0, end);
        }
        msg = Uri.decode(msg);
        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        return msg;
    }

    /**
     * 通过 loadUrl 调用页面的 callbackFromNative 回传结果
     *
     * @param webView 目标ExtendedWebView
     * @param message 回传的消息
     */
    public void sendCallbackToWeb(final ExtendedWebView webView, final JsMessage message) {
        if (webView == null) {
            return;
        }

        // The JSON is inlined as an object literal, so the page runs for example
        // callbackFromNative({"func":"x","__msg_callback_id":"7",...}).
        final String js = "javascript:callbackFromNative(" + message.toJsonString() + ");";
        Logger.info("CW", js);

        webView.runAction(new ActionCallback() {
            @Override
            public void onAction() {
                Logger.info("bridge", js);
                webView.loadUrl(js);
            }
        });
    }

    /**
     * The function name is not consulted: every function is admitted while the page host ends in
     * .example and none otherwise, including before any page URL is set.
     */
    private boolean isAllowed(String function) {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        return host != null && host.endsWith(".example");
    }

    public interface MessageHandler {
        void onMessage(JsMessage jsMessage);
    }

    /**
     * One request from the page: func, params, msgType and callbackId come in, and resultCode and
     * resultValue go back out through toJsonString.
     */
    public static class JsMessage {

        public String resultCode;
        public JSONObject resultValue = new JSONObject();// 默认是空的
        public String func;
        public String params;
        String msgType;
        String callbackId;

        public JsMessage(String func, String params, String msgType, String callbackId) {
            this.func = func;
            this.params = params;
            this.msgType = msgType;
            this.callbackId = callbackId;
        }

        /**
         * All four keys are required; a missing key or invalid JSON yields null.
         */
        public static JsMessage parse(String msgStr) {
            if (msgStr == null) {
                return null;
            }

            try {
                JSONObject obj = new JSONObject(msgStr);
                String func = obj.getString("func");
                String params = obj.getString("params");
                String msgType = obj.getString("__msg_type");
                String callbackId = obj.getString("__msg_callback_id");

                return new JsMessage(func, params, msgType, callbackId);
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Echoes func and the callback id so the page can match the reply to its request, while
         * params and msgType are left out; a null resultCode leaves result_code out, since put
         * with null removes the key.
         */
        public String toJsonString() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("func", func);
                obj.put("__msg_callback_id", callbackId);
                obj.put("result_code", resultCode);
                obj.put("result_value", resultValue);
                return obj.toString();
            } catch (JSONException e) {
                Logger.error(e);
                return "";
            }
        }

        @Override
        public String toString() {
            return "Func:" + func + ", Params:" + params + ", MsgType:" + msgType;
        }
    }
}
