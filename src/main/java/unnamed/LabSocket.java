/*
 * Owns the socket connection and a registration step run after each connect. A connect event calls
 * onSocketConnected, which queues reconnectTask 500 ms later; that task, once a logged-in uid
 * exists, marks the socket connected, sends register, loads the room stores and replays the last
 * enter payload. A disconnect event clears the flag so the next connect registers again, and login
 * changes restart the connection. The server address comes from a cached preference that
 * fetchServerAddress refreshes.
 */
package unnamed;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.common.room.chat.ChatManager;

public class LabSocket implements LabSocketHost.LabSocketListener {

    private SocketClient socket;
    private boolean connected = false;
    /**
     * Last payload sent under "enter", replayed after each registration; cleared by
     * onRegisterDestroy.
     */
    private JSONObject pendingEnter;

    class PendingListener {
        String event;
        SocketEmitter.SocketEventListener listener;
    }

    private ArrayList<PendingListener> pendingListeners = new ArrayList<>();
    /**
     * Address read when connectSocket builds the client; a fetched address is stored here with an
     * http prefix and takes effect the next time connectSocket runs.
     */
    private TypedPreference cacheUrl = new TypedPreference(WaApplication.appContext,
            "lab_socket_cache_url", 0, "http://socket.example:31179");
    private ThreadHandler handler;

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Already registered since the last connect; the disconnect listener resets this flag.
            if (connected) {
                return;
            }
            int uid = AppConfig.getUid();
            // Without a uid or login nothing is registered and connected stays false, so a later
            // onSocketConnected tries again.
            if (uid != 0 && AppConfig.isLogin()) {
                connected = true;
                EventTracker.getInstance().trackRegister(uid);
                // A user who logged in after the start gets the room stores loaded here.
                ChatManager.getInstance().initStores();
                ChatManager.getInstance().persist();

                if (pendingEnter != null) {
                    emit("enter", pendingEnter);
                }
            }


        }
    };

    public LabSocket() {
        handler = new ThreadHandler("lab_socket_handle");
        connectSocket();
        // Every login-state change restarts the connection so the connect handler runs again.
        LoginWatcher.getInstance().addListener(new ValueResultCallback<Integer>() {
            @Override
            public void onResult(Integer value) {
                socket.disconnect();
                socket.connect();

            }
        }, true);
    }

    private void connectSocket() {
        try {
            // A malformed cached address throws URISyntaxException, which is only logged, leaving
            // socket unset.
            socket = SocketFactory.create(cacheUrl.getString());
            socket.on("connect", new SocketEmitter.SocketEventListener() {
                @Override
                public void onEvent(Object... args) {
                    LabMessageParser.logDebug("dev on connect");
                    onSocketConnected();
                    // App start is tracked and the address refreshed only when isBeanPending is
                    // false.
                    if (!AppUiManager.getInstance().isBeanPending()) {
                        EventTracker.getInstance().trackAppStart();
                        fetchServerAddress();
                    }
                }
            });
            socket.connect();
            socket.on("disconnect", new SocketEmitter.SocketEventListener() {
                @Override
                public void onEvent(Object... objects) {
                    LabMessageParser.logDebug("dev on disconnect");
                    connected = false;
                }
            });

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void fetchServerAddress() {
        int uid = AppConfig.getUid();
        if (uid == 0) {
            return;
        }

        HttpClient.get("https://service.example/arena/server/address/get?uid=" + uid, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                JSONObject data = ClickGuard.parseJsonObject(result);
                if (data == null) {
                    return;
                }
                String address = data.optString("address");
                if (ClickGuard.isEmptyText(address)) {
                    return;
                }
                // Stored only when the response parses and names a non-empty address.
                cacheUrl.putString("http://" + address);
            }
        });
    }

    /**
     * Clears the handler's callbacks, then queues reconnectTask 500 ms ahead; connect is called
     * again only while not registered.
     */
    public void onSocketConnected() {
        handler.removeCallbacks();
        handler.postDelayed(reconnectTask, 500);
        if (!connected) {
            socket.connect();
        }
        fetchServerAddress();
    }

    public void emit(String event, JSONObject data) {
        LabMessageParser.logDebug("dev ++++ emit " + event);
        // Remembering enter here is what lets reconnectTask resend it.
        if ("enter".equals(event)) {
            pendingEnter = data;
        }
        socket.emit(event, data);
    }

    @Override
    public void onRegisterStart() {
        if (socket != null) {
            LabMessageParser.logDebug("dev ++++ tryToRegisterUser start");
        }

    }

    @Override
    public void onRegisterStop() {
        if (socket != null) {
            LabMessageParser.logDebug("dev ++++ tryToRegisterUser stop ");
        }
    }

    @Override
    public void onRegisterIdle() {

    }

    @Override
    public void onRegisterDestroy() {
        if (socket != null) {
            LabMessageParser.logDebug("dev ++++ tryToRegisterUser destroy ");
            // Detaches every listener in pendingListeners and forgets the enter payload, so the
            // next registration does not rejoin a room.
            for (PendingListener it : pendingListeners) {
                socket.off(it.event, it.listener);
            }
            pendingEnter = null;
            pendingListeners.clear();
        }
    }


    public void addListener(String event, SocketEmitter.SocketEventListener listener) {
        socket.on(event, listener);
    }

    public void disconnect() {
        if (socket == null) {
            return;
        }
        socket.disconnect();
    }
}
