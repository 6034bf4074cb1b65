/*
 * Wraps one TypedPreference of boolean type under a key; getValue and setValue are alternate names
 * that go through get and set.
 */
package unnamed;

import android.content.Context;

/** A stored flag. */
public class BooleanPreference {

    private final TypedPreference preference;

    public BooleanPreference(Context context, String key, boolean defaultValue) {
        this.preference = new TypedPreference(context, key, TypedPreference.TYPE_BOOLEAN, defaultValue);
    }

    public boolean get() {
        return preference.getBoolean();
    }

    public void set(boolean value) {
        preference.set(value);
    }

    public boolean getValue() {
        return get();
    }

    public void setValue(boolean value) {
        set(value);
    }
}
