package unnamed;

/** What the running app keeps for its screens: the user layer's listeners. */
public class RuntimeCache {

    public static void release() {
        UserManager.getInstance().clearState();
    }
}
