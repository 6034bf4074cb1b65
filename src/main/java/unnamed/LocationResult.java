/*
 * An immutable position fix (latitude, longitude and fix time) that turns itself into JSON object
 * text for upload, together with the current user's id.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A position fix of the device, sent to /profile/user/location/post. */
public class LocationResult {

    public final double latitude;
    public final double longitude;
    public final long time;

    public LocationResult(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", cn.fenbedex.fensib.AppConfig.getUid());
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("time", time);
        } catch (JSONException e) {
            cn.fenbedex.corelib.core.Logger.logException(e);
        }
        return json.toString();
    }
}
