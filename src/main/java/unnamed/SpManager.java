package unnamed;

import cn.fenbedex.fensib.WaApplication;

/** Stores shared by several screens. */
public class SpManager {

    private static PreferenceStore commonResponseSp;

    /** The user's saved replies ("常用语"), a JSON array. */
    public static synchronized PreferenceStore getCommonResponseSp() {
        if (commonResponseSp == null) {
            commonResponseSp = new PreferenceStore(WaApplication.appContext, "common_response_list", "[]");
        }
        return commonResponseSp;
    }
}
