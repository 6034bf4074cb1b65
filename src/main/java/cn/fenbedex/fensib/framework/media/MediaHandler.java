package cn.fenbedex.fensib.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.fenbedex.corelib.core.ActionCallback;

/**
 * A main-thread handler that runs one task for every message it gets.
 */
public class MediaHandler extends Handler {

    private final ActionCallback task;

    public MediaHandler(ActionCallback task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        task.execute();
    }
}
