package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.fenbedex.fensib.WaApplication;

/**
 * The video and picture data rules. The user's data-saving setting (kept across starts) turns
 * off autoplay and asks for small pictures and thumbnails; videos play by themselves only on
 * Wi-Fi, and not once the server has restricted the account.
 */
public class VideoManager {
    private static final String PREFS = "video_manager";
    private static final String KEY_ECONOMIZE = "economize";
    private static VideoManager instance;

    private boolean restricted;

    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return WaApplication.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEconomizeMode() {
        return prefs().getBoolean(KEY_ECONOMIZE, false);
    }

    public void setEconomizeMode(boolean economize) {
        prefs().edit().putBoolean(KEY_ECONOMIZE, economize).apply();
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) WaApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The user's setting allows autoplay (data saving is off). */
    public boolean isAutoPlay() {
        return !isEconomizeMode();
    }

    /** Videos may start by themselves now: the setting allows it, on Wi-Fi, account not restricted. */
    public boolean isAutoPlayEnabled() {
        return isAutoPlay() && isWifi() && !restricted;
    }

    public boolean canAutoPlay() {
        return isAutoPlayEnabled();
    }

    /** Pictures load in their small variant while saving data. */
    public boolean isLowQualityMode() {
        return isEconomizeMode();
    }

    public boolean isFullImageAllowed() {
        return !isEconomizeMode();
    }

    /** Covers use the thumbnail while saving data or off Wi-Fi. */
    public boolean prefersThumbnail() {
        return isEconomizeMode() || !isWifi();
    }
}
