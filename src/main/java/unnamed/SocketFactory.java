package unnamed;

import java.net.URISyntaxException;

import io.socket.client.IO;

/** Opens socket.io connections; the address goes through HttpClient.resolveUrl (fensib.backend). */
public class SocketFactory {

    public static SocketClient create(String url) throws URISyntaxException {
        IO.Options options = new IO.Options();
        options.reconnection = true;
        options.transports = new String[]{"websocket", "polling"};
        return new SocketClient(IO.socket(HttpClient.resolveUrl(url), options));
    }
}
