package cn.fenbedex.fensib.card_feature.task;

import cn.fenbedex.fensib.WaApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.TypedPreference;

/**
 * The daily tasks of the task center and which of them the user finished today; the done marks
 * are kept per day, so each task opens again the next day.
 */
public class TaskManager {

    public static final String TASK_SIGN_IN = "sign_in";
    public static final String TASK_SHARE = "share";
    public static final String TASK_POST = "post";
    public static final String TASK_CHARGE = "charge";

    private static TaskManager instance;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    private TypedPreference doneOf(String taskId) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return new TypedPreference(WaApplication.appContext, "task_done_" + taskId + "_" + day, 3, false);
    }

    public boolean isDone(String taskId) {
        return doneOf(taskId).getBoolean();
    }

    public void setTaskDone(String taskId, boolean done) {
        doneOf(taskId).set(done);
    }

    /** A phone top-up went through today. */
    public void setChargeTaskDone(boolean done) {
        setTaskDone(TASK_CHARGE, done);
    }

    /** Today's tasks with their done marks. */
    public ArrayList<TaskModel> getTasks() {
        ArrayList<TaskModel> tasks = new ArrayList<>();
        tasks.add(new TaskModel(TASK_SIGN_IN, "每日签到", "在圈子里签到一次", 5));
        tasks.add(new TaskModel(TASK_SHARE, "分享帖子", "把帖子分享给微信或QQ好友", 10));
        tasks.add(new TaskModel(TASK_POST, "发布帖子", "在任意圈子发布一条帖子", 10));
        tasks.add(new TaskModel(TASK_CHARGE, "话费充值", "用余额充值一次话费", 20));
        for (TaskModel task : tasks) {
            task.done = isDone(task.id);
        }
        return tasks;
    }
}
