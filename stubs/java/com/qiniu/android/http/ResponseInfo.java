// Stand-in for the Qiniu storage SDK (com.qiniu.android.http.ResponseInfo), which is not served:
// the outcome of an upload made by the stand-in com.qiniu.android.storage.UploadManager.
package com.qiniu.android.http;

public final class ResponseInfo {
    /** The upload was stopped by its UpCancellationSignal. */
    public static final int Cancelled = -2;
    /** No answer from the upload host (network error). */
    public static final int NetworkError = -1;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status " + statusCode + (error == null ? "" : ", error " + error) + "}";
    }
}
