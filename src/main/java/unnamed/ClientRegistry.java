package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * A pending HttpClient.getResponse request. Registered while in flight; clear drops every pending
 * one, so replies that arrive after the host activity is gone are not delivered.
 */
public abstract class ClientRegistry {

    private static final Set<ClientRegistry> pending = new HashSet<>();

    public abstract void onResponse(String response);

    /** A fresh start for the host activity: nothing left over from an earlier one. */
    public static synchronized void init() {
        pending.clear();
    }

    public static synchronized void clear() {
        pending.clear();
    }

    static synchronized void add(ClientRegistry registry) {
        pending.add(registry);
    }

    /** True when the request was still pending and its answer should be delivered. */
    static synchronized boolean remove(ClientRegistry registry) {
        return pending.remove(registry);
    }
}
