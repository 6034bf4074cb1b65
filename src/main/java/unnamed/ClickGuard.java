package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.fenbedex.corelib.core.ExceptionCallback;

/**
 * Guards shared by the click handlers: the app-wide fast-click window, checks that a context can
 * still show something, the login check, text and JSON helpers and the backend's reply format.
 *
 * A backend reply is an envelope {"err_no": 0, "result": {...}}. The result carries the payload and,
 * when the call failed, "err_code"/"err_msg" either directly or in an "error" object. parseJson and
 * its siblings hand back the result object; getErrorMessage reads the error from an envelope, a
 * result or an error object and answers null when there is none.
 */
public class ClickGuard {

    /** Taps closer together than this count as one. */
    public static final long CLICK_WINDOW_MS = 500;

    /** A touch that travelled further than this (px, horizontally) was a drag, not a tap. */
    public static final int MOVE_SLOP_PX = 24;

    public static final String NETWORK_ERROR = "网络错误，请稍后重试";
    public static final String REQUEST_FAILED = "请求失败，请稍后重试";

    private static final Pattern URL = Pattern.compile(
            "(https?://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?([/?#][^\\s\\u4e00-\\u9fa5]*)?",
            Pattern.CASE_INSENSITIVE);

    private static final Random random = new Random();
    private static final WeakHashMap<View, Integer> clickCounts = new WeakHashMap<>();

    private static long lastClickTime;
    private static long lastMoveTime;
    private static boolean lastTouchMoved;
    private static String lastRoomId;

    // ---- fast clicks ---------------------------------------------------------------------------

    /**
     * True for a tap within CLICK_WINDOW_MS of the previous accepted one, and for the tap that
     * ends a drag. An accepted tap opens a new window; a check repeated at the same instant is the
     * same tap (a handler and the method it calls may both check).
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        if (lastTouchMoved && now - lastMoveTime < CLICK_WINDOW_MS) {
            lastTouchMoved = false;
            return true;
        }
        if (lastClickTime != 0 && now == lastClickTime) {
            return false;
        }
        if (lastClickTime != 0 && now - lastClickTime < CLICK_WINDOW_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Used before loading into a view: true when the view's context can no longer show it. */
    public static boolean isFastClick(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static boolean isRepeatedClick() {
        return isFastClick();
    }

    public static boolean isRepeatClick() {
        return isFastClick();
    }

    public static boolean isDoubleClick() {
        return isFastClick();
    }

    public static boolean isRapid() {
        return isFastClick();
    }

    public static boolean isFrequent() {
        return isFastClick();
    }

    public static boolean shouldIgnoreClick() {
        return isFastClick();
    }

    /** Starts a new window now, so taps that follow it closely are dropped. */
    public static synchronized void guard(View view) {
        lastClickTime = SystemClock.uptimeMillis();
    }

    public static void markClicked(View view) {
        guard(view);
    }

    /** A page started scrolling: taps during the slide are dropped. */
    public static void activate(View view) {
        guard(view);
    }

    /** Forgets the window and any drag, so the next tap is accepted. */
    public static synchronized void reset() {
        lastClickTime = 0;
        lastTouchMoved = false;
    }

    /** A touch went down inside the view: a drag seen before it no longer counts. */
    public static synchronized void onTouch(View view) {
        lastTouchMoved = false;
    }

    public static void handleTouch(View view) {
        onTouch(view);
    }

    /** The horizontal distance of the touch that just ended. */
    public static synchronized void recordMove(int distance) {
        lastTouchMoved = distance > MOVE_SLOP_PX;
        lastMoveTime = SystemClock.uptimeMillis();
    }

    /** Counts the taps on one view; the first call answers 1. */
    public static synchronized int getClickCount(View view) {
        Integer count = clickCounts.get(view);
        int next = count == null ? 1 : count + 1;
        clickCounts.put(view, next);
        return next;
    }

    public static void recordRoomId(String roomId) {
        lastRoomId = roomId;
    }

    public static String getLastRoomId() {
        return lastRoomId;
    }

    // ---- contexts ------------------------------------------------------------------------------

    /** The activity behind the context, or null when it has none. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** True when nothing should be shown or loaded for the context any more. */
    public static boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = getActivity(context);
        if (activity == null) {
            return false;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isBlocked(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isContextInvalid(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isActivityDestroyed(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isActivityFinishing(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isDestroyed(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isFinishing(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isGuarded(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isBusy(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isClickBlocked(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isDisabled(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isInvalid(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isContextUnavailable(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isContextBlocked(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isNotAvailable(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean interceptClick(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean isActionBlocked(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean shouldBlock(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean shouldBlockClick(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean shouldSkipClick(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean shouldIntercept(Context context) {
        return isContextDestroyed(context);
    }

    public static boolean shouldIgnoreClick(Context context) {
        return isContextDestroyed(context);
    }

    /** True when images should not be fetched: the context is gone or there is no network. */
    public static boolean isNetworkBlocked(Context context) {
        if (isContextDestroyed(context)) {
            return true;
        }
        NetworkInfo info = activeNetwork(context);
        return info == null || !info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** UI work may run now: this is the main thread. */
    public static boolean isReady() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- login ---------------------------------------------------------------------------------

    /**
     * True when the caller must stop: the context is gone, or there is no session, in which case
     * the login prompt is shown.
     */
    public static boolean checkLogin(Context context) {
        if (isContextDestroyed(context)) {
            return true;
        }
        if (UserManager.getInstance().hasSession()) {
            return false;
        }
        UserManager.getInstance().promptLogin();
        return true;
    }

    public static boolean checkLoginRequired(Context context) {
        return checkLogin(context);
    }

    public static boolean isLoginBlocked(Context context) {
        return checkLogin(context);
    }

    public static boolean ensureReadyInformally(Context context) {
        return checkLogin(context);
    }

    // ---- keyboard and clipboard ----------------------------------------------------------------

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    /** Hides the keyboard of the context's activity, whichever view holds the focus. */
    public static void hide(Context context) {
        Activity activity = getActivity(context);
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    /** Puts the text on the clipboard and says so. */
    public static void copyText(Context context, String label, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText(label == null ? "" : label, text));
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(Context context, String label, String text) {
        copyText(context, label, text);
    }

    /** A menu action's route is the text it copies; the label names the menu. */
    public static void openRoute(Context context, String label, String route) {
        if (isEmpty(route)) {
            return;
        }
        copyText(context, label, route);
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    // ---- text ----------------------------------------------------------------------------------

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmptyText(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** Null, empty, only whitespace, or the text "null". */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        String s = text.toString().trim();
        return s.isEmpty() || "null".equals(s);
    }

    public static boolean hasEmpty(String[] texts) {
        return isAnyEmpty(texts);
    }

    public static boolean isAnyEmpty(String[] texts) {
        if (texts == null) {
            return true;
        }
        for (String text : texts) {
            if (isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyBlank(String[] texts) {
        if (texts == null) {
            return true;
        }
        for (String text : texts) {
            if (isBlank(text)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAllEmpty(String[] texts) {
        if (texts == null) {
            return true;
        }
        for (String text : texts) {
            if (!isEmpty(text)) {
                return false;
            }
        }
        return true;
    }

    /** Search input that can be opened directly: a link. */
    public static boolean isValidInput(String input) {
        return isUrl(input);
    }

    /** A post published anonymously: its sub text says 匿名. */
    public static boolean isAnonymous(String subText) {
        return subText != null && subText.contains("匿名");
    }

    public static boolean matches(CharSequence text, String regex) {
        return text != null && regex != null && Pattern.compile(regex).matcher(text).find();
    }

    public static boolean matches(CharSequence text, Pattern pattern) {
        return text != null && pattern != null && pattern.matcher(text).find();
    }

    public static boolean isUrl(String text) {
        if (isBlank(text)) {
            return false;
        }
        Matcher m = URL.matcher(text.trim());
        return m.matches();
    }

    public static boolean isValidUrl(String url) {
        if (isBlank(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return scheme != null && !isEmpty(uri.getHost())
                && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    public static boolean isEmptyUrl(String url) {
        return !isValidUrl(url);
    }

    /** The first link in the text, or null. */
    public static String extractUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = URL.matcher(text);
        return m.find() ? m.group() : null;
    }

    /** The query of a link as a map; a link without one gives an empty map. */
    public static Map<String, String> parseParams(String link) {
        Map<String, String> params = new HashMap<>();
        if (isEmpty(link)) {
            return params;
        }
        Uri uri = Uri.parse(link);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** Money in yuan with at most two decimals and no trailing zeros: 12.5, 3, 0.01. */
    public static String formatAmount(double money) {
        BigDecimal value = new BigDecimal(Double.toString(money)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros();
        return value.signum() == 0 ? "0" : value.toPlainString();
    }

    // ---- random --------------------------------------------------------------------------------

    /** A number in [min, max]. */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    public static int randomInRange(int min, int max) {
        return randomInt(min, max);
    }

    public static int[] randomInts(int min, int max, int count) {
        int[] values = new int[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = randomInt(min, max);
        }
        return values;
    }

    // ---- JSON and replies ----------------------------------------------------------------------

    public static boolean isJson(String text) {
        return toJsonValue(text) != null;
    }

    public static boolean isJsonText(String text) {
        return isJson(text);
    }

    public static boolean isValidJson(String text) {
        return isJson(text);
    }

    private static Object toJsonValue(String text) {
        if (isBlank(text)) {
            return null;
        }
        String s = text.trim();
        try {
            if (s.startsWith("{")) {
                return new JSONObject(s);
            }
            if (s.startsWith("[")) {
                return new JSONArray(s);
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private static JSONObject toJsonObject(String text) {
        Object value = toJsonValue(text);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * The payload of a reply: the "result" object of an envelope (also when it is sent encoded as
     * a string), or the object itself when it is no envelope or a failed one without a result.
     * Null for an empty body or one that is not a JSON object.
     */
    public static JSONObject parseJson(String text) {
        JSONObject root = toJsonObject(text);
        if (root == null) {
            return null;
        }
        Object result = root.opt("result");
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        if (result instanceof String) {
            JSONObject inner = toJsonObject((String) result);
            if (inner != null) {
                return inner;
            }
        }
        return root;
    }

    public static JSONObject parseJsonObject(String text) {
        return parseJson(text);
    }

    public static JSONObject parseObject(String text) {
        return parseJson(text);
    }

    public static JSONObject parseResult(String text) {
        return parseJson(text);
    }

    public static JSONObject parseResponse(String text) {
        return parseJson(text);
    }

    public static JSONObject getResult(String text) {
        return parseJson(text);
    }

    public static JSONObject getData(String text) {
        return parseJson(text);
    }

    /** A JSON array body, or the "result" array of an envelope; null otherwise. */
    public static JSONArray parseJsonArray(String text) {
        Object value = toJsonValue(text);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof JSONObject) {
            JSONObject root = (JSONObject) value;
            JSONArray result = root.optJSONArray("result");
            if (result != null) {
                return result;
            }
            JSONObject payload = parseJson(text);
            return payload == null ? null : payload.optJSONArray("list");
        }
        return null;
    }

    public static String toJsonString(JSONObject object) {
        return object == null ? null : object.toString();
    }

    /**
     * The error a reply carries, or null when it succeeded. Accepts the envelope, the result or
     * the error object. A missing reply (null) is a network error.
     */
    public static String getErrorMessage(JSONObject object) {
        if (object == null) {
            return NETWORK_ERROR;
        }
        int errNo = object.optInt("err_no", 0);
        JSONObject result = object.optJSONObject("result");
        if (errNo != 0) {
            String msg = object.optString("err_msg", "");
            if (isBlank(msg) && result != null) {
                msg = readError(result);
            }
            return isBlank(msg) ? REQUEST_FAILED : msg;
        }
        if (result != null) {
            return readError(result);
        }
        return readError(object);
    }

    private static String readError(JSONObject object) {
        JSONObject error = object.optJSONObject("error");
        if (error != null) {
            String inner = readCode(error);
            if (inner != null) {
                return inner;
            }
        }
        return readCode(object);
    }

    /** The message a reply carries; a bare err_code (1009: not registered yet) is left to the caller. */
    private static String readCode(JSONObject object) {
        String msg = object.optString("err_msg", "");
        return isBlank(msg) ? null : msg;
    }

    public static String getError(JSONObject object) {
        return getErrorMessage(object);
    }

    public static String extractMessage(JSONObject object) {
        return getErrorMessage(object);
    }

    public static String getDataField(JSONObject object) {
        return getErrorMessage(object);
    }

    /** The server's status text: its error message, empty when the call succeeded. */
    public static String getStatusText(JSONObject object) {
        String msg = getErrorMessage(object);
        return msg == null ? "" : msg;
    }

    /** The err_code of a result (or of its error object); 0 when there is none. */
    public static int getErrorCode(JSONObject object) {
        if (object == null) {
            return -1;
        }
        JSONObject result = object.optJSONObject("result");
        JSONObject target = result != null ? result : object;
        int code = target.optInt("err_code", 0);
        if (code != 0) {
            return code;
        }
        JSONObject error = target.optJSONObject("error");
        return error == null ? 0 : error.optInt("err_code", 0);
    }

    /** The envelope's err_no, else the result's err_code. */
    public static int getErrorNo(JSONObject object) {
        if (object == null) {
            return -1;
        }
        if (object.has("err_no")) {
            return object.optInt("err_no", 0);
        }
        return getErrorCode(object);
    }

    /** The body is a reply, err_no is 0 and its result reports no error. */
    public static boolean isSuccessResponse(String text) {
        JSONObject root = toJsonObject(text);
        if (root == null || root.optInt("err_no", 0) != 0) {
            return false;
        }
        return getErrorMessage(root) == null && getErrorCode(root) == 0;
    }

    public static boolean isSuccess(String text) {
        return isSuccessResponse(text);
    }

    public static boolean isValidResponse(String text) {
        return isSuccessResponse(text);
    }

    /** Some "..._sessions" list of the reply has an entry. */
    public static boolean hasSessions(String text) {
        JSONObject result = parseJson(text);
        if (result == null) {
            return false;
        }
        Iterator<String> keys = result.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.endsWith("sessions")) {
                JSONArray array = result.optJSONArray(key);
                if (array != null && array.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- sequences -----------------------------------------------------------------------------

    /** One step of a sequence: work on item number index and call done when it finished. */
    public interface Task {
        default void run(Object item, ExceptionCallback done, int index) {
            onStep(item, done, index);
        }

        default void onStep(Object item, ExceptionCallback done, int index) {
            onItem(item, done, index);
        }

        default void onItem(Object item, ExceptionCallback done, int index) {
            done.onComplete(null);
        }
    }

    public interface SequenceStep extends Task {
    }

    public interface StepTask extends Task {
    }

    public interface InteractCallback extends Task {
    }

    /**
     * Runs the task for each item, one after the other: the next starts when the previous one
     * calls done. The first error ends the run; finished hears it, or null after the last item.
     */
    public static void runInSequence(final Task task, final ExceptionCallback finished, final List<?> items) {
        runStep(task, finished, items, 0);
    }

    public static void runSequentially(Task task, ExceptionCallback finished, List<?> items) {
        runInSequence(task, finished, items);
    }

    public static void forEachAsync(Task task, ExceptionCallback finished, List<?> items) {
        runInSequence(task, finished, items);
    }

    public static void forEachAsync(Task task, ExceptionCallback finished, JSONArray items) {
        java.util.ArrayList<Object> list = new java.util.ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                list.add(items.opt(i));
            }
        }
        runInSequence(task, finished, list);
    }

    private static void runStep(final Task task, final ExceptionCallback finished, final List<?> items, final int index) {
        if (items == null || index >= items.size()) {
            if (finished != null) {
                finished.onComplete(null);
            }
            return;
        }
        task.run(items.get(index), new ExceptionCallback() {
            private boolean called;

            @Override
            public void onComplete(Exception e) {
                if (called) {
                    return;
                }
                called = true;
                if (e != null) {
                    if (finished != null) {
                        finished.onComplete(e);
                    }
                    return;
                }
                runStep(task, finished, items, index + 1);
            }
        }, index);
    }
}
