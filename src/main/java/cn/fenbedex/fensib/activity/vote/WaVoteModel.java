package cn.fenbedex.fensib.activity.vote;

import cn.fenbedex.fensib.common.base_model.WaUserModel;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import java.util.ArrayList;

/**
 * A vote posted in a group: its question, cover, end time, whether one or several options may be
 * chosen and whether voting is anonymous, the voters, and its status (4 when it is open to all).
 */
public class WaVoteModel extends WaJSONModel {

    /** What MessageParser tells a vote piece of a post by. */
    @JsonKey(key = "type")
    public String mType = "vote";

    @JsonKey(key = "id")
    public int mId;

    @JsonKey(key = "content")
    public String mContent;

    @JsonKey(key = "cover_img")
    public String mCoverImg;

    @JsonKey(key = "end_time")
    public long mEndTime;

    @JsonKey(key = "award")
    public int mAward;

    @JsonKey(key = "activity_type")
    public String mActivityType;

    @JsonKey(key = "single")
    public boolean mIsSingle = true;

    @JsonKey(key = "anonymous")
    public boolean mIsAnonymous;

    @JsonKey(key = "status")
    public int mStatus;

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

    public WaVoteModel copy() {
        WaVoteModel copy = JsonReflector.fromJsonString(WaVoteModel.class, toString());
        return copy != null ? copy : new WaVoteModel();
    }
}
