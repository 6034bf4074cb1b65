package cn.fenbedex.fensib.framework.push;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import java.util.List;

import cn.fenbedex.corelib.core.Logger;

@TargetApi(21)
public class WaJobWakeUpService extends JobService {
    private int jobId = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("test", "robin notification job onStartCommand ");
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(this, WaJobWakeUpService.class));
        builder.setPeriodic(1000);
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(builder.build());
        ForegroundServiceHelper.startForegroundService(this, ForegroundServiceHelper.jobNotificationId, WaJobWakeUpInnerService.class);
        return Service.START_STICKY;
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log("JobSchedulerService", "robin  7.0 handleMessage task running");
                String task = params.getExtras().getString("servicename");
                Class mService = this.getClassLoader().loadClass(task);
                if (mService != null) {
                    Logger.log("robin", "robin 7.0 handleMessage task running ~~2~~" + mService.hashCode());
                    if (!isServiceRunning(mService.getName())) {
                        Intent i = new Intent(getApplicationContext(), mService);
                        startService(i);
                    }
                }
                scheduleJob(task);
                jobFinished(params, false);
                Logger.log("robin", "7.0 robin handleMessage task end~~" + System.currentTimeMillis());
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isServiceRunning(WaPushService.class.getName())) {
            startService(new Intent(WaJobWakeUpService.this, WaPushService.class));
        }

        if (!isServiceRunning(WaGuardService.class.getName())) {
            startService(new Intent(WaJobWakeUpService.this, WaGuardService.class));
        }
        return false;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Check work is still Running or not.
     */
    private boolean isServiceRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().toString().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    private void scheduleJob(String task) {
        JobScheduler scheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);

        int jobId = 0;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(getPackageName(), WaJobWakeUpService.class.getName()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMinimumLatency(1000 * 60 * 2).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            PersistableBundle extras = new PersistableBundle();
            extras.putString("servicename", task);
            builder.setExtras(extras);
        }
        if (scheduler != null && scheduler.schedule(builder.build()) <= 0) {//开启定时任务
            Logger.log("JobSchedulerService", "7.0 Unable to schedule the service FAILURE!");
        } else {
            Logger.log("JobSchedulerService", "7.0 schedule the service SUCCESS!");
            return;
        }
    }
}
