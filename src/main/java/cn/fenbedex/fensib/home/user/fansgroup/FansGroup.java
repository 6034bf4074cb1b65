package cn.fenbedex.fensib.home.user.fansgroup;

/**
 * A post's state inside the group it was published to, read from the feed's "group_status":
 * when it was pinned (topped_at), when it was marked as essence (selected_at), its publish flag
 * and time and whether it still waits for an audit. ChatState carries it as its fans group.
 */
public class FansGroup {
    private long toppedAt;
    private long selectedTime;
    private long publish;
    private boolean unaudit;
    private long publishedAt;
    private long level;

    /**
     * The post's tag level in its group: 0 吃货, 1 silver, 2 gold, 3 diamond.
     */
    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getToppedAt() {
        return toppedAt;
    }

    public void setToppedAt(long toppedAt) {
        this.toppedAt = toppedAt;
    }

    public long getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(long selectedTime) {
        this.selectedTime = selectedTime;
    }

    public void setSelectedAt(long selectedAt) {
        setSelectedTime(selectedAt);
    }

    public long getPublish() {
        return publish;
    }

    public void setPublish(long publish) {
        this.publish = publish;
    }

    public boolean isUnaudit() {
        return unaudit;
    }

    public void setUnaudit(boolean unaudit) {
        this.unaudit = unaudit;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(long publishedAt) {
        this.publishedAt = publishedAt;
    }

    /**
     * The item's pinned flag: true while the post is topped in its group.
     */
    public boolean build() {
        return toppedAt > 0;
    }
}
