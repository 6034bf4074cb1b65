package unnamed;

import cn.fenbedex.fensib.WaApplication;

/**
 * Whether the image cache is dropped with the activity (the "release on exit" switch, on unless
 * set off in the settings file).
 */
public class ConfigSwitch {

    public static boolean isEnabled() {
        return WaApplication.appContext == null
                || new TypedPreference(WaApplication.appContext, "config_release_on_exit", TypedPreference.TYPE_BOOLEAN, true).getBoolean();
    }
}
