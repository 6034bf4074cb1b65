/*
 * Models a red packet message: its id, state, money and user counts, sender, claim records and
 * greeting, each tied to a JSON key. toPostBody hands the model and three of its fields to
 * JsonReflector to build a request body, and getSummary builds a label from the greeting, reading
 * it as JSON when it can.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.red_packet.WaRedPacketRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;

/**
 * 红包, 包括发送方, 接收方
 */
public class WaRedPacketModel extends WaJSONModel {

    // 消息格式, 必须为red_packet
    @JsonKey(key = "form")
    private String mForm = "red_packet";
    // 占位字段
    @JsonKey(key = "text")
    private String mText = "[你收到一个红包，请更新到最新版本]";

    // 红包持久化id
    @JsonKey(key = "packet_id")
    public long mPacketId;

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

    // 红包总金额
    @JsonKey(key = "total_money")
    public double mTotalMoney;

    // 红包剩余金额
    @JsonKey(key = "remain_money")
    public float mRemainMoney;

    // 收红包总人数
    @JsonKey(key = "total_user")
    public int mTotalUser;

    // 红包剩余可领人数
    @JsonKey(key = "remain_user")
    public int mRemainUser;

    // 收取的金额
    @JsonKey(key = "receive_money")
    public double mReceiveMoney;

    // 发送方
    @JsonKey(key = "sender")
    public WaUserInfoModel mSender;

    // 收过这个红包的所有人
    @JsonKey(key = "records")
    public ArrayList<WaRedPacketRecord> mRecords;

    // 红包寄语
    @JsonKey(key = "content")
    public String mContent;

    // 红包发送时间
    @JsonKey(key = "created_at")
    public long mCreatedAt;

    // 生成请求体
    public String toPostBody() {
        // Passes this model plus mRemainMoney, mReceiveUid and mRecords to
        // JsonReflector.toJsonString; how those extra arguments are treated is decided there.
        return JsonReflector.toJsonString(this, mRemainMoney, mReceiveUid, mRecords);
    }

    public String getSummary() {
        // The greeting may be a JSON object with a text member; a malformed object or a missing
        // text key throws JSONException, which is swallowed so the plain greeting is used below.
        if (ClickGuard.isNotEmpty(mContent)) {
            try {
                // For content {"text":"恭喜"} this returns [红包]恭喜.
                return "[红包]" + new JSONObject(mContent).getString("text");
            } catch (JSONException e) {
            }
        }

        // Fallback for empty or unparsable greetings: plain Hi gives [红包]Hi, and a null greeting
        // gives just [红包].
        return "[红包]" + (mContent == null ? "" : mContent);
    }
}
