// Stand-in for the Qiniu RTC SDK (com.qiniu.droid.rtc), which is not served; see QNRTCEngine.
package com.qiniu.droid.rtc;

/** A message a room member sent to the others. */
public class QNCustomMessage {
    private final String userId;
    private final String content;

    public QNCustomMessage(String userId, String content) {
        this.userId = userId;
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }
}
