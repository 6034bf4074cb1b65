package cn.fenbedex.fensib.card_feature.recommend;

/**
 * A user who acted on a recommended post (liked, commented, shared it), as the feed names them
 * under "actors".
 */
public class RecommendActor {
    private int uid;
    private String name;
    private String avatar;
    private int actionType;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
