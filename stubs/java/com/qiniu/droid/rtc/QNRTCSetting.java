// Stand-in for the Qiniu RTC SDK (com.qiniu.droid.rtc), which is not served; see QNRTCEngine.
package com.qiniu.droid.rtc;

/** Engine settings: camera, codec, bitrate, audio route and video formats. */
public class QNRTCSetting {
    public enum CAMERA_FACING_ID {
        BACK, FRONT
    }

    CAMERA_FACING_ID cameraId = CAMERA_FACING_ID.FRONT;
    boolean hwCodecEnabled;
    boolean maintainResolution;
    boolean defaultAudioRouteToSpeakerphone = true;
    int videoBitrate;
    QNVideoFormat videoEncodeFormat;
    QNVideoFormat videoPreviewFormat;

    public QNRTCSetting setCameraID(CAMERA_FACING_ID cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public QNRTCSetting setHWCodecEnabled(boolean enabled) {
        this.hwCodecEnabled = enabled;
        return this;
    }

    public QNRTCSetting setMaintainResolution(boolean maintain) {
        this.maintainResolution = maintain;
        return this;
    }

    public QNRTCSetting setDefaultAudioRouteToSpeakerphone(boolean speakerphone) {
        this.defaultAudioRouteToSpeakerphone = speakerphone;
        return this;
    }

    public QNRTCSetting setVideoBitrate(int bitrate) {
        this.videoBitrate = bitrate;
        return this;
    }

    public QNRTCSetting setVideoEncodeFormat(QNVideoFormat format) {
        this.videoEncodeFormat = format;
        return this;
    }

    public QNRTCSetting setVideoPreviewFormat(QNVideoFormat format) {
        this.videoPreviewFormat = format;
        return this;
    }
}
