/*
 * Checks TypedPreference, which stores one value under a key with a type code (0 string, 1 int, 2
 * long, 3 boolean) and a default. Unset keys give the default, and a fresh instance on the same
 * key reads what another wrote, so the value lives in storage reached through the context, not in
 * the instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfraTypedPreferenceTest {

    @Test
    public void eachTypeCodeRoundTripsAndDefaultsUntilSet() {
        Context context = RuntimeEnvironment.getApplication();
        TypedPreference text = new TypedPreference(context, "t_string", 0, "none");
        TypedPreference number = new TypedPreference(context, "t_int", 1, 5);
        TypedPreference big = new TypedPreference(context, "t_long", 2, 0L);
        TypedPreference flag = new TypedPreference(context, "t_bool", 3, true);

        assertEquals("none", text.getString());
        assertEquals(5, number.getInt());
        assertTrue(flag.getBoolean());

        text.set("你好");
        number.set(42);
        // 1L << 40 is 1099511627776, past the int range, so this shows the long type keeps values
        // an int could not.
        big.set(1L << 40);
        flag.set(false);

        // A second instance on the same key reads what the first stored.
        assertEquals("你好", new TypedPreference(context, "t_string", 0, "").getString());
        assertEquals(42, new TypedPreference(context, "t_int", 1, 0).getInt());
        assertEquals(1L << 40, new TypedPreference(context, "t_long", 2, 0L).getLong());
        // The default true is passed, yet false comes back: a stored value wins over the default.
        assertFalse(new TypedPreference(context, "t_bool", 3, true).getBoolean());
    }
}
