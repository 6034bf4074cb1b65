// Stand-in for the Qiniu RTC SDK (com.qiniu.droid.rtc), which is not served; see QNRTCEngine.
package com.qiniu.droid.rtc;

/** One audio or video track of a room member. */
public class QNTrackInfo {
    private final String trackId;
    private final String userId;
    private final QNSourceType sourceType;
    private final boolean master;
    private boolean muted;

    QNTrackInfo(String trackId, String userId, QNSourceType sourceType, boolean master) {
        this.trackId = trackId;
        this.userId = userId;
        this.sourceType = sourceType;
        this.master = master;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isMaster() {
        return master;
    }

    public boolean isMuted() {
        return muted;
    }

    void setMuted(boolean muted) {
        this.muted = muted;
    }

    public QNTrackKind getTrackKind() {
        return sourceType == QNSourceType.AUDIO ? QNTrackKind.AUDIO : QNTrackKind.VIDEO;
    }

    public static class Builder {
        private final String userId;
        private final int index;
        private QNSourceType sourceType = QNSourceType.AUDIO;
        private boolean master;

        Builder(String userId, int index) {
            this.userId = userId;
            this.index = index;
        }

        public Builder setSourceType(QNSourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setMaster(boolean master) {
            this.master = master;
            return this;
        }

        public QNTrackInfo create() {
            return new QNTrackInfo(userId + "-" + sourceType.name().toLowerCase() + "-" + index, userId, sourceType, master);
        }
    }
}
