package cn.fenbedex.fensib;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import unnamed.ViewUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * A scripted HTTP backend for the community tests: answers each path with the JSON set for it
 * (or an empty success) and records the requests, so a test can see which calls the app made.
 * Starting it also does the part of the app's start the community code reads (the settings, the
 * app context, the screen metrics) and signs in user 7.
 */
public final class CommunityFakeBackend {

    public static final String OK = "{\"err_no\":0,\"err_code\":0,\"result\":{\"err_code\":0,\"error\":{\"err_code\":0}}}";

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /** "path?query body" of each request, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public static final int UID = 7;

    public CommunityFakeBackend() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        WaApplication.appContext = app;
        ViewUtils.init(app);
        AppConfig.init(app);
        AppConfig.setUid(UID);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String target = exchange.getRequestURI().toString();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            requests.add(target + " " + body.toString("UTF-8"));
            String path = exchange.getRequestURI().getPath();
            String reply = answers.getOrDefault(path, OK);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty("fensib.backend", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void answer(String path, String json) {
        answers.put(path, json);
    }

    /** Whether a request to this path was made. */
    public boolean called(String path) {
        for (String r : requests) {
            if (r.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    public String request(String path) {
        for (String r : requests) {
            if (r.startsWith(path)) {
                return r;
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("fensib.backend");
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Gives the app half a second to make (or not make) further calls. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
