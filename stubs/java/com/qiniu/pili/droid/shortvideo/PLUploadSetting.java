// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo), which is not served:
// upload settings; the stand-in uploads with the defaults of com.qiniu.android.storage.
package com.qiniu.pili.droid.shortvideo;

public class PLUploadSetting {
}
