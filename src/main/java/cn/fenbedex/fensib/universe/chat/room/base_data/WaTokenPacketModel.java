/*
 * Models a token red packet message, shaped like the money packet but counted in coins and tied to
 * a token id, with the app name built into its placeholder and summary labels. toPostBody passes
 * the model and three of its fields to JsonReflector, and getSummary reads the greeting as JSON
 * text when it can.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.token_packet.WaTokenPacketRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;

/**
 * 代币红包, 包括发送方, 接收方
 */
public class WaTokenPacketModel extends WaJSONModel {

    // 消息格式, 必须为token_packet
    @JsonKey(key = "form")
    private String mForm = "token_packet";
    // 占位字段
    @JsonKey(key = "text")
    private String mText = "[你收到一个" + WaApplication.getAppName() + "红包，请更新到最新版本]";

    // 红包持久化id
    @JsonKey(key = "packet_id")
    public long mPacketId;

    // 代币ID
    @JsonKey(key = "token_id")
    public String mTokenId;

    // 发红包的usr_id
    @JsonKey(key = "sender_uid")
    public int mSenderUid;

    // 收红包的user_id
    @JsonKey(key = "receive_uid")
    public int mReceiveUid;

    // 红包状态
    @JsonKey(key = "state")
    public String mState;

    // 红包种类
    @JsonKey(key = "type")
    public String mType;

    // token总数量
    @JsonKey(key = "total_coin")
    public int mTotalCoin;

    // 红包剩余的token数量
    @JsonKey(key = "remain_coin")
    public float mRemainCoin;

    // 收token总人数
    @JsonKey(key = "total_user")
    public int mTotalUser;

    // 红包剩余可领人数
    @JsonKey(key = "remain_user")
    public int mRemainUser;

    // 收取token的数量
    @JsonKey(key = "receive_coin")
    public int mReceiveCoin;

    // 发送方
    @JsonKey(key = "sender")
    public WaUserInfoModel mSender;

    // 收过这个红包的所有人
    @JsonKey(key = "records")
    public ArrayList<WaTokenPacketRecord> mRecords;

    // 红包寄语
    @JsonKey(key = "content")
    public String mContent;

    // 红包发送时间
    @JsonKey(key = "created_at")
    public long mCreatedAt;

    // 生成请求体
    public String toPostBody() {
        // Mirrors the money packet: this model plus mRemainCoin, mReceiveUid and mRecords go to
        // JsonReflector.toJsonString, which decides how the extra arguments are used.
        return JsonReflector.toJsonString(this, mRemainCoin, mReceiveUid, mRecords);
    }

    public String getSummary() {
        if (ClickGuard.isNotEmpty(mContent)) {
            try {
                // Parses the greeting as a JSON object; bad JSON or a missing text key throws
                // JSONException, which is caught below so the raw greeting is used instead.
                JSONObject contentJSON = new JSONObject(mContent);
                // The app name is fetched on each call; with content {"text":"Hi"} the label is [,
                // the app name, 红包] and then Hi.
                return "[" + WaApplication.getAppName() + "红包]" + contentJSON.getString("text");
            } catch (JSONException e) {
            }
        }

        // Fallback that appends the raw greeting to the app-name label, so plain Hi gives the
        // label followed by Hi.
        return "[" + WaApplication.getAppName()  + "红包]" + mContent;
    }
}
