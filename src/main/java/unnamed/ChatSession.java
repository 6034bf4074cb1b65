/*
 * Coordinates user loads for listeners. subscribe records the listener under its key and asks the
 * loader for the named user. Once a user is delivered, the session observes it, so later
 * notifications from that user are forwarded to every subscription whose name equals the user's
 * id. After release, notifications are ignored, subscriptions are dropped and the loader is
 * cancelled.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ChatSession implements Observer, LabSocketHost.LabSocketListener {
    /**
     * Pairs the requested name with its listener; update compares this name against the notifying
     * user's id.
     */
    private class Subscription {
        String key;
        SessionContract.Listener listener;

        public Subscription(String key, SessionContract.Listener listener) {
            this.key = key;
            this.listener = listener;
        }
    }

    private boolean released;

    private SessionContract.Loader loader;

    /**
     * Keyed by listener key, so a second subscribe with the same key replaces the earlier entry.
     */
    private Map<String, Subscription> subscriptions;

    public ChatSession() {
        loader = new UserLoader();
        subscriptions = new HashMap<>();
    }

    public ChatRequest createRequest(String name) {
        return new ChatRequest(this).setName(name);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void release() {
        // Set first so that any update arriving after release returns at once.
        released = true;
        subscriptions.clear();
        loader.cancel();
    }

    public void subscribe(final ChatRequest request, final SessionContract.Listener listener) {
        subscriptions.put(listener.getKey(), new Subscription(request.getName(), listener));
        loader.load(request, new UserLoader.LoadCallback() {
            @Override
            public void onLoaded(final ChatRequest request, final ChatUser user) {
                user.addObserver(ChatSession.this);
                listener.onLoaded(request.getName(), user);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        if (released) {
            return;
        }
        if (o instanceof ChatUser) {
            for (Map.Entry<String, Subscription> pair : subscriptions.entrySet()) {
                Subscription entry = pair.getValue();
                if (entry.key.equals(((ChatUser) o).getUserId())) {
                    entry.listener.onLoaded(entry.key, (ChatUser) o);
                }
            }

        }
    }

}
