package unnamed;

import android.content.Context;

/** A stored string, e.g. a JSON array of recent items. */
public class PreferenceStore {

    private final TypedPreference preference;
    private final String defaultValue;

    public PreferenceStore(Context context, String key, String defaultValue) {
        this.preference = new TypedPreference(context, key, TypedPreference.TYPE_STRING, defaultValue);
        this.defaultValue = defaultValue;
    }

    public String get() {
        return preference.getString();
    }

    public void set(String value) {
        preference.set(value);
    }

    /** True when something other than the default (or an empty list) is stored. */
    public boolean hasData() {
        String value = get();
        return value != null && !value.isEmpty() && !value.equals(defaultValue) && !"[]".equals(value);
    }
}
