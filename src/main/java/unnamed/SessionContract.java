/*
 * Contracts for loading users and for listeners that receive them, keyed by getKey.
 */
package unnamed;

public interface SessionContract {
    interface Loader {
        void load(ChatRequest request, UserLoader.LoadCallback callback);

        void cancel();
    }

    interface Listener {
        void onLoaded(String key, ChatUser user);

        void onError();

        String getKey();
    }


}
