/*
 * Checks that the corelib callback base types forward each entry point to whichever method a
 * subclass overrides, and that a preload task runs on a thread other than the main looper's. The
 * first test records every call in one list, so its assertion also fixes the order of the calls.
 * The second test hands its result back across threads through a shared lock.
 */
package cn.fenbedex.corelib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CorelibCallbackTest {

    @Test
    public void callbacksRunUnderWhicheverNameTheyImplement() {
        final ArrayList<String> seen = new ArrayList<>();
        // The posted callback does not run here. The expected order puts it after the direct call,
        // so it runs only when the main looper is idled below.
        Handler main = new Handler(Looper.getMainLooper());
        // posted as a Runnable, implemented as execute()
        main.post(new ActionCallback() {
            @Override
            public void execute() {
                seen.add("execute");
            }
        });
        // called as execute(), implemented as run()
        new ActionCallback() {
            @Override
            public void run() {
                seen.add("run");
            }
        }.execute();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Both onResult(null) and onComplete(exception) are expected to reach onDone, and a null
        // exception is recorded as ok.
        ExceptionCallback done = new ExceptionCallback() {
            @Override
            public void onDone(Exception e) {
                seen.add("done:" + (e == null ? "ok" : e.getMessage()));
            }
        };
        done.onResult(null);
        done.onComplete(new Exception("boom"));

        final String[] got = new String[2];
        // The two-argument onResult is expected to land in onComplete with its data unchanged.
        new ResultCallback<String>() {
            @Override
            public void onComplete(Exception e, String data) {
                got[0] = data;
            }
        }.onResult(null, "value");
        new ValueResultCallback<String>() {
            @Override
            public void accept(String s) {
                got[1] = s;
            }
        }.onResult("second");

        assertEquals("[run, execute, done:ok, done:boom]", seen.toString());
        assertEquals("value", got[0]);
        assertEquals("second", got[1]);
    }

    @Test
    public void preloadTaskRunsOffTheMainThread() throws Exception {
        final Thread[] ran = new Thread[1];
        final Object lock = new Object();
        TaskManager.getInstance().preload(new PreloadTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    ran[0] = Thread.currentThread();
                    lock.notifyAll();
                }
            }
        });
        synchronized (lock) {
            // Waits at most about 5 s in 100 ms slices. Checking ran[0] under the lock covers a
            // notify that came before the wait began.
            long end = System.currentTimeMillis() + 5000;
            while (ran[0] == null && System.currentTimeMillis() < end) {
                lock.wait(100);
            }
        }
        assertNotNull(ran[0]);
        assertNotSame(Looper.getMainLooper().getThread(), ran[0]);
    }
}
