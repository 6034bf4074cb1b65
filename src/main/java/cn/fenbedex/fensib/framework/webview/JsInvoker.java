package cn.fenbedex.fensib.framework.webview;

import android.webkit.WebView;

/**
 * Runs script in a page: evaluate hands one script to the page's JavaScript, injectJsContent adds
 * a script file's text (optionally wrapped in its own function scope).
 */
public class JsInvoker {

    public static void injectJsContent(ExtendedWebView webView, String js, boolean isolated) {
        if (webView == null || js == null || js.isEmpty()) {
            return;
        }
        Companion.evaluate(webView, js, isolated);
    }

    public static class Companion {
        public static void evaluate(WebView webView, String js, boolean isolated) {
            evaluate(webView, isolated ? "(function(){" + js + "\n})();" : js);
        }

        public static void evaluate(WebView webView, String js) {
            if (webView == null || js == null) {
                return;
            }
            webView.evaluateJavascript(js, null);
        }
    }
}
