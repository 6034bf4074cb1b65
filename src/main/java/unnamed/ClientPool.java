/*
 * Lazily built singleton holding ten OkHttp clients, created when the holder class first loads
 * inside getInstance. nextClient hands back one of them, picked by ClickGuard.randomInt(0, 9).
 */
package unnamed;

import java.util.ArrayList;

public class ClientPool {

    private static final class InstanceHolder {
        private static final ClientPool instance = new ClientPool();


    }

    private ArrayList<okhttp3.OkHttpClient> clients = new ArrayList<>();

    public static ClientPool getInstance() {
        return InstanceHolder.instance;
    }

    private ClientPool() {
        for (int i = 0; i < 10; i++) {
            clients.add(HttpClient.create());
        }
    }


    public okhttp3.OkHttpClient nextClient() {
        int index = ClickGuard.randomInt(0, 9);
        return clients.get(index);
    }

}
