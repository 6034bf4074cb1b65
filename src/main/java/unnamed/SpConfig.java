package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenbedex.corelib.core.CoreRuntime;

/**
 * Names the SharedPreferences file the app's settings live in (SpProvider builds it from the
 * package name). Every Preference class reads and writes through open(context).
 */
public class SpConfig {

    private final String name;

    public SpConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The file of the registered SpConfigProvider, else "<package with _>_sp". */
    public static SharedPreferences open(Context context) {
        Object provider = CoreRuntime.getSpProvider();
        if (provider instanceof SpConfigProvider) {
            return ((SpConfigProvider) provider).getConfig().getSharedPreferences(context);
        }
        return context.getSharedPreferences(context.getPackageName().replace(".", "_") + "_sp", Context.MODE_PRIVATE);
    }
}
