/*
 * Checks the push keep-alive services under Robolectric: the services the app starts at launch,
 * the periodic job of WaJobWakeUpService and what a run of it restarts, the guard's binding to the
 * push service and its restart when destroyed, and reconnection once the network returns.
 * startedServices drains the queue of started-service intents, so each call sees only the starts
 * made since the previous call. The network test counts address requests in the backend's log
 * file, with the count taken after the disconnect as its baseline.
 */
package cn.fenbedex.fensib.framework.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.fenbedex.fensib.AppHarness;

/**
 * The keep-alive services: started with the app, restarted by the wake-up job and by each
 * other; back on the network, the socket reconnects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeepAliveJobTest {

    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes the intent it returns, so the loop ends once every queued
        // start is read.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void servicesKeepEachOtherAlive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This first drain holds the starts made while the application was created for the test.
        List<String> started = startedServices(app);
        assertTrue(started.contains(WaPushService.class.getName()));
        assertTrue(started.contains(WaGuardService.class.getName()));
        assertTrue(started.contains(WaJobWakeUpService.class.getName()));

        // The wake-up service schedules its periodic job; a run of the job restarts the services
        // that are not running.
        WaJobWakeUpService job = Robolectric.buildService(WaJobWakeUpService.class).create().startCommand(0, 1).get();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job is taken as the wake-up job; the next line checks its service
        // class.
        JobInfo scheduled = scheduler.getAllPendingJobs().get(0);
        assertEquals(WaJobWakeUpService.class.getName(), scheduled.getService().getClassName());
        assertTrue(scheduled.isPeriodic());
        // Running the job with its scheduled id must restart the push and guard services, read by
        // the next drain.
        job.onStartJob(jobParameters(scheduled.getId()));
        started = startedServices(app);
        assertTrue(started.contains(WaPushService.class.getName()));
        assertTrue(started.contains(WaGuardService.class.getName()));

        // The guard binds the push service; when it goes away it starts the push service again.
        ServiceController<WaGuardService> guard = Robolectric.buildService(WaGuardService.class).create().startCommand(0, 1);
        // Creating and starting the guard leaves exactly one bound connection, its binding to the
        // push service.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Destroying the guard must start the push service again.
        guard.destroy();
        assertTrue(startedServices(app).contains(WaPushService.class.getName()));
    }

    @Test
    public void networkBackReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHarness.login("13920000091");
        AppHarness.launchMain();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle(1000);
        // The baseline is taken while offline, so only requests made after the network returns
        // raise the count.
        int before = addressRequests();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Back online, the socket connects again, which first asks the backend for its address.
        assertTrue(AppHarness.waitFor(() -> addressRequests() > before));
    }

    /**
     * Counts occurrences of the address path in target/server-<port>.log, with port 8900 when
     * fensib.port is unset; limit -1 keeps trailing empty pieces, so "x/arena/server/address/get"
     * splits into 2 pieces and counts 1. An unreadable log gives -1.
     */
    private static int addressRequests() {
        try {
            String log = new String(Files.readAllBytes(Paths.get("target/server-"
                    + System.getProperty("fensib.port", "8900") + ".log")), StandardCharsets.UTF_8);
            return log.split("/arena/server/address/get", -1).length - 1;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /** The parameters the system hands a job: its id and no extras. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        // Picks the declared constructor with the most parameters, and more than two of them, so
        // the arguments can be filled by type.
        Constructor<?> longest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > 2 && (longest == null || c.getParameterCount() > longest.getParameterCount())) {
                longest = c;
            }
        }
        Class<?>[] types = longest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                // The first int parameter receives the job id; every later int gets 0.
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = new PersistableBundle();
            } else if (types[i] == Bundle.class) {
                args[i] = new Bundle();
            }
        }
        longest.setAccessible(true);
        return (JobParameters) longest.newInstance(args);
    }
}
