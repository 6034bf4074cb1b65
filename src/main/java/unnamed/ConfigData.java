/*
 * Holds locked and enabled flags plus a JSON array of entries.
 */
package unnamed;

import org.json.JSONArray;

public class ConfigData
{
    private boolean locked = false;

    private boolean enabled = true;

    private JSONArray entries = new JSONArray();
}
