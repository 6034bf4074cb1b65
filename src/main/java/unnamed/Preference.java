/*
 * Wraps one key with its DataType and default value. The getters read SharedPreferences opened by
 * SpConfig on the application context, and set writes through an editor whose call depends on the
 * type.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenbedex.corelib.core.DataType;
import cn.fenbedex.fensib.WaApplication;

/** A stored setting of a DataType in the app's settings file, read through the app context. */
public class Preference {

    private final DataType type;
    private final String key;
    private final Object defaultValue;

    public Preference(DataType type, String key, Object defaultValue) {
        this.type = type;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    private static SharedPreferences prefs() {
        return SpConfig.open(WaApplication.appContext);
    }

    /** Removes every stored setting. */
    public static void clearAll(Context context) {
        SpConfig.open(context).edit().clear().apply();
    }

    public boolean getBoolean() {
        // A default that is not a Boolean counts as false.
        return prefs().getBoolean(key, defaultValue instanceof Boolean && (Boolean) defaultValue);
    }

    public boolean getBooleanValue() {
        return getBoolean();
    }

    public String getString() {
        // A non-string default is turned into text, e.g. 5 gives "5"; a null default stays null.
        return prefs().getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public int getInt() {
        // Any Number default is narrowed, e.g. 3L gives 3; any other default gives 0.
        return prefs().getInt(key, defaultValue instanceof Number ? ((Number) defaultValue).intValue() : 0);
    }

    public long getLong() {
        return prefs().getLong(key, defaultValue instanceof Number ? ((Number) defaultValue).longValue() : 0L);
    }

    /** The numeric value (INTEGER settings: counts and versions). */
    public int get() {
        return getInt();
    }

    public void set(Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // The type fixes the stored form: BOOLEAN needs a non-null Boolean, since a null fails on
        // unboxing; INTEGER and LONG take any Number; every other type stores text.
        switch (type) {
            case BOOLEAN:
                editor.putBoolean(key, (Boolean) value);
                break;
            case INTEGER:
                editor.putInt(key, ((Number) value).intValue());
                break;
            case LONG:
                editor.putLong(key, ((Number) value).longValue());
                break;
            default:
                editor.putString(key, value == null ? null : String.valueOf(value));
                break;
        }
        // apply saves the change in the background without waiting for the disk write.
        editor.apply();
    }

    public void setValue(Object value) {
        set(value);
    }
}
