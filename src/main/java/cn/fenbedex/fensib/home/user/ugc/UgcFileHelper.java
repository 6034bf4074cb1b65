/*
 * Static helpers for choosing a local file to attach and for fetching remote files through the
 * system DownloadManager. pickFile stores the caller's callback in the shared static field and
 * opens a system chooser. The picked path comes back later through onFilePicked, which enforces a
 * 20 MB limit before passing it on, and clearFileCallback drops the stored callback. Both download
 * methods follow one flow: enqueue a request under the base file name, listen for the completion
 * broadcast of that id, check its status, and answer with the local path or null.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppDirs;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;

import java.io.File;

public class UgcFileHelper {

    /**
     * Holds at most one pending picker callback. Each pickFile call replaces the previous one, and
     * it stays set until clearFileCallback runs.
     */
    public static ValueResultCallback<String> fileCallback;

    public static void pickFile(ValueResultCallback<String> callback) {
        // With no container or context, the chooser is not opened and the callback is neither
        // stored nor called. The context is cast to Activity further down.
        if (AppUiManager.getInstance().container == null || AppUiManager.getInstance().container.getContext() == null) {
            return;
        }

        fileCallback = callback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // If no app can handle the chooser, the exception is swallowed and this method never calls
        // the stored callback.
        try {
            ((Activity)AppUiManager.getInstance().container.getContext()).startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    123432);
        } catch (ActivityNotFoundException e) {

        }
    }

    public static void onFilePicked(String path) {
        // Example: a 25 MB file produces a toast and then null for the callback. A null path skips
        // the size check and is passed through as null. File.length returns 0 for a missing file,
        // so such a path passes the check.
        if (path != null && (new File(path)).length() > 20 * 1024 * 1024) {
            AppUiManager.getInstance().showStatusToast("目前只支持20M以内的文件");
            if (fileCallback != null) {
                fileCallback.onData(null);
                return;
            }
        }

        if (fileCallback != null) {
            fileCallback.onData(path);
        }
    }

    public static void clearFileCallback() {
        fileCallback = null;
    }

    /**
     * Returns true only when a row exists for the id and its status column equals
     * STATUS_SUCCESSFUL, so every other status counts as failure. The finally block closes the
     * cursor on every path.
     */
    private static boolean downloadSucceeded(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps only the last path segment, so a/b/report.pdf becomes report.pdf. An empty result, "."
     * or ".." throws, and both download methods catch that and answer null.
     */
    private static String downloadFileName(String name) {
        String fileName = new File(name).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            throw new IllegalArgumentException(name);
        }
        return fileName;
    }

    /**
     * Any exception while building or enqueuing, including a bad url or file name, answers null at
     * once, and no receiver is registered.
     */
    public static void downloadUgcFile(final Context context, final FileAttachment item, final ValueResultCallback<String> callback) {
        try {
            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.url));

            final String fileName = downloadFileName(item.info.fileName);
            // The file is saved in the public Download directory under its base name. The success
            // path reported later is built from AppDirs.getDownloadPath() and the same base name.
            request.setDestinationInExternalPublicDir("Download", fileName);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(item.info.fileName);

            final long downloadId = downloadManager.enqueue(request);

            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every completion broadcast reaches this receiver, so the id must be compared
                    // before answering. -1 is the fallback when the extra is absent.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                    if (id == downloadId) {
                        callback.onData(downloadSucceeded(context, downloadId)
                                ? AppDirs.getDownloadPath() + File.separator + fileName : null);
                        // The receiver unregisters itself after answering, so the callback fires
                        // once per completed download.
                        context.unregisterReceiver(this);
                    }
                }
            }, intentFilter);
        } catch (Exception e) {
            callback.onData(null);

        }
    }

    /**
     * Same flow as downloadUgcFile for a chat file model, except that the notification title is
     * the reduced base name.
     */
    public static void downloadFileModel(final Context context, final WaFileModel file, final ValueResultCallback<String> callback) {
        try {
            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file.mFileUrl));

            final String fileName = downloadFileName(file.mFileName);
            request.setDestinationInExternalPublicDir("Download", fileName);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(fileName);

            final long downloadId = downloadManager.enqueue(request);

            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                    if (id == downloadId) {
                        callback.onData(downloadSucceeded(context, downloadId)
                                ? AppDirs.getDownloadPath() + File.separator + fileName : null);
                        context.unregisterReceiver(this);
                    }
                }
            }, intentFilter);
        } catch (Exception e) {
            callback.onData(null);
        }
    }

}
