package unnamed;

import android.content.Context;

/** Whether a page is entered for the first time; the caller clears it after the first visit. */
public class FirstEnterPreference extends BooleanPreference {

    public FirstEnterPreference(Context context, String key, boolean defaultValue) {
        super(context, key, defaultValue);
    }
}
