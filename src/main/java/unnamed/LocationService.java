/*
 * Reads the newest last-known position among the enabled providers and hands it to every waiting
 * listener, then forgets those listeners. Each addListener therefore yields at most one answer. A
 * shared lastTime tells whether the fix is newer than any reported before. Listener changes and
 * that check run under the instance lock, while the callbacks run outside it on the caller's
 * thread.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.fensib.WaApplication;

/**
 * The device's last known position (network or GPS), when location permission is granted. Each
 * request answers every listener once; null when no position is known.
 */
public class LocationService {

    private static LocationService instance;

    private final List<LocationListener> listeners = new ArrayList<>();
    /**
     * Time of the newest fix reported so far. It starts at 0, so the first known fix counts as an
     * update.
     */
    private long lastTime;

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    public synchronized void addListener(LocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public void requestLocation() {
        Location best = lastKnown(WaApplication.appContext);
        LocationResult result = best == null ? null : new LocationResult(best.getLatitude(), best.getLongitude(), best.getTime());
        boolean update;
        List<LocationListener> snapshot;
        synchronized (this) {
            // E.g. with lastTime 1000 and a fix at 1500, update is true and lastTime becomes 1500.
            // The same fix on the next request gives false, as does a null result.
            update = result != null && result.time > lastTime;
            if (update) lastTime = result.time;
            // Copying then clearing makes each registration one-shot, and lets a listener re-add
            // itself from onLocation without touching the list being iterated.
            snapshot = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (LocationListener listener : snapshot) {
            listener.onLocation(update, result);
        }
    }

    private static Location lastKnown(Context context) {
        if (context == null
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked. The fix with the largest time wins, and the result
            // is null when no provider has one.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Permission can be revoked after the check above; the lookup then throws and no fix
            // is returned.
            return null;
        }
        return best;
    }
}
