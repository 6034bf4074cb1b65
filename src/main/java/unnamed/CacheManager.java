/*
 * Keeps one process-wide string map in a lazily created singleton; the static clearCache empties
 * it through that instance.
 */
package unnamed;

import java.util.HashMap;

public class CacheManager {

    static private final class InstanceHolder {
        static final CacheManager INSTANCE = new CacheManager();
    }

    static public CacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static public void clearCache() {
        getInstance().clearEntries();
    }

    private HashMap<String, String> cache = new HashMap<>();

    private void clearEntries() {
        cache.clear();
    }

}
