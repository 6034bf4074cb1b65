package unnamed;

import android.content.Context;

/** A stored flag read as "has it been set". */
public class FlagPreference extends BooleanPreference {

    public FlagPreference(Context context, String key, boolean defaultValue) {
        super(context, key, defaultValue);
    }

    public boolean isSet() {
        return get();
    }
}
