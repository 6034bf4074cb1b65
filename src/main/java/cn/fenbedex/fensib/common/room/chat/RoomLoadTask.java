/*
 * Opens the current user's talk message database on a background thread and reports to the
 * callback whether it opened. verify returns false for uid 0 and null when the task is cancelled.
 * deliverResult passes on only non-null results, and only when the task isn't cancelled.
 */
package cn.fenbedex.fensib.common.room.chat;

import android.os.AsyncTask;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.WaApplication;

public class RoomLoadTask extends AsyncTask<Integer, Integer, Boolean> {

    public ValueResultCallback<Boolean> callback;

    @Override
    protected Boolean doInBackground(Integer... params) {
        return verify(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverResult(aBoolean);
    }

    public void setCallback(ValueResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * The parameters aren't read; the database is chosen by the uid alone.
     */
    protected Boolean verify(Integer... params) {
        if (isCancelled()) {
            return null;
        }
        int uid = AppConfig.getUid();
        if (uid == 0) {
            return false;
        }
        TalkMessageDatabase database;
        database = new TalkMessageDatabase(uid);
        return database.open(WaApplication.appContext);
    }

    protected void deliverResult(Boolean result) {
        if (isCancelled()) {
            return;
        }
        if (result == null) {
            return;
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Dropping the callback on cancellation means no result is delivered afterwards.
        this.callback = null;
    }
}
