// Stand-in for the Qiniu storage SDK (com.qiniu.android.storage), which is not served: asked
// while the file is sent; true stops the upload.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
