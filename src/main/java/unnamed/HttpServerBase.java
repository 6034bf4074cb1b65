/*
 * Serves HTTP requests one at a time on a single background thread. start binds the socket and
 * spawns the accept loop. handle parses the request line into a Session, the subclass's serve
 * builds a Response, and handle writes that Response with fixed headers plus its own. stop closes
 * the socket, which ends the loop. The request's headers are only read to be logged, and a request
 * body is never read.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.fenbedex.corelib.core.Logger;

/**
 * A very small HTTP server on one address and port: each request line (and its headers) becomes a
 * Session for serve, whose Response is written back with status 200 and the connection closed.
 */
public abstract class HttpServerBase {

    /** One request: the path with its query, and the query alone. */
    public static class Session {
        private final String method;
        private final String uri;

        Session(String method, String uri) {
            this.method = method;
            this.uri = uri;
        }

        public String getMethod() {
            return method;
        }

        /** Path and query, e.g. "/main?group=3". */
        public String getUri() {
            return uri;
        }

        /** The text after "?", or "" when there is none. */
        public String getQueryParameterString() {
            int q = uri.indexOf('?');
            return q < 0 ? "" : uri.substring(q + 1);
        }
    }

    /** A 200 reply with a body and extra headers. */
    public static class Response {
        private final String body;
        private final Map<String, String> headers = new LinkedHashMap<>();

        Response(String body) {
            this.body = body == null ? "" : body;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }
    }

    private final String host;
    private final int port;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    protected HttpServerBase(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public abstract Response serve(Session session);

    protected Response newResponse(String body) {
        return new Response(body);
    }

    public synchronized void start() throws IOException {
        // A second start while running does nothing. After stop the field is null again, so start
        // can bind anew.
        if (serverSocket != null) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        // Address reuse lets a restart bind the same port while the previous socket is still
        // closing.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        serverSocket = socket;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only when stop closes the socket. accept then throws, the closed
                // check below skips the log, and this condition fails.
                while (!socket.isClosed()) {
                    // try-with-resources closes each connection after its single reply, matching
                    // the Connection: close header. Connections are handled one after another, so
                    // a slow serve delays the next accept.
                    try (Socket client = socket.accept()) {
                        handle(client);
                    } catch (IOException e) {
                        if (!socket.isClosed()) Logger.debug("HttpServerBase", "request failed: " + e);
                    }
                }
            }
        }, "local-web-server");
        // A daemon thread does not keep the process alive on its own.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            Logger.debug("HttpServerBase", "close failed: " + e);
        }
        serverSocket = null;
    }

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        String line;
        // Header lines end at the first empty line, or at the end of the stream.
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            Logger.debug("HttpServerBase", "header " + line);
        }
        // E.g. "GET /main?group=3 HTTP/1.1" gives method GET and uri /main?group=3. A line without
        // a space gets the uri "/".
        String[] parts = requestLine.split(" ");
        Session session = new Session(parts[0], parts.length > 1 ? parts[1] : "/");
        Response response = serve(session);
        // Content-Length counts the UTF-8 bytes, not characters, so a body with non-ASCII text
        // gets its full byte length.
        byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n")
                .append("Content-Type: text/html; charset=utf-8\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n")
                .append("Connection: close\r\n");
        // Extra headers follow the fixed ones in the order they were added. A name added twice
        // through addHeader keeps only its last value.
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("\r\n");
        OutputStream out = client.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
