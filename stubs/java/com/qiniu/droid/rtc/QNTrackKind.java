// Stand-in for the Qiniu RTC SDK (com.qiniu.droid.rtc), which is not served; see QNRTCEngine.
package com.qiniu.droid.rtc;

public enum QNTrackKind {
    AUDIO, VIDEO
}
