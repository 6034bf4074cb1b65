/*
 * Process-wide singleton for a debug mode that is persisted through TypedPreference and switched
 * after a passphrase check against a remote service. setMode stores the new value, caches it in a
 * field and then calls every registered ModeListener, while toggleMode flips only between MODE_OFF
 * and MODE_ON. showPasswordDialog attaches a PasswordDialog whose confirm button sends the
 * passphrase with a nonce, a timestamp and a hash signature; when the reply echoes the nonce it
 * calls toggleMode and closes the top view. Static helpers check permissions, build a JSON string
 * of MAC address and device id, and create objects through a public Context constructor.
 */
package unnamed;

import cn.fenbedex.fensib.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.debug.list.WaBaseDebugItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.group.combination.activity.ActionButton;
public class DebugSettings {

    public static int MODE_OFF = 0;
    public static int MODE_ON = 1;

    /**
     * Holder idiom: the JVM initializes InstanceHolder, and so builds the single DebugSettings,
     * only when getInstance first touches it.
     */
    private static final class InstanceHolder {
        static final DebugSettings instance = new DebugSettings();
    }

    public static DebugSettings getInstance() {
        return InstanceHolder.instance;
    }

    private String cachedName = "";
    /**
     * Single receiver for dispatchDebugItem; a later setDebugListener replaces the earlier one,
     * and reset clears it.
     */
    DebugItemListener debugListener;
    /**
     * Backing store for mode under the key "version_type"; setMode writes here, while reads go
     * through the cached mode field.
     */
    private TypedPreference versionTypeSetting = new TypedPreference(WaApplication.appContext,
        "version_type", 1, 0);
    /**
     * Stored debug uid, read from the preference on each getDebugUid call rather than cached.
     */
    private TypedPreference debugUidSetting = new TypedPreference(WaApplication.appContext, "debug_uid",
        1, 0);
    /**
     * Stored name behind setDebugName and getDebugWeiboName, read on each call.
     */
    private TypedPreference debugWeiboNameSetting =
        new TypedPreference(WaApplication.appContext, "debug_weibo_name", 0, "");
    /**
     * Seeded from storage when the singleton is built; this works only because versionTypeSetting
     * is declared, and so initialized, earlier in the class.
     */
    private int mode = versionTypeSetting.getInt();
    /**
     * Called in registration order on every real mode change; duplicates are not filtered, so a
     * listener added twice is called twice.
     */
    private List<ModeListener> modeListeners = new ArrayList<>();
    /**
     * Separate from mode and not persisted; starts false and changes only through setEnabled.
     */
    private boolean enabled;

    private DebugSettings() {

    }

    /**
     * Drops all listeners but keeps the mode and the stored preferences, so getMode still returns
     * the persisted value afterwards.
     */
    public void reset() {

        modeListeners.clear();
        debugListener = null;
    }

    public int getMode() {
        try {
            return mode;
        } catch (Exception e) {
        }
        return MODE_OFF;
    }

    /**
     * Setting the current value is a no-op, so listeners fire only on a real change. The value is
     * persisted, then cached, then reported; listeners run synchronously on the caller's thread
     * and already see getMode return the new value.
     */
    public void setMode(int mode) {

        if (this.mode != mode) {
            this.versionTypeSetting.put(mode);
            this.mode = mode;

            for (ModeListener listener : modeListeners) {
                listener.onModeChanged(this.mode);
            }
        }
    }

    /**
     * Only the two known modes flip; any other stored value, for example 2, leaves mode unchanged
     * and fires no listener.
     */
    public void toggleMode() {

        if (mode == MODE_OFF) {
            setMode(MODE_ON);
        } else if (mode == MODE_ON) {
            setMode(MODE_OFF);
        }
    }

    public void addModeListener(ModeListener listener) {
        this.modeListeners.add(listener);
    }

    /**
     * Builds clazz through its public one-argument Context constructor, since getConstructor finds
     * only public ones. Reflection failures, including an exception thrown inside the constructor
     * and wrapped in InvocationTargetException, are logged and turn into null, so callers must
     * handle a null result.
     */
    public static <T> T createInstance(Class<T> clazz, Context context) {

        try {
            Constructor<T> constructor = clazz.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (InvocationTargetException e) {
            Logger.log("jordan +++ exception " + e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Logger.log("jordan +++ exception " + e);
            e.printStackTrace();
        } catch (InstantiationException e) {
            Logger.log("jordan +++ exception " + e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.log("jordan +++ exception " + e);
            e.printStackTrace();
        }
        return null;
    }

    public boolean isModeOn() {

        return mode == MODE_ON;
    }

    public void setDebugUid(int uid) {
        this.debugUidSetting.put(uid);
    }

    public int getDebugUid() {
        return this.debugUidSetting.getInt();
    }

    public void setDebugListener(DebugItemListener debugListener) {
        this.debugListener = debugListener;
    }

    public void setDebugName(String name) {
        this.debugWeiboNameSetting.put(name);
    }

    public String getDebugWeiboName() {
        return this.debugWeiboNameSetting.getString();
    }

    /**
     * Does nothing until a listener has been set.
     */
    public void dispatchDebugItem(WaBaseDebugItem item) {

        if (debugListener == null)
            return;

        debugListener.onDebugItem(item);
    }

    /**
     * On API 23 and above calls Context.checkSelfPermission through reflection, and any failure
     * there counts as denied. Below 23 it asks PackageManager whether this app's own package holds
     * the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rst = (Integer) method.invoke(context, permission);
                return rst == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                return false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    // 获取设备信息，主要是mac地址和device id
    public static String getDeviceInfo(Context context) {

        // A null context falls back to the application context.
        Context appContext = context;
        if (appContext == null) {
            appContext = WaApplication.appContext;
        }

        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) appContext.getSystemService(
                    Context.TELEPHONY_SERVICE);
            String device_id = null;

            // The telephony id is read only when READ_PHONE_STATE is granted; otherwise device_id
            // stays null and the fallbacks below decide it.
            if (hasPermission(appContext, "android.permission.READ_PHONE_STATE")) {
                device_id = tm.getDeviceId();
            }

            String macAddress = getMacAddress(appContext);

            json.put("mac", macAddress);
            // Fallback chain: telephony id, then MAC address, then ANDROID_ID. For example, with
            // the permission denied and an empty MAC, device_id becomes the ANDROID_ID value.
            device_id = TextUtils.isEmpty(device_id) ? macAddress : device_id;

            device_id = TextUtils.isEmpty(device_id) ?
                android.provider.Settings.Secure.getString(appContext.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID) : device_id;

            json.put("device_id", device_id);

            // The result carries the keys "mac" and "device_id"; any exception along the way is
            // printed and yields null.
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Below API 23 reads the MAC from WifiManager; from 23 on it scans network interfaces first
     * and uses WifiManager only when that gives null or an empty string.
     */
    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        if (android.os.Build.VERSION.SDK_INT < 23) {
            return getWifiMacAddress(context);
        } else {
            String address = getWlanMacAddress();
            if (TextUtils.isEmpty(address)) {
                address = getWifiMacAddress(context);
            }
            return address;
        }
    }

    /**
     * Returns the hardware address of the first interface named wlan0 or eth0 as lowercase
     * colon-separated hex, or null when no such interface exists, its address is missing, or
     * anything is thrown.
     */
    @TargetApi(9)
    private static String getWlanMacAddress() {
        try {
            String valueStr = null;
            Enumeration<NetworkInterface> en;
            en = NetworkInterface.getNetworkInterfaces();

            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                if ("wlan0".equals(nif.getName()) || "eth0".equals(nif.getName())) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // Stops at the first matching interface even when it has no address, so a
                    // later matching interface is never tried.
                    if (macBytes == null || macBytes.length == 0) {
                        return null;
                    }
                    StringBuilder mac = new StringBuilder();
                    // Each byte becomes two uppercase hex digits plus a colon; Formatter treats a
                    // negative byte as unsigned, so (byte) 0xAB gives "AB:".
                    for (byte b : macBytes) {
                        mac.append(String.format("%02X:", b));
                    }

                    // Drops the trailing colon: bytes {0x0A, 0x1B} build "0A:1B:", which becomes
                    // "0A:1B" and then "0a:1b" after lowercasing.
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    valueStr = mac.toString().toLowerCase(Locale.getDefault());
                    break;
                }
            }
            return valueStr;
        } catch (Throwable e) {
            // 可能有各种异常，捕捉了不处理
        }
        return null;
    }

    /**
     * Returns an empty string without ACCESS_WIFI_STATE or on any Throwable; with the permission
     * it returns whatever the current connection info reports.
     */
    private static String getWifiMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                return wifi.getConnectionInfo().getMacAddress();
            } else {
                return "";
            }
        } catch (Throwable e) {
        }
        return "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Shows the passphrase dialog through AppUiManager; the panel callbacks are empty, so
     * finishing, collapsing or dragging the panel changes no state here.
     */
    public void showPasswordDialog(Context context) {

        AppUiManager.getInstance().attachView(new PasswordDialog(context), new PanelHost.PanelListener() {
            @Override public void onFinish() {

            }

            @Override public void onCollapse() {

            }

            @Override public void onDragStart() {

            }
        });
    }

    /**
     * Receives the new mode from setMode after it has been stored.
     */
    public interface ModeListener {
        void onModeChanged(int mode);
    }

    /**
     * Non-static inner class, so it can reach the DebugSettings singleton; it stacks a title, a
     * single-line input and a confirm button in a fixed-width column.
     */
    class PasswordDialog extends BaseDialog {

        /**
         * Horizontal padding of the input, also added once below the button in the measured
         * height.
         */
        private int padding = ViewUtils.dpToPx(16);
        private TextView titleView;
        private EditText inputField;
        private ActionButton confirmButton;
        /**
         * Fixed 280 dp width shared by the dialog, the title and the input.
         */
        private int width = ViewUtils.dpToPx(280);

        public PasswordDialog(@NonNull Context context) {
            super(context);

            titleView = new TextView(context);
            titleView.setText("请输入口令");
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(getResources().getColor(R.color.debug_settings_title_text));
            titleView.setTextSize(16);
            addView(titleView);

            inputField = new EditText(context);
            inputField.setTextColor(getResources().getColor(R.color.debug_settings_input_text));
            inputField.setPadding(padding, 0, padding, 0);
            inputField.setGravity(Gravity.CENTER);
            inputField.setHint("口令");
            inputField.setTextSize(16);
            inputField.setSingleLine(true);
            inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override public void afterTextChanged(Editable s) {

                }
            });
            addView(inputField);

            confirmButton = new ActionButton(context);
            confirmButton.setText("确定");
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The signature is hash(passphrase + timestamp + nonce), concatenated in that
                    // order with the raw passphrase, while the query carries the passphrase
                    // URI-encoded; the service must build the same string for the signature to
                    // match.
                    String passphrase = inputField.getText().toString();
                    // A fresh 5-character nonce per click; the reply must echo it in "result" for
                    // the check to pass.
                    String nonce = CryptoUtils.randomString(5);

                    long timestamp = System.currentTimeMillis();
                    String signature = CryptoUtils.hash(passphrase + timestamp + nonce);
                    String url = "https://chatbot.api.service.example/authorizer/check/token?token="
                        + Uri.encode(passphrase)
                        + "&echostr="
                        + nonce
                        + "&mTimestamp="
                        + timestamp
                        + "&signature="
                        + signature;
                    // Nothing is shown when the request fails or returns no body. UI work is
                    // handed to AppUiManager.postTask rather than done inside the callback.
                    HttpClient.get(url, new HttpClient.HttpCallback() {
                        @Override
                        public void done(Exception e, String data) {

                            if ((e == null) && (data != null)) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    // optInt gives 0 for a missing err_no, so only an explicit
                                    // non-zero code counts as a rejection.
                                    if (json.optInt("err_no") != 0) {

                                        AppUiManager.getInstance().postTask(new ActionCallback() {
                                            @Override public void execute() {

                                                AppUiManager.getInstance()
                                                    .showWarningToast("口令验证错误");
                                            }
                                        });
                                        return;
                                    }

                                    // A missing result key throws JSONException, which is only
                                    // printed; a result that differs from the nonce ends with no
                                    // toast at all.
                                    if (json.getString("result").equals(nonce)) {

                                        AppUiManager.getInstance().postTask(new ActionCallback() {
                                            @Override public void execute() {

                                                AppUiManager.getInstance()
                                                    .showSuccessToast("口令验证成功");

                                                // Toggles rather than sets, so a successful check
                                                // while debug mode is on turns it off; popTop then
                                                // removes the top view.
                                                getInstance().toggleMode();

                                                AppUiManager.getInstance().popTop();
                                            }
                                        });
                                    }
                                } catch (JSONException jsone) {
                                    jsone.printStackTrace();
                                    return;
                                }
                            }
                        }
                    });
                }
            });
            addView(confirmButton);
        }

        /**
         * Title and input get exact sizes of 280 by 40 dp and 280 by 50 dp; measure(0, 0) passes
         * UNSPECIFIED specs, so the button takes its own size. Height is 40 dp + 50 dp + the
         * button height + 16 dp of padding.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            ViewUtils.measureExactly(titleView, width, ViewUtils.dpToPx(40));
            ViewUtils.measureExactly(inputField, width, ViewUtils.dpToPx(50));
            confirmButton.measure(0, 0);

            setMeasuredDimension(width,
                titleView.getMeasuredHeight() + inputField.getMeasuredHeight() + confirmButton
                    .getMeasuredHeight() + padding);
        }

        /**
         * Stacks the children top to bottom in the order measured, centering each by (parent width
         * minus child width) / 2; the extra padding from onMeasure stays as empty space below the
         * button.
         */
        protected void onLayout(boolean changed, int l, int t, int r,
            int b) {

            int top = 0;

            ViewUtils.layoutAt(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2,
                top);

            top += titleView.getMeasuredHeight();

            ViewUtils.layoutAt(inputField, (getMeasuredWidth() - inputField.getMeasuredWidth()) / 2,
                top);

            top += inputField.getMeasuredHeight();

            ViewUtils.layoutAt(confirmButton,
                (getMeasuredWidth() - confirmButton.getMeasuredWidth()) / 2, top);
        }
    }
}
