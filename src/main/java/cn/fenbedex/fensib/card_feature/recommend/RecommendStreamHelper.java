/*
 * Converts recommended chat sessions from a remote recommend endpoint into rows for a group
 * stream. fetchRecommend builds the paged query, parses the response into ChatItem sessions and
 * hands them, or null on failure, to the callback through AppUiManager's postTask. toStreamItems
 * then maps each session to a GroupStreamItem: title and cover come from buildSummary, and tag and
 * source come from the first entry's data model via extractDataModel. buildSummary and
 * collectImages walk a session's entries by their type string ("text", "image", "multi_image",
 * "video", "news"). The singleton carries no fields of its own; it only lets the static
 * toStreamItems reach the instance method buildSummary.
 */
package cn.fenbedex.fensib.card_feature.recommend;

import android.support.annotation.NonNull;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.JsonUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.common.base_model.FireworksWebViewModel;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.main.stream.GroupStreamItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.HttpClient.HttpCallback;
import unnamed.ChatItem;
import unnamed.StringUtils;
import unnamed.ThemeCardParser;
import unnamed.ThemeParser;

public class RecommendStreamHelper {
    private static RecommendStreamHelper instance;

    /**
     * Creates the shared instance lazily, checking for null a second time inside the class lock so
     * that two threads racing on the first call build only one object.
     */
    public static RecommendStreamHelper getInstance() {
        if (instance == null) {
            synchronized (RecommendStreamHelper.class) {
                if (instance == null) {
                    instance = new RecommendStreamHelper();
                }
            }
        }
        return instance;
    }

    @NonNull
    public static ArrayList<GroupStreamItem> toStreamItems(ArrayList<ChatItem> items) {
        ArrayList<GroupStreamItem> streamItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            GroupStreamItem streamItem = new GroupStreamItem();
            streamItem.recommendItem = items.get(i);
            FireworksItem item = extractDataModel(streamItem.recommendItem);
            // buildSummary returns null only when the session, its content or its entries are
            // null. Otherwise index 0 is a non-null title, possibly empty, and index 1 is an image
            // url that may be null.
            ArrayList summary = getInstance().buildSummary(items.get(i));
            if (summary != null) {
                streamItem.title = (String) summary.get(0);
                streamItem.iconUrl = (String) summary.get(1);
            }
            streamItem.time = items.get(i).time;
            if (item != null) {
                streamItem.tag = item.category;
                streamItem.subtitle = item.getSource();
            }
            // A row still has no category if the data model was missing or its category was empty.
            // Such a row gets the fixed fallback tag only when the ClickGuard.randomInRange(0, 10)
            // draw exceeds 8; otherwise its tag stays empty.
            if (ClickGuard.isEmpty(streamItem.tag) && ClickGuard.randomInRange(0, 10) > 8) {
                streamItem.tag = "热点资讯";
            }
            streamItems.add(streamItem);
        }
        return streamItems;
    }

    /**
     * startId is the paging anchor sent as start_lego_id, and the page size is fixed at 20.
     * loadMore adds orient=up to page in the other direction from that anchor.
     */
    public static void fetchRecommend(long startId, boolean loadMore, final ValueResultCallback<ArrayList<ChatItem>> callback) {
        String url = "https://chatbot.api.backend.example/converse/group/article/session/recommend?uid=" + AppConfig.getUid() +
                "&limit=20" +
                "&start_lego_id=" + startId;
        if (loadMore) {
            url += "&orient=up";
        }

        HttpClient.request(url, new HttpCallback() {
            @Override
            public void done(Exception e, String response) {
                // A transport exception or a body flagged by ThemeParser.isErrorResponse both
                // deliver null, so callers must treat null as failure rather than as an empty
                // page.
                if (e != null || ThemeParser.isErrorResponse(response)) {
                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void run() {
                            callback.onResult(null);
                        }
                    });
                } else {
                    final ArrayList<ChatItem> sessions = ThemeCardParser.parseSessionList(response);
                    for (ChatItem session : sessions) {
                        // Each session's sortValue is copied from its id, so sessions are ordered
                        // by their server id.
                        session.sortValue = session.id;
                    }
                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void run() {
                            callback.onResult(sessions);
                        }
                    });
                }
            }
        });

    }

    /**
     * Returns the first entry's data model only when it is a FireworksItem. A null content, an
     * empty entry list or a throwing getDataModel is caught and yields null, as does a model of
     * another type.
     */
    public static FireworksItem extractDataModel(ChatItem item) {
        Object model;
        try {
            model = item.content.items.get(0).getDataModel();

            if (model instanceof FireworksItem) {
                FireworksItem fireworksItem = (FireworksItem) model;
                return fireworksItem;
            }
        } catch (Exception e) {
            // no entries or no data model: fall through to null
        }
        return null;

    }

    // Returns [title, cover image url, list of image urls], or null when the item has no entries.
    public ArrayList buildSummary(ChatItem recommendItem) {

        ArrayList list = new ArrayList();
        // Whenever this branch runs, the third element is the collectImages list, which may be
        // empty but is never null.
        if (recommendItem != null && recommendItem.content != null && recommendItem.content.items != null) {
            String title = "";
            String imageUrl = null;
            boolean textDone = false;
            boolean imageDone = false;
            for (FeedEntryApi api : recommendItem.content.items) {
                if (api.getType().equals("text") && !textDone) {
                    String apiData = api.getData();
                    String text = "";

                    if (JsonUtils.isJson(apiData)) {
                        try {
                            JSONObject obj = new JSONObject(apiData);
                            text = new FireworksItem(obj).text;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        text = apiData;
                    }
                    // The text is split on Chinese and ASCII punctuation, and pieces are appended
                    // until the title passes 4 characters. Example: "Hi, all. Good news" splits
                    // into "Hi", " all", " Good news". The title becomes "Hi,", then "Hi, all" (7
                    // characters, so textDone is set), then "Hi, all Good news". After the
                    // threshold, pieces join with no separator, and the loop keeps appending to
                    // the end of this entry.
                    String[] split = text.split("】|【|:|：|、|，|。|；|？|！|,|\\.|;|\\?|!|]");
                    for (int i = 0; i < split.length; i++) {
                        title += split[i];
                        if (title.length() > 4) {
                            textDone = true;
                        } else {
                            title += ",";
                        }
                    }

                    // A short text such as "ok" leaves the title as "ok," with textDone false. The
                    // next text entry then appends to it instead of replacing it.
                    if (title.length() > 5) {
                        textDone = true;

                    }
                } else if ((api.getType().equals("image") || api.getType().equals("multi_image")) && !imageDone) {

                    // Only the first image or multi_image entry is used here. It supplies its
                    // first source, and it supplies a title from its first caption when no text
                    // produced one.
                    ImageResult result = new ImageResult(api.getData());
                    String imageUrl1 = result.getSrcAt(0, true);
                    imageUrl = imageUrl1;
                    if (ClickGuard.isEmpty(title)) {
                        title = result.getText(0);
                    }
                    imageDone = true;
                } else if (!textDone && "video".equals(api.getType())) {
                    FireworksWebViewModel videoModel = JsonReflector.fromJsonString(FireworksWebViewModel.class, api.getData());
                    if (videoModel != null && ClickGuard.isEmpty(title)) {
                        title = videoModel.getVideoTitle();
                    }
                } else if (!textDone && "news".equals(api.getType())) {
                    try {
                        JSONObject object = new JSONObject(api.getData());
                        title = object.optString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Stops scanning once both a title and an image are settled; collectImages below
                // still walks every entry.
                if (textDone && imageDone) {
                    break;
                }
            }


            // The first collected image overrides the url picked in the loop. The author's avatar
            // is used only when no usable url remains.
            ArrayList<String> imagesRecommend = collectImages(recommendItem.content.items);
            if (imagesRecommend.size() > 0) {
                imageUrl = imagesRecommend.get(0);
            }
            if (StringUtils.isBlank(imageUrl) && recommendItem.user != null) {
                imageUrl = recommendItem.user.avatar;
            }
            if (ClickGuard.isEmpty(title)) {
                title = "";
            }
            // Long titles keep 30 characters plus "...", so a 40-character title becomes 33
            // characters.
            if (title.length() > 30) {
                title = title.substring(0, 30) + "...";
            }

            list.add(title);
            list.add(imageUrl);
            list.add(imagesRecommend);
            return list;

        }


        return null;
    }

    // Collects at most 8 image urls from the entries.
    private ArrayList<String> collectImages(ArrayList<FeedEntryApi> entries) {
        ArrayList<String> images = new ArrayList();
        for (FeedEntryApi entry : entries) {
            switch (entry.getType()) {
                case "image": {
                    ImageResult result = new ImageResult(entry.getData());
                    images.add(result.getSrcAt(0, true));
                    break;
                }
                case "multi_image": {
                    ImageResult result = new ImageResult(entry.getData());
                    // This break leaves only the inner loop; the check after the switch then ends
                    // the walk over entries.
                    for (int i = 0; i < result.getCount(); i++) {
                        images.add(result.getSrcAt(i, true));
                        if (images.size() >= 8) {
                            break;
                        }
                    }
                    break;
                }
                case "video": {
                    JSONObject object;
                    try {
                        object = new JSONObject(entry.getData());
                        // A video contributes its non-empty cover_img src. Malformed JSON is
                        // printed and the entry is skipped.
                        JSONObject coverImg = object.optJSONObject("cover_img");
                        if (coverImg != null) {
                            String src = coverImg.optString("src");
                            if (!ClickGuard.isEmpty(src)) {
                                images.add(src);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                }

                case "news": {
                    JSONObject object;
                    try {
                        object = new JSONObject(entry.getData());
                        // A news entry is read through FireworksItem and contributes one image via
                        // getSrc when it has any images. JSON errors are dropped silently.
                        FireworksItem fireworksItem = new FireworksItem(object);
                        ImageResult imageResult = fireworksItem.images;
                        if (imageResult != null && imageResult.getCount() > 0) {
                            images.add(imageResult.getSrc());
                        }

                    } catch (JSONException e) {
                    }
                    break;

                }

            }
            // Checked after every entry. Because only multi_image adds more than one url and it
            // stops itself at 8, the list never exceeds 8 urls.
            if (images.size() >= 8) {
                break;
            }
        }
        return images;
    }
}
