// Stand-in for the Qiniu RTC SDK (com.qiniu.droid.rtc), which is not served; see QNRTCEngine.
package com.qiniu.droid.rtc;

public class QNVideoFormat {
    public final int width;
    public final int height;
    public final int frameRate;

    public QNVideoFormat(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
