/*
 * Confirms a JavaScript prompt result on whatever object it wraps. A platform JsPromptResult is
 * confirmed directly. Any other object is treated as another webkit's JsPromptResult, and its
 * confirm(String) is called by reflection, with every exception or error swallowed. A null wrapped
 * result does nothing.
 */
package cn.fenbedex.fensib;

import android.webkit.JsPromptResult;

import java.lang.reflect.Method;

public class JsPromptResultWrapper {

    Object result;

    public JsPromptResultWrapper(Object result) {
        this.result = result;
    }

    public void confirmPrompt(String res) {
        if (result == null) {
            return;
        }

        if (result instanceof JsPromptResult) {
            ((JsPromptResult) result).confirm(res);
        } else {
            try {
                Class<?> aClass = Class.forName("com.mercury.webkit.JsPromptResult");
                Method confirm = aClass.getDeclaredMethod("confirm", String.class);
                confirm.setAccessible(true);
                confirm.invoke(result, res);
            } catch (Exception | Error e) {
            }
        }
    }

}
