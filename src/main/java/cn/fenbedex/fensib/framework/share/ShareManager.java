/*
 * Holds sharing state as a double-checked singleton and builds the share for a whole chat dialog.
 * shareDialog scans the dialog's items to pick a short summary and a cover image. It writes the
 * summary back as the title of the saved history row for that dialog, then hands summary, dialog
 * link and image to SocialShareHelper. setShareList and getShareList store and return the share
 * list; reset and release clear it and the observers. refresh and isChatLoaded act only while a
 * chat list object is attached.
 */
package cn.fenbedex.fensib.framework.share;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.JsonUtils;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.ChatListItemBase;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.common.base_model.FireworksWebViewModel;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;

import java.util.ArrayList;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;

public class ShareManager {
    private static ShareManager sInstance;

    public static ShareManager getInstance() {
        if (sInstance == null) {
            // The lock is taken only while the instance is still null, and the second check inside
            // it keeps two threads from both creating one.
            synchronized (ShareManager.class) {
                if (sInstance == null) {
                    sInstance = new ShareManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Leaves mChatList attached, and release is the call that detaches it. Because setShareList
     * stores the reference it is given, clear() empties the caller's own list.
     */
    public void reset(){
        mAdapter = null;
        mShareList.clear();
        mObservers.clear();
    }

    private ChatListItemBase mChatList;
    private ArrayList<Observer> mObservers = new ArrayList<>();
    private WaRecycleAdapter mAdapter;
    private ArrayList<ChatListItem> mShareList = new ArrayList<>();

    private ShareManager() {

    }

    // 刷新
    public void refresh() {
        if (mChatList == null) {
            return;
        }
        mChatList.onEvent(2, null);
    }

    /**
     * The parameter shadows the field of the same name, and only the parameter is read here.
     */
    public void shareDialog(Long dialogId, ArrayList<ChatListItem> mShareList) {
        String title = "这是一段有趣的机器人对话";
        String summary = "";
        boolean haveText = false;
        boolean haveImage = false;

        String imageUrl = null;

        // Text items are used until haveText is set, and only the first image or multi_image item
        // is used. Video and news items are read only while haveText is false. A video title fills
        // only an empty summary, but a news title always overwrites it. The loop ends early once
        // both text and an image are found.
        for (ChatListItem item : mShareList) {
            if (item.getType().equals("text") && !haveText) {
                String contentDialog = item.getData();
                // Text stored as JSON is reduced to its text field, and unparsable JSON becomes an
                // empty string.
                if(JsonUtils.isJson(contentDialog)){
                    try {
                        JSONObject json = new JSONObject(contentDialog);
                        FireworksItem fireworksItem = new FireworksItem(json);
                        contentDialog = fireworksItem.text;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentDialog = "";
                    }
                }
                // Splits on full-width and ASCII punctuation and brackets, so the summary joins
                // sentences with the punctuation removed.
                String splitString = "】|【|:|：|、|，|。|；|？|！|,|\\.|;|\\?|!|]";
                String[] split = contentDialog.split(splitString);

                // Fragments are appended one by one, and a comma follows each while the summary is
                // 4 characters or shorter. E.g. "Hi。How are you？" splits into "Hi" and "How are
                // you": "Hi" (2) becomes "Hi,", then "Hi,How are you" (14) sets haveText. Every
                // fragment of this item is appended even after haveText is set. If the total stays
                // at 4 characters or fewer, the next text item keeps appending.
                for (int i = 0; i < split.length; i++) {
                    summary += split[i];

                    if (summary.length() > 4) {
                        haveText = true;
                    } else {
                        summary += ",";
                    }
                }

                if (summary.length() > 5) {
                    haveText = true;
                }
            } else if ((item.getType().equals("image") ||item.getType().equals("multi_image"))
                    && !haveImage) {
                ImageResult imageResult = new ImageResult(item.getData());
                imageUrl = imageResult.getSrcAt(0, true);

                // The image caption is used only when no text summary was found before it.
                if (ClickGuard.isEmpty(summary)) {
                    summary = imageResult.getText(0);
                }
                haveImage = true;
            } else if (!haveText && (item.getType().equals("video"))) {
                FireworksWebViewModel fireworksVideo = JsonReflector.fromJsonString(FireworksWebViewModel.class, item.getData());

                if (fireworksVideo != null) {
                    if (ClickGuard.isEmpty(summary)) {
                        summary = fireworksVideo.getVideoTitle();
                    }
                }
            } else if(!haveText && (item.getType().equals("news"))){
                try {
                    JSONObject news = new JSONObject(item.getData());
                    summary = news.optString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (haveText && haveImage ) {
                break;
            }
        }

        // 优先使用对话中的第一张图片作为分享图
        ArrayList<String> collectionImageList = collectImageUrls(mShareList);
        if (collectionImageList.size() > 0) {
            imageUrl = collectionImageList.get(0);
        }

        String content;
        if (!ClickGuard.isEmpty(summary)) {
            content = summary;
        } else {
            content = title;
        }
        // E.g. a 30-character summary becomes its first 20 characters plus "...", 23 characters in
        // all.
        if(content.length()>20){
            content = content.substring(0, 20) +"...";
        }

        final String realContent = content;
        // Runs asynchronously and apart from the share below; it renames only the single row
        // returned for this id and does nothing when no row exists.
        WaShareHistoryModel.queryByDialogId(dialogId,
                new ValueResultCallback<WaShareHistoryModel>() {
                    @Override
                    public void onResult(WaShareHistoryModel model) {
                        if (model != null) {
                            model.mTitle = realContent;
                            WaShareHistoryModel.update(model);
                        }
                    }
                });

        String url = "https://chatapp.example/share/?id=" + dialogId;
        // The third argument is null, so no separate description is sent.
        SocialShareHelper.getInstance().shareUrl(realContent, url, null, imageUrl);
    }

    /**
     * An image item adds its first source, and a multi_image item adds sources in order until the
     * list reaches 8. A video item adds cover_img.src when that is non-empty and is skipped when
     * its data does not parse. Other types add nothing. The check after each item stops the scan
     * at 8 URLs.
     */
    private ArrayList<String> collectImageUrls(ArrayList<ChatListItem> list) {
        ArrayList<String> urlList = new ArrayList<>();
        for (ChatListItem chat : list) {
            switch (chat.getType()) {
                case "image":
                    ImageResult imageResult = new ImageResult(chat.getData());
                    urlList.add(imageResult.getSrcAt(0, true));
                    break;
                case "multi_image":
                    ImageResult imageList = new ImageResult(chat.getData());
                    for (int i = 0; i < imageList.getCount(); i++) {
                        String url = imageList.getSrcAt(i, true);
                        urlList.add(url);
                        if (urlList.size() >= 8) {
                            break;
                        }
                    }
                    break;
                case "video":
                    try {
                        JSONObject json = new JSONObject(chat.getData());
                        JSONObject imageInfo = json.optJSONObject("cover_img");
                        if (imageInfo != null) {
                            String url = imageInfo.optString("src");
                            if (!ClickGuard.isEmpty(url)) {
                                urlList.add(url);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }

            if (urlList.size() >= 8) {
                break;
            }
        }
        return urlList;
    }

    // Public
    public boolean isChatLoaded() {
        if (mChatList == null) {
            return false;
        }

        // Reports the chat list's expanded flag, or false when nothing is attached.
        return mChatList.expanded;
    }

    /**
     * Unlike reset, this keeps the share list and adapter. It removes the chat list's observers
     * before dropping it, so later refresh and isChatLoaded calls return early.
     */
    public void release() {
        if (mObservers != null) {
            mObservers.clear();
        }

        if (mChatList == null) {
            return;
        }

        mChatList.deleteObservers();
        mChatList = null;
    }

    public ArrayList<ChatListItem> getShareList() {
        return mShareList;
    }

    /**
     * Keeps the given reference without copying, so later changes by the caller show through
     * getShareList.
     */
    public void setShareList(ArrayList<ChatListItem> mShareList) {
        this.mShareList = mShareList;
    }
}
