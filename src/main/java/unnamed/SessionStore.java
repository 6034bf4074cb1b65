package unnamed;

/** The chat sessions (ChatSessionManager) of the running activities; release ends them all. */
public class SessionStore {

    private static SessionStore instance;

    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    public void release() {
        ChatSessionManager.releaseAll();
    }
}
