package unnamed;

import android.app.Activity;

import io.socket.client.Socket;

/**
 * One socket.io connection (made by SocketFactory). getInstance().bind ties a LabSocketListener to
 * an activity's lifecycle.
 */
public class SocketClient {

    private static SocketClient instance;

    private final Socket socket;

    SocketClient(Socket socket) {
        this.socket = socket;
    }

    /** The binder; it holds no connection of its own. */
    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient(null);
        }
        return instance;
    }

    /** The listener hears the activity's resume, pause, stop and destroy. */
    public void bind(Activity activity, LabSocketHost.LabSocketListener listener) {
        LabSocketHost.getInstance().addListener(activity, listener);
    }

    public SocketClient on(String event, SocketEmitter.SocketEventListener listener) {
        socket.on(event, listener);
        return this;
    }

    public SocketClient off(String event, SocketEmitter.SocketEventListener listener) {
        socket.off(event, listener);
        return this;
    }

    public SocketClient emit(String event, Object... args) {
        socket.emit(event, args);
        return this;
    }

    public SocketClient connect() {
        socket.connect();
        return this;
    }

    public SocketClient disconnect() {
        socket.disconnect();
        return this;
    }

    public boolean connected() {
        return socket.connected();
    }
}
