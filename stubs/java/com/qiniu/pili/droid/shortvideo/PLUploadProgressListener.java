// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo), which is not served:
// the share of the video sent so far (0..1), on the main thread.
package com.qiniu.pili.droid.shortvideo;

public interface PLUploadProgressListener {
    void onUploadProgress(String fileName, double percent);
}
