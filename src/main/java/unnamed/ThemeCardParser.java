/*
 * Converts server JSON for theme cards into ChatItem objects for a list. parseSessionList walks
 * result.sessions and keeps each card that parseTheme accepts. parseTheme reads one session
 * object's theme, status counters, author, groups, creator, auditor, sources and danmus into a
 * ChatItem, building its content model with createBaseModel and its comment sessions with
 * parseComment. A card becomes null when its content text is empty, when any content entry has
 * type answer, or when a required field such as theme or comments is missing, which throws a
 * JSONException that is logged.
 */
package unnamed;

import cn.fenbedex.corelib.core.utils.StringUtil;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeCardParser {

    /**
     * Returns an empty list, never null, when result or sessions is absent. A JSONException from
     * malformed input or a non-object element is logged, and the items added before it are kept.
     */
    public static ArrayList<ChatItem> parseSessionList(String json) {
        ArrayList<ChatItem> sessions = new ArrayList<>();
        try {
            JSONObject jsonResult = new JSONObject(json);
            JSONObject jsonBody = jsonResult.optJSONObject("result");
            if (jsonBody == null) {
                return sessions;
            }
            JSONArray jsonArray = jsonBody.optJSONArray("sessions");
            if (jsonArray == null) {
                return sessions;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ChatItem item = parseTheme(jsonObject);
                if (item != null) {
                    sessions.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessions;
    }

    public static ChatItem parseTheme(JSONObject jsonObject) {
        // Treats the card as not local.
        return parseTheme(jsonObject, false);
    }

    public static ChatItem parseTheme(JSONObject jsonObject, boolean local) {
        // The local flag ends up in the content model's muted field through createBaseModel.
        return parseTheme(jsonObject, local, new ChatItem());
    }

    public static ChatItem parseTheme(JSONObject jsonObject, boolean local, ChatItem item) {
        // A reused item has only its subItems cleared here. Its other fields are overwritten only
        // where this method assigns them, and an existing header is reused as the ChatState.
        if (item == null) {
            item = new ChatItem();
        } else {
            item.subItems.clear();
        }
        try {
            JSONObject themeJson = jsonObject.getJSONObject("theme");
            JSONArray commentsJson = jsonObject.getJSONArray("comments");
            // hasLiked comes from the top-level like flag and goes to createBaseModel. The
            // theme_status liked flag read below is separate and goes to the ChatState.
            boolean hasLiked = jsonObject.has("like") && jsonObject.getBoolean("like");
            String commentsJsonStr = jsonObject.toString();
            JSONArray otherTopicsJsonArray = new JSONArray();
            if (jsonObject.has("other_topics")) {
                otherTopicsJsonArray = jsonObject.optJSONArray("other_topics");
            }

            // Example: {"created_at": 5} with no timestamp gives rankTime 5. With neither key,
            // rankTime is 0 and item.time later falls back to the theme's own created_at.
            long rankTime = jsonObject.optLong("timestamp");
            if (!jsonObject.has("timestamp")) {
                // fall back to the creation time when there is no timestamp
                rankTime = jsonObject.optLong("created_at");
            }

            String subroot_topic = jsonObject.optString("subroot_topic");
            JSONArray subroot_topics = jsonObject.optJSONArray("subroot_topics");

            boolean isSubscribed = false;
            // getBoolean throws on a value that is neither a boolean nor the string true or false,
            // which drops the whole card.
            if (jsonObject.has("topic_followable")) {
                isSubscribed = jsonObject.getBoolean("topic_followable");
            }

            boolean liked = false;
            boolean flagNoticed = false;
            long likes = 0;
            long comments = 0;
            long danmusCount = 0;
            long forwardsCount = 0;
            long favoritesCount = 0;
            long popScore = 0;

            // When theme_status is absent, every counter stays 0 and every flag stays false. These
            // values are copied into the ChatState further down.
            JSONObject themeStatusJson = jsonObject.optJSONObject("theme_status");
            if (themeStatusJson != null) {
                liked = themeStatusJson.optBoolean("liked");
                likes = themeStatusJson.optLong("likes");
                danmusCount = themeStatusJson.optLong("danmus");
                forwardsCount = themeStatusJson.optLong("forwards");
                favoritesCount = themeStatusJson.optLong("favorites");
                flagNoticed = themeStatusJson.optBoolean("favorited");
                comments = themeStatusJson.optLong("comments");
                popScore = themeStatusJson.optLong("pop_score");
            }

            cn.fenbedex.fensib.common.ChatItem model = createBaseModel(themeJson, isSubscribed, subroot_topic, commentsJsonStr, likes, hasLiked, local);
            MessageParser.attachSourceFromMessage(model);
            // Only a model with non-empty content becomes item.content. An empty one leaves
            // content null, and the card is rejected at the null check below, after the comments
            // are parsed.
            if (!StringUtil.isEmpty(model.content)) {
                model.rank = rankTime;
                item.content = model;
                item.id = themeJson.optLong("lego_id");
            }

            boolean read = false;
            // Any content entry of type group_notification marks the item read. A moment_status
            // object further down can also set read to true.
            if (model.items != null) {
                for (FeedEntryApi host : model.items) {
                    if ("group_notification".equals(host.getType())) {
                        read = true;
                    }
                }
            }
            item.read = read;

            String authorStr = jsonObject.optString("author");
            // The author object, read as a string, is mapped onto WaUserInfoModel by
            // JsonReflector. It is read again field by field below for the ChatState.
            if (!StringUtils.isEmpty(authorStr)) {
                model.user = JsonReflector.fromJsonString(WaUserInfoModel.class, authorStr);
            }

            int i = 0;
            // Comments that parseComment rejects are skipped, so subItems can be shorter than the
            // comments array.
            while (i < commentsJson.length()) {
                JSONObject commentJson = commentsJson.getJSONObject(i);
                ChatSession session = parseComment(commentJson);
                if (session != null) {
                    item.subItems.add(session);
                }
                i++;
            }

            item.items = jsonObject.optJSONArray("jump_groups");
            item.data = jsonObject.optJSONObject("banner");

            if (item.content == null) {
                return null;
            }
            ArrayList<FeedEntryApi> entries = new ArrayList<FeedEntryApi>();
            entries.addAll(item.content.items);
            boolean contains = false;
            String tag = "";
            Iterator<FeedEntryApi> it = entries.iterator();
            // The tag always comes from the first entry: its summary for text, or its
            // FireworksItem title for news. A null result becomes empty, and any other type leaves
            // it empty on every pass. The scan stops at the first answer entry, which rejects the
            // card. Example: entries [text "hi", image] give tag "hi" and the card is kept. An
            // empty list skips the loop, so the tag stays empty.
            while (it.hasNext()) {
                FeedEntryApi next = it.next();
                FeedEntryApi baseModel = entries.get(0);
                if (tag != null && tag.length() == 0) {
                    if ("text".equals(baseModel.getType())) {
                        tag = baseModel.getSummary();
                    } else if ("news".equals(baseModel.getType())) {
                        tag = ((FireworksItem) baseModel.getDataModel()).title;
                    }
                }
                if (tag == null) {
                    tag = "";
                }
                if (next.getType().equals("answer")) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                return null;
            }

            ArrayList<RecommendActor> actors = new ArrayList<RecommendActor>();
            JSONArray actorsArray = jsonObject.optJSONArray("actors");
            // Missing actor fields default to 0 or an empty string.
            if (actorsArray != null)
                for (int j = 0; j < actorsArray.length(); j++) {
                    JSONObject actorJson = (JSONObject) actorsArray.get(j);
                    int uid = actorJson.optInt("uid");
                    String name = actorJson.optString("name");
                    String avatar = actorJson.optString("avatar");
                    int actionType = actorJson.optInt("action_type");
                    RecommendActor actor = new RecommendActor();
                    actor.setUid(uid);
                    actor.setName(name);
                    actor.setAvatar(avatar);
                    actor.setActionType(actionType);
                    actors.add(actor);
                }
            item.cards = actors;
            JSONObject memberGroupJson = jsonObject.optJSONObject("member_group");
            item.extra = memberGroupJson;


            int uid = 0;
            String author_name = null;
            // Defaults apply when author is absent or not an object: uid 0, null name, level 1,
            // empty avatar and border. A present author without a level gets 0 from optInt, not 1.
            int authorLevel = 1;
            String author_avatar = "";
            String author_avatar_border = "";

            if (jsonObject.has("author")) {
                JSONObject authorJson = jsonObject.optJSONObject("author");
                if (authorJson != null) {
                    uid = authorJson.optInt("uid");
                    author_name = authorJson.optString("name");
                    authorLevel = authorJson.optInt("level");
                    author_avatar = authorJson.optString("avatar");
                    author_avatar_border = authorJson.optString("avatar_widget");
                }
            }
            JSONObject fromGroupJson = jsonObject.optJSONObject("from_group");
            GroupInfoModel groupInfoModel = new GroupInfoModel();
            // Without from_group, an empty GroupInfoModel is still passed to the ChatState.
            if (fromGroupJson != null) {
                FansGroupManager.fillGroup(fromGroupJson, groupInfoModel);
            }

            JSONObject groupStatusJson = jsonObject.optJSONObject("group_status");
            FansGroup groupStatus = new FansGroup();
            // item.pinned is set only when group_status exists. Otherwise a default FansGroup
            // still goes to the ChatState, and a reused item keeps its earlier pinned value.
            if (groupStatusJson != null) {
                groupStatus.setToppedAt(groupStatusJson.optLong("topped_at"));
                groupStatus.setSelectedAt(groupStatusJson.optLong("selected_at"));
                groupStatus.setPublish(groupStatusJson.optLong("publish"));
                groupStatus.setUnaudit(groupStatusJson.optBoolean("unaudit"));
                groupStatus.setPublishedAt(groupStatusJson.optLong("published_at"));
                groupStatus.setLevel(groupStatusJson.optLong("level"));
                item.pinned = groupStatus.build();
            }

            //创建者信息
            JSONObject creatorJson = jsonObject.optJSONObject("creator");
            WaUserModel creator = new WaUserModel();
            if (creatorJson != null) {
                creator.mName = creatorJson.optString("name");
                creator.mAvatar = creatorJson.optString("avatar");
                creator.mUid = creatorJson.optInt("uid");
            }

            JSONObject momentStatus = jsonObject.optJSONObject("moment_status");
            // moment_status marks the item read and sets its type from the status name.
            if (momentStatus != null) {
                item.read = true;
                item.type = momentStatus.optString("name");
            }

            //审核者信息
            JSONObject auditorJson = jsonObject.optJSONObject("auditor");
            WaUserModel auditor = new WaUserModel();
            if (auditorJson != null) {
                auditor.mName = auditorJson.optString("name");
                auditor.mAvatar = auditorJson.optString("avatar");
                auditor.mUid = auditorJson.optInt("uid");
            }

            //source信息
            JSONArray source = jsonObject.optJSONArray("sources");
            // A missing "sources" array gives no groups, and an element without a "group" object is skipped.
            ArrayList<GroupInfoModel> groups = new ArrayList<>();
            for (int j = 0; source != null && j < source.length(); j++) {
                JSONObject o = source.getJSONObject(j);
                JSONObject group = o.optJSONObject("group");
                if (group == null) {
                    continue;
                }
                GroupInfoModel sourceGroup = new GroupInfoModel();
                sourceGroup.name = group.optString("name");
                sourceGroup.background = group.optString("background");
                sourceGroup.avatar = group.optString("avatar");
                sourceGroup.groupId = group.optString("group");
                groups.add(sourceGroup);
            }

            // With a reused item, its existing ChatState object is updated in place rather than
            // replaced.
            ChatState chatState = new ChatState();
            if (item.header != null){
                chatState = item.header;
            }
            // Copies the theme_status values, the author fields, the from_group model, the group
            // status, creator, auditor, source groups and the raw sources array (null when absent)
            // into the ChatState. subText gets the group string from the theme's other JSON.
            chatState.setFlagged(liked);
            chatState.setElapsed(likes);
            chatState.setOffset(favoritesCount);
            chatState.setDelay(popScore);
            chatState.setRightSide(flagNoticed);
            chatState.setRemaining(comments);
            chatState.setLevel(danmusCount);
            chatState.setTotal(forwardsCount);
            chatState.setCount(uid);
            chatState.setNameText(author_name);
            chatState.setTipText(author_avatar_border);
            chatState.setCountValue(authorLevel);
            chatState.setNotifyText(author_avatar);
            chatState.setSubText(model.url);
            chatState.setItem(groupInfoModel);
            chatState.setFansGroup(groupStatus);
            chatState.setSender(creator);
            chatState.setReceiver(auditor);
            chatState.setItems(groups);
            chatState.setJson(source);

            // A rankTime of 0, from both keys missing or zero, falls back to the theme's
            // created_at.
            if (rankTime == 0) {
                item.time = themeJson.optLong("created_at");
            } else {
                item.time = rankTime;
            }
            item.header = chatState;
            // title holds the theme's created_at as text, and subtitle holds the whole session
            // JSON.
            item.title = themeJson.optString("created_at");
            item.subtitle = jsonObject.toString();
            item.tag = tag;
            // A missing "danmus" array gives no danmus, and a danmu without "positions" gets none.
            JSONArray danmuArray = jsonObject.optJSONArray("danmus");
            ArrayList<DanmuItem> dList = new ArrayList<>();
            for (int j = 0; danmuArray != null && j < danmuArray.length(); j++) {
                JSONObject jobject = danmuArray.getJSONObject(j);
                DanmuItem danmu = new DanmuItem();
                danmu.id = jobject.optInt("did");
                danmu.userId = jobject.optInt("uid");
                danmu.createdAt = jobject.optLong("created_at");
                danmu.legoId = jobject.optInt("lego_id");
                danmu.text = jobject.optString("text");
                danmu.foreground = jobject.optInt("foreground");
                danmu.background = jobject.optInt("background");
                danmu.bubble = jobject.optInt("bubble");
                danmu.animation = jobject.optInt("animation");
                JSONArray positionJArray = jobject.optJSONArray("positions");
                ArrayList<DanmuPosition> items = new ArrayList<>();
                for (int k = 0; positionJArray != null && k < positionJArray.length(); k++) {
                    JSONObject positionJ = positionJArray.getJSONObject(k);
                    String str = positionJ.optString("extras");
                    DanmuPosition position = new DanmuPosition();
                    position.anchor = positionJ.optString("anchor");
                    // A corner anchor is handed to DanmuLayout.applyCorner and is not added to
                    // positions. Any other anchor parses extras as a JSON object, so missing or
                    // malformed extras throw a JSONException and drop the whole card.
                    if ("corner".equals(position.anchor)) {
                        DanmuLayout.applyCorner(danmu, positionJ);
                    } else {

                        JSONObject strObject = new JSONObject(str);
                        position.src = strObject.optString("src");
                        position.frame = strObject.optString("frame");
                        position.frameIndex = strObject.optInt("frameIndex");
                        position.x = positionJ.optInt("x");
                        position.y = positionJ.optInt("y");
                        // optDouble gives NaN for a missing ratio, so the cast stores Float.NaN.
                        position.xRatio = (float) positionJ.optDouble("x_ratio");
                        position.yRatio = (float) positionJ.optDouble("y_ratio");
                        items.add(position);
                    }
                }
                danmu.positions = items;
                dList.add(danmu);
            }

            item.danmus = dList;
            item.items = new JSONArray();
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the theme's cn.fenbedex.fensib.common.ChatItem, storing the local flag in muted. "other" holds JSON encoded as
     * a string; when it is malformed the error is logged and url and hidden keep their defaults.
     * timestamp records the parse time, not a server time.
     */
    private static cn.fenbedex.fensib.common.ChatItem createBaseModel(JSONObject themeJson, boolean subscribed, String subrootTopic, String rawJson, long likes, boolean liked, boolean local) {
        cn.fenbedex.fensib.common.ChatItem model = new cn.fenbedex.fensib.common.ChatItem();
        model.muted = local;
        model.sourceId = themeJson.optLong("lego_id");
        // parseTheme rejects the card when this answer text is empty.
        model.content = themeJson.optString("answer");
        model.updateTime = themeJson.optLong("brick_id");
        model.parentId = themeJson.optLong("likes");
        model.tag = subrootTopic;
        model.read = true;
        model.title = themeJson.optString("from");
        long msgTotal = themeJson.optLong("msg_total");
        // count keeps its default when created_at is absent. When created_at is present but not
        // numeric, optLong supplies 0.
        if (themeJson.has("created_at")) {
            model.count = themeJson.optLong("created_at", 0);
        }
        // isNull is true both for a missing key and for JSON null, so neither is parsed.
        if (!themeJson.isNull("other")) {
            try {
                JSONObject otherJson = new JSONObject(themeJson.optString("other"));
                model.json = otherJson;
                int publish = otherJson.optInt("publish", -1);
                String group = otherJson.optString("group");
                boolean randomDeliver = otherJson.optBoolean("random_deliver", false);
                model.url = group;
                model.hidden = randomDeliver;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // index is built from the title, the model itself, msg_total, the theme_status like count
        // and the top-level like flag.
        model.index = ChatStateFactory.create(model.title, model, msgTotal, likes, liked);
        model.timestamp = System.currentTimeMillis();
        model.load();
        return model;
    }


    /**
     * Builds a ChatSession from one comment, or returns null when its answer yields no entries. A
     * single entry is also kept as session.listener, and several entries each become their own
     * ChatListItem.
     */
    static private ChatSession parseComment(JSONObject json) {
        long likes = json.optLong("likes");
        boolean liked = json.optBoolean("liked");
        ChatSession session = new ChatSession();
        ArrayList<FeedEntryHolder> entries = MessageParser.parseItems(json.optString("answer"), true);
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        if (entries.size() == 1) {
            session.listener = (entries.get(0));
            session.items.add(new ChatListItem(new WaLabChatModel(session.listener)));
        } else {
            for (FeedEntryHolder entry : entries) {
                session.items.add(new ChatListItem(new WaLabChatModel(entry)));
            }
        }
        // timestamp takes msg_id, endTime the like count and enabled the liked flag, as assigned
        // below. The two user models come from refer_author and author.
        session.timestamp = (json.optLong("msg_id"));
        session.sender = (new WaUserInfoModel(json.optJSONObject("refer_author")));
        session.startTime = (json.optLong("created_at"));
        session.endTime = (likes);
        session.enabled = (liked);
        session.receiver = new WaUserInfoModel(json.optJSONObject("author"));
        return session;
    }
}
