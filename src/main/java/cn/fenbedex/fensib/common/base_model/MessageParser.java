/*
 * Turns a stored message string into a list of typed feed entries, and derives summaries, cover
 * images and content equality from that list. A message is split on "||" into pieces. parseItem
 * offers each piece to an ordered chain of FeedParser instances, and the first one whose accepts
 * returns true parses it. parseItems then folds runs of images and of files into single entries,
 * keeps only one video, and adds helper text or image entries. mergeNewsAndImages, toPlainText,
 * getCoverImage, isEmptyText and isSameContent all build on that result, while other helpers add a
 * "from" field to entry JSON, format keywords and parse a chat list array.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.corelib.core.utils.StringHelper;
import cn.fenbedex.fensib.activity.WaActivityModel;
import cn.fenbedex.fensib.activity.vote.WaVoteModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserModel;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.ugc.FileAttachment;
import cn.fenbedex.fensib.home.user.ugc.FileListModel;
import cn.fenbedex.fensib.home.user.ugc.WaTodoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;

/**
 * Only static members; the parser chain is rebuilt on every parseItem call, so no parsing state is
 * kept between calls.
 */
public class MessageParser {
    /**
     * These arrays and the index below are public and non-final, so any caller can reassign them
     * or change their entries for every other user.
     */
    public static int[] colorPalette = {
            0xFFFB5D62, 0xFFFCA6A9, 0xFFFEE1E2, 0xFFFF7D00, 0xFFFFB873, 0xFFFFE7D0, 0xFF43C401,
            0xFF98DE74, 0xFFDCF4D0, 0xFF2DBAA6, 0xFF8CD9CE, 0xFFD8F2EE, 0xFF5DA2FF, 0xFFA6CCFF, 0xFFE1EEFF,
            0xFF7867FF, 0xFFAEA4FD, 0xFFE4E0FE, 0xFF7B8A9C, 0xFFB7BFC9, 0xFFE7E9ED
    };
    public static int defaultColorIndex = 0;

    public static int[] warmColors = {
            0xFFFFA627, 0xFF3BC1FF, 0xFFFF6627, 0xFF2DDB83, 0xFF6E72FF
    };

    public static int[] accentColors = {
            0xFFFCA6A9, 0xFFFFB873, 0xFF98DE74, 0xFFA6CCFF, 0xFFAEA4FD
    };

    /**
     * 把没有图片的新闻和后面的图片消息合并成一条
     */
    public static ArrayList<FeedEntryHolder> mergeNewsAndImages(String messageContent) {
        // Passing true keeps parseItems from adding a separate image entry after a news item, so
        // any news images stay inside the news model.
        ArrayList<FeedEntryHolder> list = parseItems(messageContent, true);

        FeedEntryHolder tempNewHolder = null;
        FeedEntryHolder tempImageInsertToNewsHolder = null;
        FireworksItem newsItem;
        // Each pass overwrites the holders, so the pair used is the last image-less news entry and
        // the last image or multi_image entry, in whatever order they appear in the list.
        for (FeedEntryHolder entry : list) {
            if ("news".equals(entry.id)) {
                newsItem = (FireworksItem) entry.model;
                // A news item whose images object is null is skipped, because only a non-null but
                // empty image set can receive the appended images.
                if (newsItem.images != null && newsItem.images.getCount() == 0) {
                    tempNewHolder = entry;
                }
            } else if ("image".equals(entry.id) || "multi_image".equals(entry.id)) {
                tempImageInsertToNewsHolder = entry;
            }
        }

        if (tempNewHolder != null && tempImageInsertToNewsHolder != null) {
            newsItem = (FireworksItem) tempNewHolder.model;
            // The image model is appended into the news model and the news text is re-serialized
            // from it, so the stored news now carries those images.
            newsItem.images.append((ImageResult) tempImageInsertToNewsHolder.model);
            tempNewHolder.text = newsItem.toString();

            // The image entry is dropped once its images live in the news entry, e.g. [news, text,
            // image] becomes [news, text].
            list.remove(tempImageInsertToNewsHolder);
        }

        return list;
    }

    /**
     * Same as parseItems with merging off, so a news item that has images is followed by an extra
     * image entry built from them.
     */
    public static ArrayList<FeedEntryHolder> parseItemsKeepNews(String messageContent) {
        return parseItems(messageContent, false);
    }

    /**
     * Result order follows the input pieces, except that pending image and file runs are written
     * out only when a piece of another kind arrives or the input ends.
     */
    public static ArrayList<FeedEntryHolder> parseItems(String messageContent, boolean mergeNewsAndImages) {
        ArrayList<FeedEntryHolder> result = new ArrayList<>();

        // Null input yields an empty list, not null, so callers such as mergeNewsAndImages can
        // iterate the result directly.
        if (null == messageContent) {
            return result;
        }

        // String.split drops trailing empty strings, so input made only of separators, such as
        // "||", gives a zero-length array and hits the early return.
        String[] list = messageContent.split("\\|\\|");
        if (list.length == 0) {
            return result;
        }

        // Consecutive image pieces gather in the first holder and consecutive file pieces in the
        // second, until a piece of another kind flushes them.
        FeedEntryHolder tempMultiImageHolder = null;
        FeedEntryHolder tempFileListHolder = null;
        boolean isOneVideoAppended = false;
        // imageTitle holds the url of the latest text entry and is never cleared, so it can label
        // a later image run or an untitled video even with other entries in between.
        String imageTitle = null;
        for (int i = 0; i < list.length; i++) {
            String itemContent = list[i];
            // Empty pieces, e.g. the middle ones of "a||||b", are skipped without flushing the
            // pending runs.
            if (StringHelper.isEmpty(itemContent)) {
                continue;
            }

            FeedEntryHolder entryHolder = parseItem(itemContent);
            // A text entry is remembered here and still falls through to the else branch below, so
            // it is also added to the result.
            if ("text".equals(entryHolder.id)) {
                imageTitle = entryHolder.url;
            }
            if ("image".equals(entryHolder.id)) {
                // Only the first image of a run receives the remembered title; later images are
                // appended to that first holder.
                if (tempMultiImageHolder == null) {
                    if (imageTitle != null) {
                        ImageResult test = (ImageResult) entryHolder.model;
                        test.setText(imageTitle);
                        entryHolder.text = entryHolder.model.toString();
                    }
                    tempMultiImageHolder = entryHolder;
                } else {
                    ImageResult oldImages = (ImageResult) tempMultiImageHolder.model;
                    ImageResult newElement = (ImageResult) entryHolder.model;
                    // From the second image on, the run's id becomes multi_image and its text is
                    // re-serialized, e.g. three images in a row give one multi_image entry holding
                    // three images.
                    oldImages.append(newElement);
                    tempMultiImageHolder.text = oldImages.toString();
                    tempMultiImageHolder.id = "multi_image";
                }
            } else if ("file".equals(entryHolder.id)) {
                // Files merge by moving each later FileListModel's files into the first one, so
                // two file pieces give one file entry with two attachments and the later holder is
                // discarded.
                if (tempFileListHolder == null) {
                    tempFileListHolder = entryHolder;
                } else {
                    FileListModel oldList = (FileListModel) tempFileListHolder.model;
                    FileListModel newList = (FileListModel) entryHolder.model;
                    oldList.files.addAll(newList.files);
                }
            } else {
                // Flush order is images first, then files, whichever run started earlier.
                if (tempMultiImageHolder != null) {
                    result.add(tempMultiImageHolder);
                    tempMultiImageHolder = null;
                }

                if (tempFileListHolder != null) {
                    result.add(tempFileListHolder);
                    tempFileListHolder = null;
                }

                if ("video".equals(entryHolder.id)) {
                    // Only the first video of a message is kept; later videos are dropped by
                    // continue, after the pending runs have already been flushed.
                    if (isOneVideoAppended) {
                        continue;
                    } else {
                        FireworksWebViewModel videoModel = (FireworksWebViewModel) entryHolder.model;

                        // A video with its own title gets a separate text entry placed before it,
                        // timed one unit earlier. Otherwise a remembered text title is written
                        // into the video model and the video's text is re-serialized.
                        if (!StringHelper.isEmpty(videoModel.mTitle)) {
                            FeedEntryHolder title = new FeedEntryHolder();
                            title.text = videoModel.mTitle;
                            title.id = "text";
                            title.time = entryHolder.time - 1;
                            title.url = videoModel.mTitle;
                            result.add(title);
                        } else if (!ClickGuard.isEmpty(imageTitle)) {
                            videoModel.mTitle = imageTitle;
                            entryHolder.text = videoModel.toString();
                        }
                        isOneVideoAppended = true;
                    }
                }

                // 插入图片的消息
                FeedEntryHolder tempWebImageHolder = null;
                // 新闻的图片数据可能为 null
                if (!mergeNewsAndImages && "news".equals(entryHolder.id)) {
                    FireworksItem ni = (FireworksItem) entryHolder.model;
                    try {
                        if (ni.images.getCount() > 0) {
                            tempWebImageHolder = new FeedEntryHolder();
                            tempWebImageHolder.text = ni.images.toString();
                            tempWebImageHolder.id = "image";
                            tempWebImageHolder.time = entryHolder.time + 1;
                            tempWebImageHolder.url = "[图片]";
                        }
                    } catch (NullPointerException ex) {
                        tempWebImageHolder = null;
                    }
                }
                result.add(entryHolder);
                if (tempWebImageHolder != null) {
                    result.add(tempWebImageHolder);
                }
            }
        }

        // Runs still pending at the end of the input are added here, images before files, as in
        // the flush above.
        if (tempMultiImageHolder != null) {
            result.add(tempMultiImageHolder);
        }
        if (tempFileListHolder != null) {
            result.add(tempFileListHolder);
        }

        return result;
    }


    /**
     * Joins the url of each parsed entry, each followed by a space, e.g. urls "hi" and "there"
     * give "hi there ". Returns null only when parsing yields no entries; entries without urls
     * give an empty string.
     */
    public static String toPlainText(String messageJson) {
        ArrayList<FeedEntryHolder> entries = MessageParser.parseItemsKeepNews(messageJson);
        if (entries == null || entries.isEmpty()) return null;

        String result = "";
        for (int i = 0; i < entries.size(); i++) {
            FeedEntryHolder item = entries.get(i);
            if (!ClickGuard.isEmpty(item.url)) {
                result += item.url + " ";
            }
        }

        return result;
    }

    /**
     * 获取消息中第一张可用的封面图
     */
    public static String getCoverImage(String imageObjects) {
        // Scans entries in order and returns the first non-empty cover: the first source of an
        // image or multi_image entry, or what extractCoverImage reads from a video entry's text.
        // Returns null when none is found.
        String res = null;
        // parseItemsKeepNews is used, so images inside news items also appear as separate image
        // entries and can supply the cover.
        ArrayList<FeedEntryHolder> list = parseItemsKeepNews(imageObjects);
        if (list == null || list.isEmpty()) return null;

        FeedEntryHolder holder;
        for (int i = 0; i < list.size(); i++) {
            holder = list.get(i);
            if ("image".equals(holder.id) || "multi_image".equals(holder.id)) {
                if (holder.model instanceof ImageResult) {
                    res = ((ImageResult) holder.model).getSrc(0);
                    if (!ClickGuard.isEmpty(res)) {
                        return res;
                    }
                }
            } else if ("video".equals(holder.id)) {
                res = extractCoverImage(holder.text);
                if (!ClickGuard.isEmpty(res)) {
                    return res;
                }
            }
        }

        return null;
    }

    /**
     * Reads cover_img either as an object, taking src and falling back to source, or as a plain
     * string. An object with neither key yields an empty string, which getCoverImage then skips.
     */
    public static String extractCoverImage(String text) {
        String res = null;
        try {
            JSONObject element = new JSONObject(text);
            JSONObject cover_img = element.optJSONObject("cover_img");
            if (cover_img != null) {
                res = cover_img.optString("src");
                if (ClickGuard.isEmpty(res)) {
                    res = cover_img.optString("source");
                }
            } else {
                // The null default makes an absent cover_img return null rather than an empty
                // string.
                res = element.optString("cover_img", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Wraps one source in a single-key object, e.g. "a.jpg" gives {"src":"a.jpg"}; returns null if
     * the put throws.
     */
    public static String buildImageJson(String src) {
        JSONObject ele = new JSONObject();
        try {
            ele.put("src", src);
            return ele.toString();
        } catch (JSONException ex) {

        }

        return null;
    }

    /**
     * Parsers are tried in list order and the first whose accepts returns true parses the piece,
     * so a parser's place in this list decides which kind wins when several would match.
     */
    public static FeedEntryHolder parseItem(String itemContent) {
        ArrayList<FeedParser> managers = new ArrayList<>();
        FeedParser textManager = MessageParser.createTextKind();

        managers.add(MessageParser.createSystemKind());
        managers.add(MessageParser.createImageTextKind());
        managers.add(MessageParser.createFileKind());
        managers.add(MessageParser.createTextBoardKind());
        managers.add(MessageParser.createNotificationKind());

        // The text parser accepts any piece not starting with "{", so every parser after it only
        // ever sees pieces that begin with a brace.
        managers.add(textManager);

        managers.add(MessageParser.createVideoKind());
        managers.add(MessageParser.createAudioKind());
        managers.add(MessageParser.createWebViewKind());
        managers.add(MessageParser.createNewsKind());
        // Image comes before multi_image, so a multi-image object reaches the next parser only
        // after image rejects it.
        managers.add(MessageParser.createImageKind());
        managers.add(MessageParser.createMultiImageKind());

        managers.add(MessageParser.createGiftKind());
        managers.add(MessageParser.createQuizKind());

        managers.add(MessageParser.createGroupNotificationKind());

        // A piece with is_edit true goes to an edit parser, and one with is_edit missing or false
        // goes to the plain one, so the two checks never both accept.
        managers.add(MessageParser.createActivityEditKind());
        managers.add(MessageParser.createActivityKind());
        managers.add(MessageParser.createVoteEditKind());
        managers.add(MessageParser.createVoteKind());

        managers.add(MessageParser.createTodoKind());

        for (FeedParser element : managers) {
            if (element.accepts(itemContent)) {
                return element.parse(itemContent);
            }
        }

        // Pieces that no parser accepts still fall back to the text parser's parse rather than
        // failing.
        return textManager.parse(itemContent);
    }

    /**
     * Returns data with a from field added. JSON input keeps its fields; anything else becomes
     * {"text": data, "from": source}, e.g. "hi" with "x". If any step throws, the original data
     * comes back unchanged.
     */
    public static String attachSource(String data, String source) {
        try {
            JSONObject element;
            if (ClickGuard.isJson(data)) {
                element = new JSONObject(data);
            } else {
                element = new JSONObject();
                element.put("text", data);
            }
            element.put("from", source);
            // data is replaced only after every put has succeeded, which is why the catch path can
            // return it as it was.
            data = element.toString();
        } catch (Exception e) {

        }

        return data;
    }


    /**
     * Tags only the first entry, using the item's title as the source; no items or a null title
     * leave the item untouched.
     */
    public static void attachSourceFromMessage(cn.fenbedex.fensib.common.ChatItem item) {
        if (item.items == null || item.items.isEmpty()) {
            return;
        }

        if (item.title == null) {
            return;
        }

        attachSourceToMessage(item.items.get(0), item.title);
    }

    /**
     * Same wrapping as attachSource but written back through setData. A JSONException leaves the
     * entry's data unchanged, because setData runs last.
     */
    public static void attachSourceToMessage(FeedEntryApi entry, String source) {
        try {
            JSONObject obj = new JSONObject();
            if (StringHelper.isJson(entry.getData())) {
                obj = new JSONObject(entry.getData());
            } else {
                obj.put("text", entry.getData());
            }
            obj.put("from", source);
            entry.setData(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static FeedParser createTextKind() {
        return new FeedParser("text") {

            @Override
            public boolean accepts(String text) {
                // indexOf returns 0 only when the string starts with a brace, so plain text and
                // strings with a brace later on, e.g. "a{b}", are accepted.
                return text.indexOf("{") != 0;
            }

            @Override
            public String preprocess(String text) {
                // Non-JSON input is stored as {"text": input}, so later readers can take the text
                // key from it.
                if (StringHelper.isJson(text)) {
                    return text;
                }

                JSONObject newJson = new JSONObject();
                try {
                    newJson.put("text", text);
                    text = newJson.toString();
                } catch (JSONException e) {
                    return super.preprocess(text);
                }
                return text;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                FireworksItem i = (FireworksItem) entry.model;
                // Without a FireworksItem model, the summary is read from the text key of
                // entry.text, falling back to the raw text when that is not JSON or lacks the key.
                if (i == null) {
                    try {
                        JSONObject obj = new JSONObject(entry.text);
                        return obj.getString("text");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return entry.text;
                }

                return i.text;
            }
        };
    }


    /**
     * 包含了背景的文字
     */
    private static FeedParser createTextBoardKind() {
        return new FeedParser("text_board") {

            @Override
            public boolean accepts(String text) {
                // Accepted only when type is exactly text_board; invalid JSON is rejected without
                // a trace.
                try {
                    JSONObject tempData = new JSONObject(text);
                    Object inject = tempData.opt("type");

                    if ("text_board".equals(inject)) {
                        return true;
                    }
                } catch (JSONException e) {

                }
                return false;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                String text = "";

                try {
                    // The summary is the text key, or the whole stored text when parsing fails or
                    // the key is missing.
                    JSONObject element = new JSONObject(entry.text);
                    text += element.getString("text");
                } catch (JSONException e) {
                    text = entry.text;
                    e.printStackTrace();
                }

                return text;
            }
        };
    }

    /**
     * 内置视频播放器的简写
     */
    private static FeedParser createVideoKind() {
        return new FeedParser("video") {

            @Override
            public boolean accepts(String text) {
                // parseWebViewModel never returns null, so the field checks below run on any
                // input.
                FireworksWebViewModel videoModel = parseWebViewModel(text);
                // && binds tighter than ||: a video type is accepted on its own, while web_url
                // also needs a non-empty source. An accepted model is kept in cachedModel.
                if (!StringHelper.isEmpty(videoModel.mSource) && "web_url".equals(videoModel.mType) ||
                        "video".equals(videoModel.mType)) {
                    cachedModel = videoModel;
                    return true;
                }

                return false;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                FireworksWebViewModel videoModel = (FireworksWebViewModel) entry.model;
                String desc = "";
                // The title is appended to the video label only when it is non-empty.
                if (!ClickGuard.isEmpty(videoModel.mTitle)) {
                    desc = "[视频]" + videoModel.mTitle;
                } else {
                    desc = "[视频]";
                }
                return desc;
            }
        };
    }

    /**
     * 系统通知消息
     */
    public static FeedParser createSystemKind() {
        return new FeedParser("system") {

            @Override
            public boolean accepts(String text) {
                // The piece is turned into a FireworksItem only to read its type, and the item is
                // cached only on a match.
                try {
                    JSONObject element = new JSONObject(text);
                    FireworksItem fi = new FireworksItem(element);
                    if ("system".equals(fi.type)) {
                        cachedModel = fi;
                        return true;
                    }
                } catch (JSONException e) {

                }

                return false;
            }

            @Override
            protected Object parseModel(String text) {
                try {
                    return new JSONObject(text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                return "[系统通知]";
            }
        };
    }


    /**
     * 图文消息
     */
    public static FeedParser createImageTextKind() {
        return new FeedParser("image_text") {

            @Override
            public boolean accepts(String text) {
                try {
                    JSONObject element = new JSONObject(text);
                    FireworksItem fi = new FireworksItem(element);
                    if ("image_text".equals(fi.type)) {
                        cachedModel = fi;
                        return true;
                    }
                } catch (JSONException e) {

                }

                return false;
            }

            @Override
            protected Object parseModel(String text) {
                // The model is the nested data object. A string data value is parsed as JSON
                // itself, and a missing or non-JSON data value ends in the catch and yields null.
                try {
                    JSONObject element = new JSONObject(text);
                    JSONObject data = element.optJSONObject("data");

                    if (data == null) {
                        data = new JSONObject(element.optString("data"));
                    }

                    if (data == null) {
                        data = element;
                    }

                    return data;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                return "[图文]";
            }
        };
    }


    /**
     * 语音消息
     */
    private static FeedParser createAudioKind() {
        return new FeedParser("audio") {

            @Override
            public boolean accepts(String text) {
                try {
                    JSONObject element = new JSONObject(text);
                    FireworksItem fi = new FireworksItem(element);
                    if ("audio".equals(fi.type)) {
                        cachedModel = fi;
                        return true;
                    }
                } catch (JSONException e) {

                }

                return false;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                // The summary is the voice label with the item's title appended directly, with no
                // space between.
                FireworksItem fi = (FireworksItem) entry.model;
                return "[语音]" + fi.title;
            }
        };
    }

    /**
     * 内置新闻详情页的简写
     */
    private static FeedParser createWebViewKind() {
        return new FeedParser("webview") {

            @Override
            public boolean accepts(String text) {
                // Any piece whose model has a non-empty web view url is accepted. This parser runs
                // after video, so a video-type piece carrying such a url is still treated as a
                // video.
                FireworksWebViewModel weViewModel = parseWebViewModel(text);
                if (StringHelper.isEmpty(weViewModel.mWebViewUrl)) {
                    return false;
                }
                cachedModel = weViewModel;
                return true;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                FireworksWebViewModel videoModel = (FireworksWebViewModel) entry.model;
                String desc = "";

                // Only a null title falls back to mVideoTitle; an empty title is returned as it
                // is.
                if (videoModel.mTitle != null) {
                    desc = videoModel.mTitle;
                } else {
                    desc = videoModel.mVideoTitle;
                }
                return desc;
            }
        };
    }


    /**
     * 新闻消息
     */
    private static FeedParser createNewsKind() {
        return new FeedParser("news") {

            @Override
            public boolean accepts(String text) {
                try {
                    JSONObject element = new JSONObject(text);
                    // Any JSON object with a non-empty title qualifies, whatever its type;
                    // non-JSON input prints a stack trace and is rejected.
                    if (element.has("title") && !StringHelper.isEmpty(element.getString("title"))) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                FireworksItem i = (FireworksItem) entry.model;
                return i.title;
            }
        };
    }


    /**
     * 单图消息
     */
    private static FeedParser createImageKind() {
        return new FeedParser("image") {
            @Override
            public boolean accepts(String text) {
                // Three ways to accept: type image, an ImageResult reading exactly one image, or
                // an object whose src, width and height are all non-empty. Invalid JSON is
                // rejected.
                try {
                    JSONObject element = new JSONObject(text);
                    String messageType = element.optString("type", "");
                    if (messageType.equals("image")) {
                        return true;
                    }
                    ImageResult images = new ImageResult(text);
                    if (images.getCount() == 1) {
                        return true;
                    }

                    // Reached when the count is not one: if any of the three fields is empty the
                    // piece is rejected, otherwise the method falls through to accept it.
                    if (StringHelper.isAnyEmpty(element.optString("src"), element.optString("width"), element.optString("height"))) {
                        return false;
                    }

                } catch (JSONException e) {
                    return false;
                }
                return true;
            }

            @Override
            protected Object parseModel(String text) {
                // The model is an ImageResult built from the whole text; parseItems later appends
                // following images to it when images come in a run.
                return new ImageResult(text);
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                return "[图片]";
            }
        };
    }

    /**
     * 多图消息
     */
    private static FeedParser createMultiImageKind() {
        return new FeedParser("multi_image") {
            @Override
            public boolean accepts(String text) {
                // Accepts any text from which ImageResult reads two or more images; it only sees
                // pieces the image parser has already rejected.
                ImageResult images = new ImageResult(text);
                if (images.getCount() > 1) {
                    return true;
                }

                return false;
            }

            @Override
            protected Object parseModel(String text) {
                return new ImageResult(text);
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                return "[多图]";
            }
        };
    }


    /**
     * 礼物消息
     */
    private static FeedParser createGiftKind() {
        return new FeedParser("gift") {

            @Override
            public boolean accepts(String text) {
                // Only type gift is accepted; parsing and summary come from FeedParser's own
                // methods, since nothing else is overridden here.
                try {
                    JSONObject element = new JSONObject(text);
                    String messageType = element.optString("type", "");
                    if (messageType.equals("gift")) {
                        return true;
                    }
                } catch (JSONException e) {
                    return false;
                }
                return false;
            }
        };

    }

    /**
     * 测试消息
     */
    private static FeedParser createQuizKind() {
        // Registered under the id answer while accepting pieces whose type is quiz; like gift, it
        // relies on FeedParser's own parse and summary.
        return new FeedParser("answer") {
            @Override
            public boolean accepts(String text) {
                try {
                    JSONObject element = new JSONObject(text);
                    String messageType = element.optString("type", "");
                    if (messageType.equals("quiz")) {
                        return true;
                    }
                } catch (JSONException e) {
                    return false;
                }
                return false;
            }
        };
    }


    /**
     * 文件消息
     */
    private static FeedParser createFileKind() {
        return new FeedParser("file") {
            @Override
            public boolean accepts(String text) {
                // Only type file is accepted; the isJson check first keeps plain text from being
                // parsed as an object.
                if (ClickGuard.isJson(text)) {
                    try {
                        JSONObject object = new JSONObject(text);
                        String type = object.optString("type");
                        return "file".equals(type);
                    } catch (Exception e) {
                        return false;
                    }
                }
                return false;
            }

            @Override
            protected Object parseModel(String text) {
                // A single attachment is wrapped in a FileListModel so parseItems can merge
                // consecutive file pieces by concatenating their files lists.
                FileAttachment attachment = new FileAttachment(text);
                FileListModel list = new FileListModel();
                list.files.add(attachment);
                return list;
            }


            @Override
            protected String summarize(FeedEntryHolder entry) {
                return "[文件]";
            }
        };
    }

    /**
     * 通知消息
     */
    private static FeedParser createNotificationKind() {
        return new FeedParser("notification") {
            @Override
            public boolean accepts(String text) {
                try {
                    JSONObject element = new JSONObject(text);
                    String messageType = element.optString("type", "");
                    if (messageType.equals("notification")) {
                        return true;
                    }
                } catch (JSONException e) {
                    return false;
                }
                return false;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                // When the stored text is JSON, the summary is its text key (an empty string if
                // absent); otherwise it is the raw text.
                if (ClickGuard.isJson(entry.text)) {
                    try {
                        JSONObject element = new JSONObject(entry.text);
                        return element.optString("text");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return entry.text;
            }
        };
    }

    /**
     * 部落通知消息
     */
    private static FeedParser createGroupNotificationKind() {
        return new FeedParser("group_notification") {
            @Override
            public boolean accepts(String text) {
                try {
                    JSONObject element = new JSONObject(text);
                    String messageType = element.optString("type", "");
                    // This parser takes pieces whose type is moment.
                    if (messageType.equals("moment")) {
                        return true;
                    }
                } catch (JSONException e) {
                    return false;
                }
                return false;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                if (ClickGuard.isJson(entry.text)) {
                    try {
                        JSONObject element = new JSONObject(entry.text);
                        // The summary joins event and name with no separator, e.g. event "x" and
                        // name "y" give "xy".
                        return element.optString("event") + element.optString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return entry.text;
            }
        };
    }

    /**
     * 活动编辑消息
     */
    private static FeedParser createActivityEditKind() {
        return new FeedParser("activity_edit") {
            @Override
            public boolean accepts(String text) {
                // getString and getBoolean throw on a missing type or is_edit, and the catch turns
                // that into a rejection, so is_edit must be present and true.
                if (ClickGuard.isJson(text)) {
                    try {
                        JSONObject object = new JSONObject(text);
                        String type = object.getString("type");

                        return "activity".equals(type) && object.getBoolean("is_edit");
                    } catch (Exception e) {

                    }
                }
                return false;
            }

            @Override
            protected Object parseModel(String text) {
                // The model comes from reflection alone; the users array is not copied here,
                // unlike in the plain activity parser.
                return JsonReflector.fromJsonString(WaActivityModel.class, text);
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                // Any other model, such as null from a failed reflection, still yields the bare
                // edit label.
                if (entry.model instanceof WaActivityModel) {
                    return "[编辑活动] " + ((WaActivityModel) entry.model).mContent;
                }
                return "[编辑活动] ";
            }
        };
    }

    /**
     * 活动消息
     */
    private static FeedParser createActivityKind() {
        return new FeedParser("activity") {
            @Override
            public boolean accepts(String text) {
                if (ClickGuard.isJson(text)) {
                    try {
                        JSONObject object = new JSONObject(text);
                        String type = object.getString("type");
                        // optBoolean treats a missing is_edit as false, so plain activities need
                        // not carry the flag; a missing type still throws and rejects the piece.
                        return "activity".equals(type) && !object.optBoolean("is_edit");
                    } catch (Exception e) {

                    }
                }
                return false;
            }

            @Override
            protected Object parseModel(String text) {
                // After reflection, each entry of the users array is copied into a WaUserModel and
                // added to mUsers. A missing array or any failure ends the loop silently, keeping
                // the users added so far.
                WaActivityModel model = JsonReflector.fromJsonString(WaActivityModel.class, text);
                try {
                    JSONObject obj = new JSONObject(text);
                    JSONArray users = obj.getJSONArray("users");
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        WaUserModel mUser = new WaUserModel();
                        mUser.mUid = user.optInt("uid");
                        mUser.mAvatar = user.optString("avatar");
                        mUser.mName = user.optString("name");
                        model.mUsers.add(mUser);
                    }
                } catch (Exception e) {

                }
                return model;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                if (entry.model instanceof WaActivityModel) {
                    return "[活动] " + ((WaActivityModel) entry.model).mContent;
                }
                return "[活动] ";
            }
        };
    }


    /**
     * 投票编辑消息
     */
    private static FeedParser createVoteEditKind() {
        return new FeedParser("vote_edit") {
            @Override
            public boolean accepts(String text) {
                if (ClickGuard.isJson(text)) {
                    try {
                        JSONObject object = new JSONObject(text);
                        String type = object.getString("type");

                        // As with activities, is_edit must exist and be true; a missing key throws
                        // and rejects the piece.
                        return "vote".equals(type) && object.getBoolean("is_edit");
                    } catch (Exception e) {

                    }
                }
                return false;
            }

            @Override
            protected Object parseModel(String text) {
                return JsonReflector.fromJsonString(WaVoteModel.class, text);
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                if (entry.model instanceof WaVoteModel) {
                    return "[编辑投票] " + ((WaVoteModel) entry.model).mContent;
                }
                return "[编辑投票] ";
            }
        };
    }

    /**
     * 投票消息
     */
    private static FeedParser createVoteKind() {
        return new FeedParser("vote") {
            @Override
            public boolean accepts(String text) {
                if (ClickGuard.isJson(text)) {
                    try {
                        JSONObject object = new JSONObject(text);
                        String type = object.getString("type");
                        // A missing is_edit defaults to false here, so the piece is accepted as a
                        // plain vote.
                        return "vote".equals(type) && !object.optBoolean("is_edit", false);
                    } catch (Exception e) {

                    }
                }
                return false;
            }

            @Override
            protected Object parseModel(String text) {
                // Users are copied the same way as for activities, stopping silently at the first
                // failure.
                WaVoteModel model = JsonReflector.fromJsonString(WaVoteModel.class, text);
                try {
                    JSONObject obj = new JSONObject(text);
                    JSONArray users = obj.getJSONArray("users");
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        WaUserModel mUser = new WaUserModel();
                        mUser.mUid = user.optInt("uid");
                        mUser.mAvatar = user.optString("avatar");
                        mUser.mName = user.optString("name");
                        model.mUsers.add(mUser);
                    }
                } catch (Exception e) {

                }
                return model;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                if (entry.model instanceof WaVoteModel) {
                    return "[投票] " + ((WaVoteModel) entry.model).mContent;
                }
                return "[投票] ";
            }
        };
    }

    /**
     * 待办事项消息
     */
    private static FeedParser createTodoKind() {
        return new FeedParser("todo") {
            @Override
            public boolean accepts(String text) {
                if (ClickGuard.isJson(text)) {
                    try {
                        JSONObject object = new JSONObject(text);
                        String type = object.optString("type");
                        return "todo".equals(type);
                    } catch (Exception e) {

                    }
                }
                return false;
            }

            @Override
            protected Object parseModel(String text) {
                // The list is filled item by item from the list array after reflection; a failure
                // partway keeps the items already added.
                WaTodoListModel model = JsonReflector.fromJsonString(WaTodoListModel.class, text);
                try {
                    JSONObject obj = new JSONObject(text);
                    JSONArray list = obj.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        WaTodoListView.WaTodoListItemModel item = JsonReflector.fromJsonObject(WaTodoListView.WaTodoListItemModel.class, list.getJSONObject(i));
                        model.getList().add(item);
                    }
                } catch (Exception e) {

                }
                return model;
            }

            @Override
            protected String summarize(FeedEntryHolder entry) {
                // Each item's content is followed by a space, e.g. items "a" and "b" give "a b ";
                // any other model gives an empty preview.
                String preview = "";
                if (entry.model instanceof WaTodoListModel) {
                    for (WaTodoListView.WaTodoListItemModel item : ((WaTodoListModel) entry.model).getList()) {
                        preview += item.getContent() + " ";
                    }
                }
                return preview;
            }
        };
    }


    private static FireworksWebViewModel parseWebViewModel(String text) {
        // A reflection failure yields a blank model instead of null, so callers can read its
        // fields without null checks.
        FireworksWebViewModel model = JsonReflector.fromJsonString(FireworksWebViewModel.class, text);
        if (model == null) {
            model = new FireworksWebViewModel();
        }

        return model;
    }

    /**
     * Expects a JSON array of message strings, each run through parseItem alone, so no run merging
     * or news splitting happens. A JSONException stops the loop and returns what was built so far,
     * or an empty list when the response is not an array.
     */
    public static ArrayList<ChatListItem> parseChatList(String response) {
        ArrayList<ChatListItem> result = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(response);
            for (int i = 0; i < list.length(); i++) {
                String item = list.getString(i);
                FeedEntryHolder holder = parseItem(item);
                FeedEntry entry = new FeedEntry(holder);
                ChatListItem resultItem = new ChatListItem(entry);
                result.add(resultItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 判断文字内容是否为空或者不能获取
     */
    /**
     * The words a post's keywords give for the sticker search: a JSON array's items or the text's
     * words, joined by spaces, without "#" marks. Null gives "".
     */
    public static String formatKeywords(String keywords) {
        // Null, empty or whitespace-only input returns an empty string.
        if (keywords == null || keywords.trim().isEmpty()) {
            return "";
        }
        String text = keywords.trim();
        // Only text starting with "[" is tried as an array; if it is not valid JSON, the trimmed
        // text is kept as it is, brackets included.
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                StringBuilder joined = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    if (joined.length() > 0) {
                        joined.append(' ');
                    }
                    joined.append(array.optString(i));
                }
                text = joined.toString();
            } catch (JSONException ignored) {
            }
        }
        // Each # becomes a space and runs of whitespace collapse, e.g. ["#cat","dog"] joins to
        // "#cat dog" and ends as "cat dog", and "#a  #b" gives "a b".
        return text.replace("#", " ").trim().replaceAll("\\s+", " ");
    }

    public static boolean isEmptyText(String content) {
        // True only when parsing yields no entries, e.g. null or "||"; content whose entries all
        // lack urls gives "" and counts as not empty.
        return toPlainText(content) == null;
    }


    /**
     * Both contents go through mergeNewsAndImages and are compared entry by entry in order; a
     * different count, or a different FeedEntry type at any position, returns false.
     */
    public static boolean isSameContent(String content1, String content2) {
        ArrayList<FeedEntryHolder> c1 = mergeNewsAndImages(content1);
        ArrayList<FeedEntryHolder> c2 = mergeNewsAndImages(content2);
        if (c1.size() != c2.size()) {
            return false;
        }

        for (int i = 0; i < c1.size(); i++) {
            FeedEntryHolder h1 = c1.get(i);
            FeedEntryHolder h2 = c2.get(i);

            FeedEntry e1 = new FeedEntry(h1);
            FeedEntry e2 = new FeedEntry(h2);

            String type = e1.getType();
            if (!type.equals(e2.getType())) {
                return false;
            }

            // Text compares the text key and the size, with a missing or empty size counted as M.
            // Plain "hi" and {"text":"hi"} match, while {"text":"hi","size":"L"} does not match
            // either.
            if (type.equals("text")) {
                String text1 = e1.getData();
                String text2 = e2.getData();

                String size1 = "M";
                if (StringHelper.isJson(text1)) {
                    try {
                        JSONObject obj1 = new JSONObject(text1);
                        text1 = obj1.optString("text");
                        size1 = obj1.optString("size");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON-looking text that fails to parse is compared as empty text.
                        text1 = "";
                    }
                }
                if (size1.equals("")) {
                    size1 = "M";
                }

                String size2 = "M";
                if (StringHelper.isJson(text2)) {
                    try {
                        JSONObject obj2 = new JSONObject(text2);
                        text2 = obj2.optString("text");
                        size2 = obj2.optString("size");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        text2 = "";
                    }
                }
                if (size2.equals("")) {
                    size2 = "M";
                }

                if (!text1.equals(text2)) {
                    return false;
                }
                if (!size1.equals(size2)) {
                    return false;
                }
            } else if (type.equals("image")
                    || type.equals("multi_image")) {
                // Images compare the ordered lists of getSrcAt(j, true) values, so the same
                // sources in a different order count as different.
                ImageResult result1 = new ImageResult(e1.getData());
                ImageResult result2 = new ImageResult(e2.getData());

                List<String> srcList1 = new ArrayList<>();
                for (int j = 0; j < result1.getCount(); j++) {
                    srcList1.add(result1.getSrcAt(j, true));
                }

                List<String> srcList2 = new ArrayList<>();
                for (int j = 0; j < result2.getCount(); j++) {
                    srcList2.add(result2.getSrcAt(j, true));
                }

                if (srcList1.size() != srcList2.size()) {
                    return false;
                }

                for (int j = 0; j < srcList1.size(); j++) {
                    String s1 = srcList1.get(j);
                    String s2 = srcList2.get(j);
                    if (!s1.equals(s2)) {
                        return false;
                    }
                }
            } else if (type.equals("news")) {
                String data1 = e1.getData();
                String data2 = e2.getData();

                String url1 = "";
                String url2 = "";

                // News compares only the url key. A parse failure stops the reads at that point
                // and leaves any unread url empty, so two unparsable entries compare as equal.
                try {
                    JSONObject obj1 = new JSONObject(data1);
                    url1 = obj1.optString("url");

                    JSONObject obj2 = new JSONObject(data2);
                    url2 = obj2.optString("url");
                } catch (Exception e) {

                }

                if (!url1.equals(url2)) {
                    return false;
                }
            } else if (type.equals("video")) {
                String data1 = e1.getData();
                String data2 = e2.getData();

                String url1 = "";
                String url2 = "";

                // Videos compare the getUrl value of each reflected model; a null model leaves its
                // url empty.
                FireworksWebViewModel webView1 = JsonReflector.fromJsonString(FireworksWebViewModel.class, data1);
                if (webView1 != null) {
                    url1 = webView1.getUrl();
                }

                FireworksWebViewModel webView2 = JsonReflector.fromJsonString(FireworksWebViewModel.class, data2);
                if (webView2 != null) {
                    url2 = webView2.getUrl();
                }

                if (!url1.equals(url2)) {
                    return false;
                }
            } else if ("activity_edit".equals(type) || "activity".equals(type)) {
                // Activity and vote data must match as exact strings, so two JSON texts that
                // differ only in key order or spacing count as different.
                if (!e1.getData().equals(e2.getData())) {
                    return false;
                }
            } else if ("vote_edit".equals(type) || "vote".equals(type)) {
                if (!e1.getData().equals(e2.getData())) {
                    return false;
                }
            }
        }

        // Entries of any other type count as equal once their types match.
        return true;
    }
}
