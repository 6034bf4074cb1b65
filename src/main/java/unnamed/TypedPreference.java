/*
 * Reads and writes one key of the preferences that SpConfig.open returns. Each getter picks the
 * stored type, and set writes according to typeCode. The alias methods all forward to getBoolean,
 * getString, getInt or set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One stored value. typeCode: 0 String, 1 int, 2 long, 3 boolean; any other code is read as a
 * String. The default is returned until a value is stored.
 */
public class TypedPreference {

    public static final int TYPE_STRING = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_BOOLEAN = 3;

    private final Context context;
    private final String key;
    private final int typeCode;
    private final Object defaultValue;

    public TypedPreference(Context context, String key, int typeCode, Object defaultValue) {
        // The application context is kept when there is one, so a long-held preference does not
        // keep an Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.key = key;
        this.typeCode = typeCode;
        this.defaultValue = defaultValue;
    }

    private SharedPreferences prefs() {
        return SpConfig.open(context);
    }

    public String getKey() {
        return key;
    }

    public String getString() {
        // A non-string default is turned into text, so a default of 5 reads as "5".
        return prefs().getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public int getInt() {
        // A default that is not a Number reads as 0.
        return prefs().getInt(key, defaultValue instanceof Number ? ((Number) defaultValue).intValue() : 0);
    }

    public long getLong() {
        return prefs().getLong(key, defaultValue instanceof Number ? ((Number) defaultValue).longValue() : 0L);
    }

    /**
     * Only a Boolean true default gives true. As with the other getters, a value stored under this
     * key with another type makes the read throw ClassCastException.
     */
    public boolean getBoolean() {
        return prefs().getBoolean(key, defaultValue instanceof Boolean && (Boolean) defaultValue);
    }

    /** The boolean value (switches and flags). */
    public boolean get() {
        return getBoolean();
    }

    public boolean isEnabled() {
        return getBoolean();
    }

    public String getValue() {
        return getString();
    }

    public int getIntValue() {
        return getInt();
    }

    /** Stores the value under this key, as this preference's type. */
    public void set(Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // The cast follows typeCode, so a value of the wrong kind, or null for int, long or
        // boolean, throws before anything is written.
        switch (typeCode) {
            case TYPE_INT:
                editor.putInt(key, ((Number) value).intValue());
                break;
            case TYPE_LONG:
                editor.putLong(key, ((Number) value).longValue());
                break;
            case TYPE_BOOLEAN:
                editor.putBoolean(key, (Boolean) value);
                break;
            default:
                // Writing null here removes the key, so later reads return the default again.
                editor.putString(key, value == null ? null : String.valueOf(value));
                break;
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public void setValue(Object value) {
        set(value);
    }

    public void put(Object value) {
        set(value);
    }

    public void putString(String value) {
        set(value);
    }

    /**
     * Goes through set, so on an int preference the long is narrowed by intValue.
     */
    public void putLong(long value) {
        set(value);
    }

    public void setString(String value) {
        set(value);
    }

    public void remove() {
        prefs().edit().remove(key).apply();
    }
}
