/*
 * Holds one group's profile, membership and display state, and answers whether a given uid, or the
 * signed-in user's uid from AppConfig, is the host or an auditor. It notifies two kinds of
 * watchers: java.util.Observable observers through notifyChange, and a list of ColorSelectListener
 * objects through the notify methods, each of which loops over a copy of that list. toJson and
 * fromJson write and read the same short keys for a subset of fields, and copyFrom overwrites
 * another fixed subset from a second instance. getSortValue lets a list order groups by sortTime
 * when it is set, otherwise by time.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.TimedItem;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ColorSelectListener;
import unnamed.ThemeModel;

public class GroupInfoModel extends Observable implements TimedItem {

    public String groupId;
    public String name;
    public String description;
    public String avatar;
    public String background;
    public int total;                        // 总人数
    public int size;                         // 在线人数
    public int count;                        // 管理人员+群主个数
    public boolean isOpen;
    public String visibility;
    public String membersVisibility;
    public String joinedVisibility;
    /**
     * Raw host user object; hasHost and isHost read its "uid" field directly, alongside the parsed
     * hostUser model.
     */
    public JSONObject host;
    public WaUserInfoModel hostUser;        // 通过host返回的userInfoModel
    public JSONArray managers;               // 管理人员和群主
    public JSONArray members;
    public JSONArray rules;
    /**
     * Array of user objects whose order matters: isFirstAuditor only checks index 0, while
     * containsAuditor scans every entry by its "uid".
     */
    public JSONArray auditors;
    public int maxMembers;
    public WaTalkModel talkModel;
    public JSONArray tags;
    /**
     * Holds the "observed_group_total" count read and written by the accessors below; the setter
     * does nothing while this is null.
     */
    public JSONObject observedGroup;

    public int unreadCount;
    public String notice;
    public JSONObject location;
    public int memberLevel;
    public boolean allowJoin;
    public WaUserInfoModel owner;
    public int level;

    public long time;

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public long getSortValue() {
        // -1 marks sortTime as unset, so sortTime -1 with time 500 sorts by 500, while sortTime
        // 800 sorts by 800 whatever time is.
        return sortTime == -1 ? time : sortTime;
    }

    public long sortTime = -1;

    public void notifyChange() {
        // Observable only notifies when its changed flag is set, so setChanged must come first or
        // notifyObservers does nothing.
        setChanged();
        notifyObservers();
    }

    public boolean hasHost() {
        // A missing uid reads as 0, so a host object without a uid, or with uid 0, counts as no
        // host.
        return host != null && host.optInt("uid", 0) != 0;
    }

    public boolean isCurrentUserFirstAuditor() {
        return isFirstAuditor(AppConfig.getUid());
    }

    public boolean isFirstAuditor(int uid) {
        if (auditors == null || auditors.length() == 0) {
            return false;
        }
        try {
            // Only the first entry is checked; a non-object entry at index 0 makes getJSONObject
            // throw and the answer false.
            JSONObject object = auditors.getJSONObject(0);
            WaUserInfoModel model = new WaUserInfoModel(object);
            return model.getUserId() == uid;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean containsAuditor(int uid) {
        if (auditors == null || auditors.length() == 0) {
            return false;
        }
        boolean ret = false;
        try {
            // Scans every entry without stopping at a match; entries that are not objects or lack
            // an int uid throw inside the inner try and are skipped.
            for (int i = 0; i < auditors.length(); i++) {
                try {
                    JSONObject object = auditors.getJSONObject(i);
                    if (object.getInt("uid") == uid) {
                        ret = true;
                    }
                } catch (JSONException e) {
                }

            }
        } catch (Exception e) {
        }
        return ret;
    }

    public boolean isCurrentUserHost() {
        return isHost(AppConfig.getUid());
    }

    public boolean isHost(int uid) {
        // Both host and hostUser must be set; with either one null the answer is false even if the
        // other names this uid.
        if (host == null || hostUser == null) {
            return false;
        }
        // The parsed model is checked first and the raw host uid second, so if the two disagree a
        // match on either one returns true.
        if(hostUser.getUserId() == uid) {
            return true;
        }
        try {
            JSONObject userObject = host;
            int userId = userObject.getInt("uid");
            if (userId == uid) {
                return true;
            }
        } catch (JSONException e) {
        }
        return false;
    }

    public boolean hasCurrentUser() {
        return currentUser != null;
    }

    public boolean isInvisible() {
        // The comparisons are exact and case-sensitive; a null or unknown visibility makes all
        // three of these checks false.
        return visibility != null && visibility.equals("INVISIBLE");
    }

    public boolean isPublic() {
        return visibility != null && visibility.equals("PUBLIC");
    }

    public boolean isPrivate() {
        return visibility != null && visibility.equals("PRIVATE");
    }

    public int getObservedGroupTotal() {
        try {
            if (observedGroup != null) {
                // getInt throws when the key is missing or not numeric, and the catch turns that
                // into 0.
                return observedGroup.getInt("observed_group_total");
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public void setObservedGroupTotal(int total) {
        try {
            if (observedGroup != null) {
                observedGroup.put("observed_group_total", total);
            }
        } catch (Exception e) {

        }
    }

    public void notifyBadgeChanged(int bg_color) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // Looping over a copy keeps a listener that adds or clears listeners during its callback
        // from disturbing this loop.
        ArrayList<ColorSelectListener> copyListeners = new ArrayList<>(listeners);
        for (ColorSelectListener listener : copyListeners) {
            listener.onBgColorChanged(bg_color);
        }
    }

    public void notifyCountChanged(int count) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        ArrayList<ColorSelectListener> copyListeners = new ArrayList<>(listeners);
        for (ColorSelectListener listener : copyListeners) {
            // The count value is delivered through onHighlightColorChanged.
            listener.onHighlightColorChanged(count);
        }
    }

    public void addListener(ColorSelectListener listener) {
        if (listeners == null) {
            // The list is created lazily even when a null listener is then rejected; equals-based
            // contains drops duplicates.
            listeners = new ArrayList<>();
        }
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        if (listeners == null) {
            return;
        }
        listeners.clear();
    }

    public void notifyStatsChanged() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        ArrayList<ColorSelectListener> copyListeners = new ArrayList<>(listeners);
        for (ColorSelectListener listener : copyListeners) {
            // Pushes both current theme colors to every listener, so theme must be non-null here.
            listener.onBgColorChanged(theme.getBgColor());
            listener.onHighlightColorChanged(theme.getHighlightColor());
        }
    }

    public void copyFrom(GroupInfoModel info) {
        // The JSON and model fields are assigned by reference, so both instances then share the
        // same host, auditors, location and owner objects; groupId, members, managers, rules, tags
        // and theme keep this instance's values.
        name = info.name;
        description = info.description;
        avatar = info.avatar;
        background = info.background;
        total = info.total;
        size = info.size;
        count = info.count;
        isOpen = info.isOpen;
        flag = info.flag;
        notice = info.notice;
        host = info.host;
        hostUser = info.hostUser;
        visibility = info.visibility;
        auditors = info.auditors;
        owner = info.owner;
        location = info.location;
        memberLevel = info.memberLevel;
        membersVisibility = info.membersVisibility;
        joinedVisibility = info.joinedVisibility;
        allowJoin = info.allowJoin;
        unreadCount = info.unreadCount;
        level = info.level;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are absent from the
            // output.
            object.put("group", groupId);
            object.put("name", name);
            object.put("desc", description);
            object.put("avatar", avatar);
            object.put("background", background);
            object.put("total", total);
            object.put("count", count);
            object.put("size", size);
            object.put("host", host);
            object.put("location", location);
            object.put("visibleState", visibility);
            object.put("auditor", auditors);
            object.put("members_visibility", membersVisibility);
            object.put("joined_visibility", joinedVisibility);
        } catch (Exception e) {

        }
        return object.toString();
    }

    public void fromJson(String json) {
        try {
            // Fields are assigned in order until the first required key is missing or mistyped;
            // the get calls then throw and every later field keeps its old value, e.g. an absent
            // "host" leaves location, visibility and auditors unchanged. The opt calls do not
            // throw on missing keys.
            JSONObject object = new JSONObject(json);
            groupId = object.optString("group");
            name = object.getString("name");
            description = object.getString("desc");
            avatar = object.getString("avatar");
            background = object.getString("background");
            membersVisibility = object.optString("members_visibility");
            joinedVisibility = object.optString("joined_visibility");
            total = object.getInt("total");
            size = object.getInt("size");
            count = object.getInt("count");
            host = object.getJSONObject("host");
            location = object.getJSONObject("location");
            visibility = object.getString("visibleState");
            auditors = object.getJSONArray("auditor");

        } catch (Exception e) {

        }
    }

    private ExceptionCallback callback;

    public void setCallback(ExceptionCallback callback) {
        this.callback = callback;
    }

    public void resetCallback() {
        // Reports to the stored callback with a null exception; nothing happens if no callback was
        // set.
        if (callback != null)
            callback.onException(null);
    }


    public ThemeModel theme = new ThemeModel();
    public boolean changed = false;
    /**
     * Created on the first addListener call, which is why every reader checks for null.
     */
    private ArrayList<ColorSelectListener> listeners;
    public int flag;
    public boolean selected;
    /** Picked in a group picker (or pinned to the top of a list). */
    public boolean isTop;
    /** A section header row in group lists rather than a group. */
    public boolean isFavorite;
    public boolean pinned;
    public boolean muted;
    public boolean joined;
    public String subtitle;
    public String remark;
    public int sortOrder;
    public int capacity;
    public GroupPage page;
    public WaUserInfoModel currentUser;
    public boolean loaded = false;

    public static class GroupPage {
        public List<GroupInfoModel> groups;
        public List<GroupInfoModel> recommendGroups;
        public int totalCount;
        public int pageCount;
        public boolean hasMore;

    }
}
