/*
 * Answers connectivity queries from the active network's info, which is read fresh on each call;
 * nothing tracks network changes.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.fenbedex.fensib.WaApplication;

/** The current network: connected at all, and whether it is mobile data. */
public class NetworkStatus {

    private static NetworkStatus instance;

    public static synchronized NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    /**
     * Null when the app context or the connectivity service is missing, or when no network is
     * active; both checks below then answer false.
     */
    private NetworkInfo active() {
        Context context = WaApplication.appContext;
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public boolean isMobile() {
        NetworkInfo info = active();
        // Wi-Fi or any other non-mobile type gives false, even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
