/*
 * Covers HttpClient's backend redirect and its request path. With the system property
 * BACKEND_PROPERTY set, resolveUrl moves http and https addresses on hosts ending in .example to
 * that base while keeping path and query; without it addresses pass through. The last test runs a
 * real local HttpServerBase, sends a get through HttpClient and checks that the callback runs on
 * the main looper's thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfraHttpClientTest {

    @After
    public void tearDown() {
        // The property is JVM-wide, so a base left by one test would redirect addresses in the
        // next.
        System.clearProperty(HttpClient.BACKEND_PROPERTY);
    }

    @Test
    public void backendSettingSendsExampleHostsToTheStandIn() {
        System.setProperty(HttpClient.BACKEND_PROPERTY, "http://127.0.0.1:8900/");
        // The base's trailing slash is not doubled: the path follows the port directly, and the
        // encoded %20 in the query is kept as given.
        assertEquals("http://127.0.0.1:8900/arena/user/friend/list?uid=7&x=a%20b",
                HttpClient.resolveUrl("https://chatbot.api.app.example/arena/user/friend/list?uid=7&x=a%20b"));
        assertEquals("http://127.0.0.1:8900/versions/get/by/channel",
                HttpClient.resolveUrl("http://chatbot.api.example/versions/get/by/channel"));
        // Hosts outside .example and non-http addresses stay as they are.
        assertEquals("https://cdn.other.com/a.png", HttpClient.resolveUrl("https://cdn.other.com/a.png"));
        assertEquals("file:///sdcard/a.png", HttpClient.resolveUrl("file:///sdcard/a.png"));
    }

    @Test
    public void withoutTheSettingUrlsAreUnchanged() {
        System.clearProperty(HttpClient.BACKEND_PROPERTY);
        assertEquals("https://api.chat.example/arena/room/private/get?room=1",
                HttpClient.resolveUrl("https://api.chat.example/arena/room/private/get?room=1"));
    }

    @Test
    public void requestReachesTheStandInAndAnswersOnTheMainThread() throws Exception {
        // Binding a ServerSocket to port 0 makes the system pick a free port, which is read and
        // then released for the server below.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        final AtomicReference<String> seen = new AtomicReference<>();
        HttpServerBase server = new HttpServerBase("127.0.0.1", port) {
            @Override
            public Response serve(Session session) {
                seen.set(session.getUri());
                return newResponse("{\"err_no\":0,\"result\":{\"uid\":7}}");
            }
        };
        server.start();
        try {
            // This base has no trailing slash; the request below still reaches the same path.
            System.setProperty(HttpClient.BACKEND_PROPERTY, "http://127.0.0.1:" + port);
            final AtomicReference<String> body = new AtomicReference<>();
            // error starts non-null, so a callback that never runs fails the assertNull below.
            final AtomicReference<Exception> error = new AtomicReference<>(new Exception("no answer"));
            final AtomicReference<Thread> thread = new AtomicReference<>();
            // The https address on a .example host goes to the local server instead.
            HttpClient.get("https://chatbot.api.example/user/app/get/user/by/uid?uid=7", new HttpClient.Callback() {
                @Override
                public void done(Exception e, String result) {
                    error.set(e);
                    body.set(result);
                    thread.set(Thread.currentThread());
                }
            });
            // At most 250 rounds of 20 ms, about 5 seconds: the callback is posted to the main
            // looper, which Robolectric runs only when idled, so each round both waits for the
            // network thread and drains the main queue.
            for (int i = 0; i < 250 && thread.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The server sees only path and query; the host is gone.
            assertEquals("/user/app/get/user/by/uid?uid=7", seen.get());
            assertNull(error.get());
            assertEquals("{\"err_no\":0,\"result\":{\"uid\":7}}", body.get());
            assertSame(Looper.getMainLooper().getThread(), thread.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
