package unnamed;

import cn.fenbedex.fensib.WaApplication;

/**
 * Whether the image cache is dropped with the activity (the "release on exit" switch, on unless
 * set off in the settings file).
 */
public class ConfigSwitch {

    public static boolean isEnabled() {
        return WaApplication.appContext == null
                || new Preference2(WaApplication.appContext, "config_release_on_exit", Preference2.TYPE_BOOLEAN, true).getBoolean();
    }
}
