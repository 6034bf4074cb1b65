/*
 * Turns a chat payload into FeedEntryHolder items: parseMessages splits the text on "||", hands
 * each non-empty piece to parseMessage and flattens multi-image entries to their first image.
 * parseMessage builds a fresh ordered list of FormModelParser instances and returns the parse of
 * the first whose matchesForm accepts the string, so list order decides which form wins when
 * several match. Each parser supplies createModel, mostly JSON reflection through JsonReflector,
 * and summarize. The jump and voice parsers also fill cachedModel inside matchesForm, which their
 * extractContent then reads, so those depend on matchesForm having accepted the same string first.
 */
package unnamed;

import cn.fenbedex.corelib.core.utils.StringUtils;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaJumpModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaLinkModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaMultiImageModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaNewsModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaNotificationModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTextModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVideoModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVoiceModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCodec {

    /**
     * The split uses an escaped regex for the literal "||". String.split drops trailing empty
     * pieces, so "||" gives an empty array and an empty list, while "a||||b" yields "a", "", "b"
     * and the middle piece is skipped below.
     */
    public static ArrayList<FeedEntryHolder> parseMessages(String text) {

        ArrayList<FeedEntryHolder> groups = new ArrayList<>();

        // A null input returns an empty list rather than null.
        if (text == null) return groups;

        String[] rawMessages = text.split("\\|\\|");

        if (rawMessages.length == 0) return groups;

        for (int i = 0; i < rawMessages.length; i++) {

            String rawMessage = rawMessages[i];

            if (StringUtils.isEmpty(rawMessage)) continue;

            FeedEntryHolder holder = parseMessage(rawMessage);

            // A multi-image message becomes a single image entry through toImageEntry.
            if ("multi_image".equals(holder.id)) {
                // 多张图片
                FeedEntryHolder imageHolder = toImageEntry(holder);
                groups.add(imageHolder);
            } else {
                groups.add(holder);
            }
        }

        return groups;
    }

    /**
     * Mutates the holder in place: id becomes "image", model becomes the first element of
     * mImageModels, and text is rebuilt from that model's toString. Any later images are dropped.
     */
    private static FeedEntryHolder toImageEntry(FeedEntryHolder holder) {

        holder.id = "image";
        holder.model = ((WaMultiImageModel) holder.model).mImageModels.get(0);
        holder.text = holder.model.toString();

        return holder;
    }

    /**
     * Parsers are rebuilt on every call, so cachedModel state captured during matching never
     * carries over between messages.
     */
    public static FeedEntryHolder parseMessage(String json) {

        ArrayList<FormModelParser<?>> list = new ArrayList<FormModelParser<?>>();

        FormModelParser<WaTextModel> textPraser = textParser();

        //优先判断的要放前面
        list.add(jumpParser());
        list.add(voiceParser());
        list.add(videoParser());
        list.add(fileParser());
        list.add(linkParser());
        list.add(redPacketParser());
        list.add(tokenPacketParser());
        list.add(notificationParser());
        list.add(newsParser());
        // multi_image is tried before image, and both before text.
        list.add(multiImageParser());
        list.add(imageParser());
        // Text goes last because it accepts every string not starting with "{"; the final parse
        // after the loop is reached only for "{"-prefixed input that no parser accepts.
        list.add(textPraser);

        for (FormModelParser<?> parser : list) {
            if (parser.matchesForm(json))
                return parser.parse(json);
        }

        return textPraser.parse(json);
    }

    private static FormModelParser<WaTextModel> textParser() {
        return new FormModelParser<WaTextModel>("text") {

            protected WaTextModel createModel(String s) {

                WaTextModel model = new WaTextModel();

                // Only a string whose very first character is "{" is read as JSON; plain words, or
                // " {...}" with a leading space, are kept verbatim in mText.
                if (s.indexOf("{") != 0) {
                    model.mText = s;
                } else {
                    model = JsonReflector.fromJsonString(WaTextModel.class, s);
                }

                return model;
            }

            protected String summarize(WaTextModel model) {
                return model.getSummary();
            }

            // Plain text matches here directly; "{"-prefixed strings go to the base check.
            public boolean matchesForm(String s) {

                boolean maybePureText = s.indexOf("{") != 0;

                if (maybePureText) {
                    return true;
                }

                return super.matchesForm(s);
            }
        };
    }

    //链接
    public static FormModelParser<WaJumpModel> jumpParser() {

        return new FormModelParser<WaJumpModel>("jump") {
            protected WaJumpModel createModel(String s) {
                return JsonReflector.fromJsonString(WaJumpModel.class, s);
            }

            // Builds "[链接]" plus the title once and stores it in mSummary, so later calls return
            // the stored value.
            protected String summarize(WaJumpModel model) {
                if (!StringUtils.isEmpty(model.mSummary)) {
                    return model.mSummary;
                }
                model.mSummary = "[链接]" + model.mTitle;
                return model.mSummary;
            }

            // Returns the model captured by matchesForm and ignores s.
            protected String extractContent(String s) {
                return cachedModel.toString();
            }

            @Override
            public boolean matchesForm(String s) {

                // Only type "image_text" is mapped here: title, sub_title, url as cover image,
                // jump_type and jump_key. A missing type or non-JSON input throws JSONException
                // and falls to the base check.
                try {
                    WaJumpModel model = new WaJumpModel();
                    JSONObject object = new JSONObject(s);

                    String type = object.getString("type");

                    if ("image_text".equals(type)) {
                        model.mTitle = object.optString("title");
                        model.mDesc = object.optString("sub_title");
                        model.mCoverImage = object.optString("url");
                        model.mJumpType = object.optString("jump_type");
                        model.mJumpValue = object.optString("jump_key");

                        cachedModel = model;
                        return true;
                    }
                } catch (JSONException ignored) {
                }

                return super.matchesForm(s);
            }
        };
    }

    //语音
    public static FormModelParser<WaVoiceModel> voiceParser() {

        return new FormModelParser<WaVoiceModel>("voice") {
            protected WaVoiceModel createModel(String s) {
                return JsonReflector.fromJsonString(WaVoiceModel.class, s);
            }

            protected String summarize(WaVoiceModel model) {
                return "[语音]";
            }

            protected String extractContent(String s) {
                return cachedModel.toString();
            }

            @Override
            public boolean matchesForm(String s) {

                // Accepts type "audio" with an empty or missing form. url and script are required;
                // if either is missing, the JSONException drops to the base check.
                try {
                    JSONObject object = new JSONObject(s);

                    String type = object.getString("type");
                    String form = object.optString("form");
                    if ("audio".equals(type)
                            && StringUtils.isEmpty(form)) {

                        cachedModel = new WaVoiceModel();
                        cachedModel.mUrl = object.getString("url");
                        cachedModel.mDesc = object.optString("desc");
                        String script = object.getString("script");
                        try {
                            // script is an array of arrays, and the duration is the first number
                            // of its last entry, e.g. [[0,"a"],[3500,"b"]] gives 3500. A malformed
                            // script keeps the default duration but still matches.
                            JSONArray array = new JSONArray(script);
                            cachedModel.mDuration = array.getJSONArray(array.length() - 1).getLong(0);
                        } catch (Exception e) {
                        }

                        return true;
                    }
                } catch (JSONException ignored) {
                }

                return super.matchesForm(s);
            }
        };
    }

    //视频
    public static FormModelParser<WaVideoModel> videoParser() {
        // No matchesForm override, so matching is left entirely to the base FormModelParser.
        return new FormModelParser<WaVideoModel>("video") {
            protected WaVideoModel createModel(String s) {
                return JsonReflector.fromJsonString(WaVideoModel.class, s);
            }

            protected String summarize(WaVideoModel model) {
                return "[视频]";
            }
        };
    }

    //红包
    public static FormModelParser<WaRedPacketModel> redPacketParser() {
        // Matching is left to the base class; the summary comes from the model's own getSummary.
        return new FormModelParser<WaRedPacketModel>("red_packet") {
            protected WaRedPacketModel createModel(String s) {
                return JsonReflector.fromJsonString(WaRedPacketModel.class, s);
            }

            protected String summarize(WaRedPacketModel model) {
                return model.getSummary();
            }
        };
    }

    //token   红包
    public static FormModelParser<WaTokenPacketModel> tokenPacketParser() {
        // Same shape as the red packet parser: base-class matching and the model's getSummary.
        return new FormModelParser<WaTokenPacketModel>("token_packet") {
            protected WaTokenPacketModel createModel(String s) {
                return JsonReflector.fromJsonString(WaTokenPacketModel.class, s);
            }

            protected String summarize(WaTokenPacketModel model) {
                return model.getSummary();
            }
        };
    }

    //新闻
    private static FormModelParser<WaNewsModel> newsParser() {
        return new FormModelParser<WaNewsModel>("news") {
            protected WaNewsModel createModel(String s) {
                return JsonReflector.fromJsonString(WaNewsModel.class, s);
            }

            protected String summarize(WaNewsModel model) {
                // The summary is "[链接]" plus the title, computed on each call without caching.
                return "[链接]" + model.mTitle;
            }

            // Any JSON object with a non-empty title matches, which is why jump, whose objects
            // also carry a title, must come earlier in the list.
            @Override
            public boolean matchesForm(String s) {

                try {
                    JSONObject object = new JSONObject(s);
                    if (object.has("title")) {
                        String title = object.getString("title");
                        if (!StringUtils.isEmpty(title)) {
                            return true;
                        }
                    }
                } catch (JSONException ignored) {
                }

                return super.matchesForm(s);
            }
        };
    }

    //多图消息
    private static FormModelParser<WaMultiImageModel> multiImageParser() {
        return new FormModelParser<WaMultiImageModel>("multi_image") {

            protected WaMultiImageModel createModel(String s) {
                return JsonReflector.fromJsonString(WaMultiImageModel.class, s);
            }

            protected String summarize(WaMultiImageModel model) {
                return "[图片]";
            }

            @Override
            public boolean matchesForm(String s) {

                // A missing or zero total rejects at once without the base check; otherwise a
                // result array with at least one element matches, and a missing result throws and
                // falls to the base check.
                try {
                    JSONObject object = new JSONObject(s);

                    int total = object.optInt("total");
                    if (total == 0) return false;

                    JSONArray array = object.getJSONArray("result");

                    return array.length() >= 1;
                } catch (JSONException ignored) {
                }

                return super.matchesForm(s);
            }

        };
    }

    // 单张图片
    private static FormModelParser<WaSingleImageModel> imageParser() {

        return new FormModelParser<WaSingleImageModel>("image") {

            protected WaSingleImageModel createModel(String s) {
                return JsonReflector.fromJsonString(WaSingleImageModel.class, s);
            }

            protected String summarize(WaSingleImageModel model) {
                // The summary is the model's mText.
                return model.mText;
            }

            @Override
            public boolean matchesForm(String s) {

                // Matches type "image"; non-JSON input, including plain text that reaches here
                // before the text parser, prints a stack trace and falls to the base check.
                try {
                    JSONObject object = new JSONObject(s);
                    String type = object.optString("type", "");
                    if (type.equals("image")) return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return super.matchesForm(s);
            }
        };
    }

    // 系统通知
    private static FormModelParser<WaNotificationModel> notificationParser() {
        // Base-class matching; the summary is the model's stored mSummary.
        return new FormModelParser<WaNotificationModel>("notification") {
            protected WaNotificationModel createModel(String s) {
                return JsonReflector.fromJsonString(WaNotificationModel.class, s);
            }

            protected String summarize(WaNotificationModel model) {
                return model.mSummary;
            }
        };
    }

    // 文件
    private static FormModelParser<WaFileModel> fileParser() {
        // Base-class matching; the summary is the model's mSummary field.
        return new FormModelParser<WaFileModel>("file") {
            protected WaFileModel createModel(String s) {
                return JsonReflector.fromJsonString(WaFileModel.class, s);
            }

            protected String summarize(WaFileModel model) {
                return model.mSummary;
            }
        };
    }

    //链接卡片
    private static FormModelParser<WaLinkModel> linkParser() {
        // Base-class matching; the summary is the model's mOriginalText.
        return new FormModelParser<WaLinkModel>("link") {
            protected WaLinkModel createModel(String s) {
                return JsonReflector.fromJsonString(WaLinkModel.class, s);
            }

            protected String summarize(WaLinkModel model) {
                return model.mOriginalText;
            }
        };
    }

}
