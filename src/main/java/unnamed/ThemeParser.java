/*
 * Turns one theme object from a JSON response into a ChatItem. parseTheme reads the theme itself
 * through buildTopic and every comment through parseComment. It then reads counters, author,
 * groups, actors, sources and danmus and copies them onto the item and its ChatState header. It
 * returns null when the theme has no content, when any entry is an answer, or when a JSONException
 * is thrown; isErrorResponse screens a whole response before parsing. Static state is shared
 * across calls: a counter and a growing interval decide when a parse adds an empty jump group
 * entry, and recordStarGroup keeps recent group ids in a preference store.
 */
package unnamed;

import cn.fenbedex.corelib.core.utils.TextUtil;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.card_feature.recommend.RecommendActor;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserModel;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.base_model.ChatStateFactory;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.danmu.DanmuItem;
import cn.fenbedex.fensib.danmu.DanmuLayout;
import cn.fenbedex.fensib.danmu.DanmuPosition;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeParser {
    /**
     * Created on the first recordStarGroup call and reused after that.
     */
    private static PreferenceStore recentStarGroupStore;
    /**
     * Counts non-clearHint parses since the last empty jump group entry was added, and is reset to
     * 0 when one is added.
     */
    private static int insertCounter;
    /**
     * Starts at 3 and grows by 2 each time an entry is added, so entries get farther apart.
     */
    private static int insertInterval;

    static {
        ThemeParser.insertInterval = 3;
    }

    /**
     * Returns false only when all of these hold: the text parses, err_no is present and 0 (a
     * missing err_no counts as -1), result is a non-null object, and its sessions key is present
     * and non-null. isNull is also true for a missing key.
     */
    public static boolean isErrorResponse(String response) {
        if (ClickGuard.isBlank(response)) {
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("err_no", -1) != 0) {
                return true;
            }
            if (json.isNull("result")) {
                return true;
            }
            JSONObject result = json.optJSONObject("result");
            return result == null || result.isNull("sessions");
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Defaults clearHint to false, so the call takes part in the jump group counting.
     */
    public static ChatItem parseTheme(JSONObject jsonObject) {
        return ThemeParser.parseTheme(jsonObject, false);
    }

    public static ChatItem parseTheme(JSONObject jsonObject, boolean clearHint) {
        return ThemeParser.parseTheme(jsonObject, clearHint, new ChatItem());
    }

    /**
     * Passing an item reuses it. Only subItems is cleared, and its header object is reused and
     * overwritten below. Fields set only conditionally, such as pinned and type, keep their old
     * values when their keys are missing.
     */
    public static ChatItem parseTheme(JSONObject jsonObject, boolean clearHint, ChatItem out) {
        ChatItem data;
        if (out == null) {
            data = new ChatItem();
        } else {
            out.subItems.clear();
            data = out;
        }

        try {
            // Both keys are required: getJSONObject and getJSONArray throw when theme or comments
            // is missing, and the catch turns that into null.
            JSONObject jsonTheme = jsonObject.getJSONObject("theme");
            JSONArray jsonCards = jsonObject.getJSONArray("comments");
            boolean like = jsonObject.has("like") && jsonObject.getBoolean("like");
            String originJson = jsonObject.toString();
            new JSONArray();
            if (jsonObject.has("other_topics")) {
                jsonObject.optJSONArray("other_topics");
            }

            long timestamp = jsonObject.optLong("timestamp");
            // The fallback applies only when timestamp is absent. A present 0 stays 0 and is
            // replaced later by the theme's created_at.
            if (!jsonObject.has("timestamp")) {
                timestamp = jsonObject.optLong("created_at");
            }

            String subrootTopic = jsonObject.optString("subroot_topic");
            jsonObject.optJSONArray("subroot_topics");
            boolean followable =
                    jsonObject.has("topic_followable") && jsonObject.getBoolean("topic_followable");
            JSONObject status = jsonObject.optJSONObject("theme_status");
            long comments = 0;
            long danmus = 0;
            long forwards = 0;
            long popScore = 0;
            long likes = 0;
            boolean favorited = false;
            long favorites = 0;
            boolean liked;
            // Without theme_status, every counter stays 0 and liked stays false.
            if (status != null) {
                liked = status.optBoolean("liked");
                likes = status.optLong("likes");
                danmus = status.optLong("danmus");
                forwards = status.optLong("forwards");
                favorites = status.optLong("favorites");
                favorited = status.optBoolean("favorited");
                comments = status.optLong("comments");
                popScore = status.optLong("pop_score");
            } else {
                liked = false;
            }

            // The top-level like flag is what buildTopic receives as liked; the liked value from
            // theme_status goes to the header instead.
            cn.fenbedex.fensib.common.ChatItem topic = ThemeParser.buildTopic(jsonTheme, followable, subrootTopic, originJson, likes, like,
                    clearHint);
            MessageParser.attachSourceFromMessage(topic);
            // With a new item, empty content leaves data.content null, and the method returns null
            // after the comments are parsed.
            if (!TextUtil.isEmpty(topic.content)) {
                topic.rank = timestamp;
                data.content = topic;
                data.id = jsonTheme.optLong("lego_id");
            }

            // read becomes true if any topic entry has type group_notification; a moment_status
            // further down also forces it to true.
            boolean onNotify = false;
            if (topic.items != null) {
                for (FeedEntryApi entry : topic.items) {
                    if ("group_notification".equals(entry.getType())) {
                        onNotify = true;
                    }
                }
            }

            data.read = onNotify;
            String authorJson = jsonObject.optString("author");
            // author is read twice: here its text is mapped onto topic.user by reflection, and
            // later its fields feed the header.
            if (!StringUtils.isEmpty(authorJson)) {
                topic.user = JsonReflector.fromJsonString(WaUserInfoModel.class, authorJson);
            }

            // Comments that yield no entries come back null and are left out, so subItems can be
            // shorter than comments.
            for (int i = 0; i < jsonCards.length(); i++) {
                ChatSession session = ThemeParser.parseComment(jsonCards.getJSONObject(i));
                if (session != null) {
                    data.subItems.add(session);
                }
            }

            data.items = jsonObject.optJSONArray("jump_groups");
            data.data = jsonObject.optJSONObject("banner");
            if (data.content == null) {
                return null;
            }

            ArrayList<FeedEntryApi> items = new ArrayList<>();
            items.addAll(data.content.items);
            String description = "";
            boolean answerFlag = false;
            // description always comes from the first entry: summary text for text, the news title
            // for news, and empty for other types or an empty list. The loop also stops at the
            // first entry of type answer, which makes the whole theme return null.
            for (FeedEntryApi item : items) {
                FeedEntryApi firstItem = items.get(0);
                if (description != null && description.length() == 0) {
                    if ("text".equals(firstItem.getType())) {
                        description = firstItem.getSummary();
                    } else if ("news".equals(firstItem.getType())) {
                        description = ((FireworksItem) firstItem.getDataModel()).title;
                    }
                }

                if (description == null) {
                    description = "";
                }

                if (item.getType().equals("answer")) {
                    answerFlag = true;
                    break;
                }
            }

            if (answerFlag) {
                return null;
            }
            ArrayList<RecommendActor> actors = new ArrayList<>();
            // Each actor object maps uid, name, avatar and action_type onto a RecommendActor;
            // without an actors array the list is empty.
            JSONArray jsonActors = jsonObject.optJSONArray("actors");
            if (jsonActors != null) {
                for (int i = 0; i < jsonActors.length(); ++i) {
                    JSONObject jsonActor = (JSONObject) jsonActors.get(i);
                    int actorUid = jsonActor.optInt("uid");
                    String actorName = jsonActor.optString("name");
                    String actorAvatar = jsonActor.optString("avatar");
                    int actionType = jsonActor.optInt("action_type");
                    RecommendActor actor = new RecommendActor();
                    actor.setUid(actorUid);
                    actor.setName(actorName);
                    actor.setAvatar(actorAvatar);
                    actor.setActionType(actionType);
                    actors.add(actor);
                }
            }

            data.cards = actors;
            data.extra = jsonObject.optJSONObject("member_group");
            JSONObject user;
            int uid;
            String name;
            int level;
            String avatar;
            String avatarWidget;
            // Without an author object the header gets uid 0, level 1, a null name and empty
            // avatar strings.
            if (jsonObject.has("author") && (user = jsonObject.optJSONObject("author")) != null) {
                uid = user.optInt("uid");
                name = user.optString("name");
                level = user.optInt("level");
                avatar = user.optString("avatar");
                avatarWidget = user.optString("avatar_widget");
            } else {
                avatar = "";
                avatarWidget = "";
                name = null;
                level = 1;
                uid = 0;
            }

            // group stays an empty GroupInfoModel without from_group; its hasHost result later
            // gates the jump group entry.
            JSONObject fromGroup = jsonObject.optJSONObject("from_group");
            GroupInfoModel group = new GroupInfoModel();
            if (fromGroup != null) {
                FansGroupManager.fillGroup(fromGroup, group);
            }

            JSONObject groupStatusJson = jsonObject.optJSONObject("group_status");
            FansGroup groupStatus = new FansGroup();
            // pinned is set only when group_status is present.
            if (groupStatusJson != null) {
                groupStatus.setToppedAt(groupStatusJson.optLong("topped_at"));
                groupStatus.setSelectedAt(groupStatusJson.optLong("selected_at"));
                groupStatus.setPublish(groupStatusJson.optLong("publish"));
                groupStatus.setUnaudit(groupStatusJson.optBoolean("unaudit"));
                groupStatus.setPublishedAt(groupStatusJson.optLong("published_at"));
                groupStatus.setLevel(groupStatusJson.optLong("level"));
                data.pinned = groupStatus.build();
            }

            // creator becomes the sender and auditor the receiver; each stays an empty WaUserModel
            // when its object is missing.
            JSONObject refer = jsonObject.optJSONObject("creator");
            WaUserModel sender = new WaUserModel();
            if (refer != null) {
                sender.mName = refer.optString("name");
                sender.mAvatar = refer.optString("avatar");
                sender.mUid = refer.optInt("uid");
            }

            JSONObject momentStatus = jsonObject.optJSONObject("moment_status");
            if (momentStatus != null) {
                data.read = true;
                data.type = momentStatus.optString("name");
            }

            JSONObject jsonAuditor = jsonObject.optJSONObject("auditor");
            WaUserModel receiver = new WaUserModel();
            if (jsonAuditor != null) {
                receiver.mName = jsonAuditor.optString("name");
                receiver.mAvatar = jsonAuditor.optString("avatar");
                receiver.mUid = jsonAuditor.optInt("uid");
            }

            // A missing sources array gives no groups, and an entry without a group object is
            // skipped.
            JSONArray jsonGroups = jsonObject.optJSONArray("sources");
            ArrayList<GroupInfoModel> groups = new ArrayList<>();
            for (int idx = 0; jsonGroups != null && idx < jsonGroups.length(); ++idx) {
                JSONObject source = jsonGroups.getJSONObject(idx).optJSONObject("group");
                if (source == null) {
                    continue;
                }
                GroupInfoModel sourceGroup = new GroupInfoModel();
                sourceGroup.name = source.optString("name");
                sourceGroup.background = source.optString("background");
                sourceGroup.avatar = source.optString("avatar");
                sourceGroup.groupId = source.optString("group");
                groups.add(sourceGroup);
            }

            ChatState theme = new ChatState();
            // Reusing the existing header keeps a passed-in item's ChatState object, whose fields
            // the setters below overwrite.
            if (data.header != null) {
                theme = data.header;
            }

            theme.setFlagged(liked);
            theme.setElapsed(likes);
            theme.setOffset(favorites);
            theme.setDelay(popScore);
            theme.setRightSide(favorited);
            theme.setRemaining(comments);
            theme.setLevel(danmus);
            theme.setTotal(forwards);
            theme.setCount(uid);
            theme.setNameText(name);
            theme.setTipText(avatarWidget);
            theme.setCountValue(level);
            theme.setNotifyText(avatar);
            theme.setSubText(topic.url);
            theme.setItem(group);
            theme.setFansGroup(groupStatus);
            theme.setSender(sender);
            theme.setReceiver(receiver);
            theme.setItems(groups);
            theme.setJson(jsonGroups);
            // A non-zero timestamp wins; with timestamp 0 and a theme created_at of 1500, time
            // becomes 1500.
            if (timestamp == 0) {
                data.time = jsonTheme.optLong("created_at");
            } else {
                data.time = timestamp;
            }

            data.header = theme;
            // title keeps the theme's created_at as text, and subtitle keeps the whole input
            // object as JSON text.
            data.title = jsonTheme.optString("created_at");
            data.subtitle = jsonObject.toString();
            data.tag = description;
            JSONArray jsonDanmus = jsonObject.optJSONArray("danmus");
            ArrayList<DanmuItem> danmuList = new ArrayList<DanmuItem>();

            // A missing danmus array gives no danmus, and a danmu without positions gets none.
            for (int i = 0; jsonDanmus != null && i < jsonDanmus.length(); ++i) {
                JSONObject jsonDanmu = jsonDanmus.getJSONObject(i);
                DanmuItem danmu = new DanmuItem();
                danmu.id = jsonDanmu.optInt("did");
                danmu.userId = jsonDanmu.optInt("uid");
                danmu.createdAt = jsonDanmu.optLong("created_at");
                danmu.legoId = jsonDanmu.optInt("lego_id");
                danmu.text = jsonDanmu.optString("text");
                danmu.foreground = jsonDanmu.optInt("foreground");
                danmu.background = jsonDanmu.optInt("background");
                danmu.bubble = jsonDanmu.optInt("bubble");
                danmu.animation = jsonDanmu.optInt("animation");
                JSONArray jsonPositions = jsonDanmu.optJSONArray("positions");
                ArrayList<DanmuPosition> positions = new ArrayList<DanmuPosition>();

                for (int j = 0; jsonPositions != null && j < jsonPositions.length(); ++j) {
                    JSONObject jsonPosition = jsonPositions.getJSONObject(j);
                    String extras = jsonPosition.optString("extras");
                    DanmuPosition position = new DanmuPosition();
                    position.anchor = jsonPosition.optString("anchor");
                    // A corner anchor is handed to DanmuLayout.applyCorner and adds no position.
                    // Any other anchor needs extras to be JSON object text; an empty or invalid
                    // extras throws a JSONException that makes the whole parse return null.
                    if ("corner".equals(position.anchor)) {
                        DanmuLayout.applyCorner(danmu, jsonPosition);
                    } else {
                        JSONObject jsonExtras = new JSONObject(extras);
                        position.src = jsonExtras.optString("src");
                        position.frame = jsonExtras.optString("frame");
                        position.frameIndex = jsonExtras.optInt("frameIndex");
                        position.x = jsonPosition.optInt("x");
                        position.y = jsonPosition.optInt("y");
                        position.xRatio = (float) jsonPosition.optDouble("x_ratio");
                        position.yRatio = (float) jsonPosition.optDouble("y_ratio");
                        positions.add(position);
                    }
                }

                danmu.positions = positions;
                danmuList.add(danmu);
            }

            data.danmus = danmuList;
            // The jump_groups value read earlier is replaced here by an empty array, so only the
            // insertion below can give it content.
            data.items = new JSONArray();
            // after a growing number of parsed themes, add one empty jump group entry
            if (!clearHint) {
                // With interval 3, the fourth counted parse makes the counter 4. If topic.url was
                // not among the recent groups and group has no host, one empty entry is added, the
                // interval becomes 5 and the counter 0, so the next entry needs six more parses.
                // recordStarGroup runs only once the counter passes the interval, and it records
                // the url as a side effect.
                ThemeParser.insertCounter++;
                if (ThemeParser.insertCounter > ThemeParser.insertInterval && !ThemeParser.recordStarGroup(topic.url)
                        && !group.hasHost()) {
                    data.items = new JSONArray();
                    data.items.put(new JSONObject());
                    ThemeParser.insertInterval += 2;
                    ThemeParser.insertCounter = 0;
                }
            }

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // keeps up to 20 recent group ids; returns true if the group was already recorded
    public static boolean recordStarGroup(String groupId) {
        // The store holds JSON array text, with "[]" as its default.
        if (ThemeParser.recentStarGroupStore == null) {
            ThemeParser.recentStarGroupStore =
                    new PreferenceStore(WaApplication.appContext, "recent_star_group1", "[]");
        }

        String json = ThemeParser.recentStarGroupStore.get();
        try {
            JSONArray groups = new JSONArray(json);
            for (int i = 0; i < groups.length(); i++) {
                if (groupId.equals(groups.getString(i))) {
                    return true;
                }

            }

            // A new id is appended, and once the array passes 20 the oldest at index 0 is dropped:
            // the 21st id pushes out the first, leaving 20.
            groups.put(groupId);
            if (groups.length() > 20) {
                groups.remove(0);
            }

            ThemeParser.recentStarGroupStore.set(groups.toString());
        } catch (Exception e) {
        }

        // Reached for new ids and after any exception, which is swallowed, so failures read as not
        // recorded.
        return false;
    }

    /**
     * Builds the common ChatItem for the theme. lego_id, answer, brick_id, likes, from and
     * created_at fill its fields. The other value, itself JSON text, supplies url from group and
     * hidden from random_deliver.
     */
    private static cn.fenbedex.fensib.common.ChatItem buildTopic(JSONObject jsonTheme, boolean followable, String subrootTopic, String originJson, long likes, boolean liked, boolean clearHint) {
        cn.fenbedex.fensib.common.ChatItem topic = new cn.fenbedex.fensib.common.ChatItem();
        topic.muted = clearHint;
        topic.sourceId = jsonTheme.optLong("lego_id");
        topic.content = jsonTheme.optString("answer");
        topic.updateTime = jsonTheme.optLong("brick_id");
        topic.parentId = jsonTheme.optLong("likes");
        topic.tag = subrootTopic;
        topic.read = true;
        topic.title = jsonTheme.optString("from");
        long msgTotal = jsonTheme.optLong("msg_total");
        if (jsonTheme.has("created_at")) {
            topic.count = jsonTheme.optLong("created_at", 0);
        }

        // isNull is also true for a missing key. Invalid JSON text in other is printed and leaves
        // url and hidden unset.
        if (!jsonTheme.isNull("other")) {
            try {
                JSONObject other = new JSONObject(jsonTheme.optString("other"));
                topic.json = other;
                other.optInt("publish", -1);
                String group = other.optString("group");
                boolean randomDeliver = other.optBoolean("random_deliver", false);
                topic.url = group;
                topic.hidden = randomDeliver;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // create receives the topic after its fields are filled, along with the message total and
        // the like values passed in; timestamp records the build time before load runs.
        topic.index =
                ChatStateFactory.create(topic.title, topic, msgTotal, likes, liked);
        topic.timestamp = System.currentTimeMillis();
        topic.load();
        return topic;
    }

    /**
     * Parses one comment's answer text into entries and returns null when there are none. A single
     * entry is also kept as the listener, while several entries become one list item each. endTime
     * holds the like count and enabled holds the liked flag.
     */
    private static ChatSession parseComment(JSONObject jsonComment) {
        long likes = jsonComment.optLong("likes");
        boolean liked = jsonComment.optBoolean("liked");
        ChatSession session = new ChatSession();
        ArrayList<FeedEntryHolder> entries =
                MessageParser.parseItems(jsonComment.optString("answer"), true);
        if (entries != null && !entries.isEmpty()) {
            if (entries.size() == 1) {
                session.listener = entries.get(0);
                session.items.add(new ChatListItem(new WaLabChatModel(session.listener)));
            } else {
                for (FeedEntryHolder entry : entries) {
                    session.items.add(new ChatListItem(new WaLabChatModel(entry)));

                }
            }

            session.timestamp = jsonComment.optLong("msg_id");
            session.sender = new WaUserInfoModel(jsonComment.optJSONObject("refer_author"));
            session.startTime = jsonComment.optLong("created_at");
            session.endTime = likes;
            session.enabled = liked;
            session.receiver = new WaUserInfoModel(jsonComment.optJSONObject("author"));
            return session;
        }

        return null;
    }
}
