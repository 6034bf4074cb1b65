// Stand-in for the Qiniu storage SDK (com.qiniu.android.storage), which is not served: the share
// of the file sent so far (0..1), on the main thread.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
