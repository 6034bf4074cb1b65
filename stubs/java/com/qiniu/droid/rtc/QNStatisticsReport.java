// Stand-in for the Qiniu RTC SDK (com.qiniu.droid.rtc), which is not served; see QNRTCEngine.
package com.qiniu.droid.rtc;

/** Sending statistics of one published track. */
public class QNStatisticsReport {
    public final String trackId;
    public final QNTrackKind trackKind;
    public final int bitrate;

    public QNStatisticsReport(String trackId, QNTrackKind trackKind, int bitrate) {
        this.trackId = trackId;
        this.trackKind = trackKind;
        this.bitrate = bitrate;
    }
}
