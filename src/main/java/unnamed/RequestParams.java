/*
 * Holds a map of string parameters plus an enabled flag; the map reference is stored as given.
 */
package unnamed;

import java.util.Map;

public class RequestParams extends BaseData {
    public boolean enabled;
    public Map<String, String> params;

    public RequestParams(Map<String, String> params, boolean enabled) {
        this.enabled = enabled;
        this.params = params;
    }
}
