package unnamed;

import android.content.res.Resources;

/** The app's Resources, kept from the first activity for code without a context. */
public class ResourceManager {

    private static ResourceManager instance;
    private Resources resources;

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void init(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }

    public String getString(int id) {
        return resources.getString(id);
    }
}
