package unnamed;

import android.content.Context;

/** A stored counter (how often a tip or badge was shown). */
public class CountStore {

    private final Preference2 preference;

    public CountStore(Context context, String key, int defaultValue) {
        this.preference = new Preference2(context, key, Preference2.TYPE_INT, defaultValue);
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
