/*
 * Supplies the shared-preferences configuration. The provider builds a new SpConfig on each
 * getConfig call, named after the package of the main activity.
 */
package cn.fenbedex.fensib;

import unnamed.SpConfig;
import unnamed.SpConfigProvider;

import cn.fenbedex.corelib.core.CoreBase;

public class SpProvider extends CoreBase {

    public static SpConfigProvider getSpProvider() {
        SpConfigProvider provider = new SpConfigProvider() {
            @Override
            public SpConfig getConfig() {
                return createSpConfig();
            }
        };
        return provider;
    }

    public static SpConfig createSpConfig() {
        String name = getSpName();
        return new SpConfig(name);
    }

    private static String getSpName() {
        // The name comes from WaMainActivity's package, so moving that class changes the name.
        return toSpName(WaMainActivity.class.getPackage().getName());
    }

    /**
     * Example: package "cn.fenbedex.fensib" becomes "cn_fenbedex_fensib_sp".
     */
    private static String toSpName(String packageName) {
        return packageName.replace(".", "_") + "_sp";
    }
}
