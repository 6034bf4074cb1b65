/*
 * Wraps one integer preference, named by the caller's key, in a TypedPreference of int type;
 * getValue and setValue only forward to getCount and setCount, so both pairs read and write the
 * same value.
 */
package unnamed;

import android.content.Context;

/** A stored counter (how often a tip or badge was shown). */
public class CountStore {

    private final TypedPreference preference;

    public CountStore(Context context, String key, int defaultValue) {
        this.preference = new TypedPreference(context, key, TypedPreference.TYPE_INT, defaultValue);
    }

    public int getCount() {
        return preference.getInt();
    }

    public void setCount(int count) {
        preference.set(count);
    }

    public int getValue() {
        return getCount();
    }

    public void setValue(int count) {
        setCount(count);
    }
}
