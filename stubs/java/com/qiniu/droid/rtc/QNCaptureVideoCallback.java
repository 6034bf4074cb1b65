// Stand-in for the Qiniu RTC SDK (com.qiniu.droid.rtc), which is not served; see QNRTCEngine.
package com.qiniu.droid.rtc;

import org.webrtc.VideoFrame;

/** Reports of the local camera capture. */
public interface QNCaptureVideoCallback {
    void onCaptureStarted();

    void onPreviewFrame(byte[] data, int width, int height, int rotation, int format, long timestampNs);

    void onRenderingFrame(VideoFrame.TextureBuffer buffer, long timestampNs);

    void onCaptureStopped();
}
