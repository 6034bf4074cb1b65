/*
 * Holds one chat entry's raw content and metadata and expands that content into feed entries for
 * display. load() parses content through MessageParser into FeedEntry objects and queues a media
 * preload for video entries whose web model type is "web_url". It then lets attachCover fold the
 * first image into a news entry that has no cover, and stamps every entry with sourceId, visible
 * and the shared ChatState. Items report time and sort value from timestamp, and clone and copy
 * both return a shallow copy.
 */
package cn.fenbedex.fensib.common;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.FireworksWebViewModel;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.framework.media.MediaLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatItem implements TimedItem,Cloneable {

    public long timestamp;
    public String content;
    public long count;
    public long rank;
    public String tag;

    public long sourceId = 0;
    public long updateTime = 0;
    public long parentId = 0;
    public String title;
    public boolean muted;
    public boolean visible;
    public boolean read = false;
    public int level = 0;
    public String subtitle = "";
    public JSONObject json;
    public String url;
    public double score;
    public String wildcard = "*";
    public ArrayList<FeedEntryApi> items;
    public String extra = "";
    /**
     * A single ChatState instance that load() hands to every entry as its stateModel, so a change
     * made through one entry is seen by all entries of this item.
     */
    public ChatState index = new ChatState();
    public boolean starred;
    public boolean pinned = false;
    public boolean hidden;
    public WaUserInfoModel user;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so the result shares items, json, index and user with this object
        // rather than duplicating them.
        return this.copy();
    }

    public void load(){
        // Replaces any earlier list, so calling load() again rebuilds the entries from content
        // instead of appending to them.
        items = new ArrayList<>();
        ArrayList<FeedEntryHolder> list = MessageParser.
                mergeNewsAndImages(content);
        for (int i = 0; i < list.size(); i++) {
            FeedEntryHolder holder = list.get(i);

            FeedEntry entry = new FeedEntry(holder);
            if("video".equals(entry.getType())){
                try{
                    // The cast and the mType check sit inside the try, so a video entry whose
                    // model is not a FireworksWebViewModel, or whose model or mType is null, is
                    // still added below, just without a preload.
                    FireworksWebViewModel webModel=(FireworksWebViewModel) entry.getDataModel();
                    if(webModel.mType.equals("web_url")) {
                        // The preload is posted as a task to AppUiManager rather than started
                        // inline, and passes sourceId along with the source.
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void execute() {
                                MediaLoader.getInstance().preload(webModel.mSource,null,true,sourceId);
                            }
                        });
                    }
                    Logger.log("dev:" + webModel);
                }catch (Exception e){
                    // ignore
                }
            }
            items.add(entry);
        }
        // With no entries there is nothing to cover or stamp, so the remaining work is skipped.
        if (items.size() == 0) return;
        attachCover();

        // Runs after attachCover because that step may remove an image entry; every remaining
        // entry gets the same time, enabled flag and state object.
        for (int i = 0; i < items.size(); i++) {
            FeedEntry entry = (FeedEntry) items.get(i);
            entry.time = this.sourceId;
            entry.enabled = this.visible;

            index.setLegoId(this.sourceId);
            index.setElapsed(this.parentId);
            entry.stateModel = index;
        }
    }

    /** Moves the first image entry into a news entry that has no cover image. */
    private void attachCover(){
        // A lone entry cannot be both a news entry and an image to borrow from.
        if (items.size() <= 1) return;

        for (int i = 0; i < items.size(); i++) {
            FeedEntry entry = (FeedEntry) items.get(i);
            if ("news".equals(entry.type)){
                try {
                    JSONObject json = new JSONObject(entry.getData());
                    // The first news entry that already has a cover ends the whole search, even if
                    // a later news entry has none.
                    if (json.optJSONObject("cover_img") != null) return;
                    for (int j = 0; j < items.size(); j++) {
                        FeedEntry image = (FeedEntry) items.get(j);
                        // Takes the first image or multi_image entry in list order, wherever it
                        // sits relative to the news entry; with [news, text, image] the image's
                        // first source becomes the news cover_img.src and the list shrinks to
                        // [news, text].
                        if ("multi_image".equals(image.type) || "image".equals(image.type)){
                            ImageResult res = new ImageResult(image.getData());
                            String src = res.getSrcAt(0, true);
                            JSONObject imageJson = new JSONObject();
                            imageJson.put("src", src);
                            json.put("cover_img", imageJson);
                            entry.setData(json.toString());
                            // Removing the image changes the list being walked, which is why the
                            // method returns at once instead of continuing either loop.
                            items.remove(image);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // On malformed data the error is printed and the loop moves on to the next
                    // news entry.
                    e.printStackTrace();
                }
            }
        }

    }



    @Override
    public String toString() {
        return content;
    }

    @Override
    public long getTime() {
        return timestamp;
    }

    @Override
    public long getSortValue() {
        return timestamp;
    }

    public ChatItem copy(){
        try {
            // ChatItem implements Cloneable, so Object.clone succeeds here and returns a
            // field-by-field copy; the null below is reached only if that call throws.
            return (ChatItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
