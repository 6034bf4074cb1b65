package cn.fenbedex.fensib.activity;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.WaUserModel;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import java.util.ArrayList;

/**
 * A group activity (/group/activity/get/by/id): its title, cover, time window, the users who took
 * part and, for a game, the deadline for entries and the award. A game runs in four states: 0
 * before it starts, 1 taking entries, 2 voting, 3 over.
 */
public class WaActivityModel extends WaJSONModel {

    @JsonKey(key = "id")
    public int mId;

    @JsonKey(key = "content")
    public String mContent;

    @JsonKey(key = "cover_img")
    public String mCoverImg;

    @JsonKey(key = "start_time")
    public long mStartTime;

    @JsonKey(key = "deadline")
    public long mDeadLine;

    @JsonKey(key = "end_time")
    public long mEndTime;

    @JsonKey(key = "award")
    public int mAward;

    @JsonKey(key = "activity_type")
    public String mActivityType;

    @JsonKey(key = "users")
    public ArrayList<WaUserModel> mUsers = new ArrayList<>();

    @JsonKey(key = "visible")
    public boolean mIsVisible;

    @JsonKey(key = "group")
    public String mGroup;

    @JsonKey(key = "uid")
    public int mUid;

    @JsonKey(key = "is_edit")
    public boolean mIsEdit;

    public boolean isGame() {
        return "game".equals(mActivityType);
    }

    public int getState() {
        long now = System.currentTimeMillis();
        if (now < mStartTime) {
            return 0;
        }
        if (now < mDeadLine) {
            return 1;
        }
        if (now < mEndTime) {
            return 2;
        }
        return 3;
    }

    /** The tag drawn on the activity's card: running, voting (a game after its deadline) or over. */
    public int getStateRes() {
        long now = System.currentTimeMillis();
        if (now >= mEndTime) {
            return R.drawable.activity_tag_finished;
        }
        if (isGame() && now >= mDeadLine) {
            return R.drawable.activity_tag_vote;
        }
        return R.drawable.activity_tag_ongoing;
    }

    /** A separate copy, for editing without touching this one. */
    public WaActivityModel copy() {
        WaActivityModel copy = JsonReflector.fromJsonString(WaActivityModel.class, toString());
        return copy != null ? copy : new WaActivityModel();
    }
}
