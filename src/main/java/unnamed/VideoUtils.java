package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/** Helpers of the video player: sources, network, orientation, time text, window. */
public class VideoUtils {

    /**
     * The source at index in the player's data: the first element is a LinkedHashMap of name to
     * URL, as BaseVideoPlayer.setUp takes it; a plain value stands for itself.
     */
    public static Object getCurrentSource(Object[] dataSources, int index) {
        if (dataSources == null || dataSources.length == 0) {
            return "";
        }
        Object first = dataSources[0];
        if (!(first instanceof LinkedHashMap)) {
            return first == null ? "" : first;
        }
        LinkedHashMap<?, ?> map = (LinkedHashMap<?, ?>) first;
        Iterator<?> values = map.values().iterator();
        Object value = null;
        for (int i = 0; i <= index && values.hasNext(); i++) {
            value = values.next();
        }
        return value == null ? "" : value;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** orientation is one of ActivityInfo's SCREEN_ORIENTATION_ values (0 landscape, 1 portrait). */
    public static void setOrientation(Context context, int orientation) {
        Activity activity = getActivity(context);
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static Window getWindow(Context context) {
        Activity activity = getActivity(context);
        return activity != null ? activity.getWindow() : null;
    }

    /** "mm:ss", or "h:mm:ss" from an hour on; negative or unknown times give "00:00". */
    public static String formatTime(long millis) {
        if (millis <= 0 || millis >= 24L * 60 * 60 * 1000) {
            return "00:00";
        }
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long rest = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%02d:%02d", minutes, rest);
    }
}
