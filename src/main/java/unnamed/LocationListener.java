package unnamed;

/** Hears LocationService; update is true for a fix newer than the last one reported. */
public interface LocationListener {
    void onLocation(boolean update, LocationResult result);
}
