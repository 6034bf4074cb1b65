/*
 * Lazily created singleton wrapping one ConfigData; the holder class loads on the first
 * getInstance call.
 */
package unnamed;

public class ConfigStore
{
    private static final class InstanceHolder
    {
        static final ConfigStore instance = new ConfigStore();
    }

    public static ConfigStore getInstance() {
        return InstanceHolder.instance;
    }

    private ConfigData config = new ConfigData();

    private ConfigStore()
    {
    }

    public void refresh()
    {

    }
}
