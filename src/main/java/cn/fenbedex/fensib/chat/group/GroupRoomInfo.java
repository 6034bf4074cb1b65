/*
 * Turns a room's JSON answer into fields that start at "" strings, zero, false, an empty host
 * model and empty lists. Each part the JSON lacks or cannot supply keeps its default. Some getters
 * are pairs that return the same field, such as getRoomId and getGroupId, getBackground and
 * getBackgroundUrl, getSize and getMemberCount, and getHost and getOwner. setJoined,
 * setMemberCount and setHost only assign values; observers hear about a change only when the
 * caller also calls notifyChanged.
 */
package cn.fenbedex.fensib.chat.group;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group chat room as the room info endpoint (/arena/room/expert/get) answers it: id, name,
 * avatar, background, intro ("group"), capacity, member count, whether the current user joined,
 * the host and the members. Observers hear notifyChanged after a caller edits it.
 */
public class GroupRoomInfo extends Observable {

    private String roomId = "";
    private String name = "";
    private String avatar = "";
    private String background = "";
    private String group = "";
    private int capacity;
    private int memberCount;
    private boolean joined;
    private WaUserInfoModel host = new WaUserInfoModel();
    private ArrayList<WaUserInfoModel> members = new ArrayList<>();
    /**
     * Filled only from "preset_msgs". getPresetMsgs hands out this array itself.
     */
    private String[] presetMsgs = new String[0];
    /** Messages shown scrolling on the room's card; starts with the room's recent messages. */
    public ArrayList<String> recentMsgs = new ArrayList<>();

    public static GroupRoomInfo fromJson(JSONObject json) {
        GroupRoomInfo info = new GroupRoomInfo();
        // The id is read from "room", and from "id" only when "room" is missing or empty, so an
        // answer with either key fills roomId.
        info.roomId = json.optString("room");
        if (info.roomId.isEmpty()) {
            info.roomId = json.optString("id");
        }
        info.name = json.optString("name");
        info.avatar = json.optString("avatar");
        info.background = json.optString("background");
        info.group = json.optString("group");
        info.capacity = json.optInt("capacity");
        info.joined = json.optBoolean("joined");
        // The host keeps its empty default model when "host" is absent, is not an object, or
        // JsonReflector returns null.
        JSONObject hostJson = json.optJSONObject("host");
        if (hostJson != null) {
            WaUserInfoModel parsed = JsonReflector.fromJsonObject(WaUserInfoModel.class, hostJson);
            if (parsed != null) {
                info.host = parsed;
            }
        }
        JSONArray memberArray = json.optJSONArray("members");
        if (memberArray != null) {
            for (int i = 0; i < memberArray.length(); i++) {
                JSONObject member = memberArray.optJSONObject(i);
                // Entries that are not objects are skipped, and so are ones the reflector cannot
                // build. members holds only the parsed entries, so it can be shorter than the
                // array.
                if (member == null) {
                    continue;
                }
                WaUserInfoModel parsed = JsonReflector.fromJsonObject(WaUserInfoModel.class, member);
                if (parsed != null) {
                    info.members.add(parsed);
                }
            }
        }
        // A "size" key wins even when its value is 0. Without that key the count is one more than
        // the parsed members, so three members give 4.
        info.memberCount = json.has("size") ? json.optInt("size") : info.members.size() + 1;
        // Each element is kept in its string form through optString, and a missing array gives an
        // empty one.
        info.presetMsgs = readStrings(json.optJSONArray("preset_msgs")).toArray(new String[0]);
        info.recentMsgs = readMessages(json.optJSONArray("recent_msgs"));
        return info;
    }

    private static ArrayList<String> readStrings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** The room's last messages as text: plain strings, or message objects read from their content. */
    private static ArrayList<String> readMessages(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject message = array.optJSONObject(i);
            // An object element is taken as a message, and its "content" is turned into plain text
            // by MessageParser. Any other element is taken as text as it is. Null or empty results
            // are dropped.
            String text = message == null ? array.optString(i) : MessageParser.toPlainText(message.optString("content"));
            if (text != null && !text.isEmpty()) {
                list.add(text);
            }
        }
        return list;
    }

    /** Tells the observers that a caller changed this room. */
    public void notifyChanged() {
        // setChanged must come first, because Observable.notifyObservers tells no one unless the
        // object is marked changed.
        setChanged();
        notifyObservers();
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Returns the same roomId as getRoomId.
     */
    public String getGroupId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBackground() {
        return background;
    }

    public String getBackgroundUrl() {
        return background;
    }

    public String getGroup() {
        return group;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Returns the same value as getMemberCount.
     */
    public int getSize() {
        return memberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public WaUserInfoModel getHost() {
        return host;
    }

    /**
     * Returns the same host model as getHost.
     */
    public WaUserInfoModel getOwner() {
        return host;
    }

    public void setHost(WaUserInfoModel host) {
        this.host = host;
    }

    public ArrayList<WaUserInfoModel> getMembers() {
        return members;
    }

    public String[] getPresetMsgs() {
        return presetMsgs;
    }
}
