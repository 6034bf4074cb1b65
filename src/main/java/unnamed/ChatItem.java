/*
 * Holds one entry of a chat list as public fields, ordered by getSortValue and copied through
 * clone or copy. Copies are shallow apart from content, which gets its own copy, so subItems,
 * items, data, extra, cards and danmus stay shared between an item and its copy.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.fensib.chat.list.ChatItemListener;
public class ChatItem implements cn.fenbedex.fensib.common.TimedItem, Cloneable {
    public long id;
    public long time;
    public String type;
    public ArrayList<cn.fenbedex.fensib.common.base_model.ChatSession> subItems;
    public JSONArray items;
    public JSONObject data;
    /**
     * -1 means no explicit sort key; getSortValue then falls back to time.
     */
    public long sortValue = -1;
    public boolean pinned;
    public boolean hidden = false;
    public String title;
    public String subtitle;
    public cn.fenbedex.fensib.common.ChatItem content;
    public cn.fenbedex.fensib.common.base_model.ChatState header;
    public cn.fenbedex.fensib.common.base_model.GroupInfoModel user;
    public boolean read;
    /** Whether the post opens on a tap where it is shown (its detail page sets the list that way). */
    public boolean clickable;
    public ArrayList<cn.fenbedex.fensib.card_feature.recommend.RecommendActor> cards;
    public String tag;
    public JSONObject extra;
    public ArrayList<cn.fenbedex.fensib.danmu.DanmuItem> danmus;
    private ChatItemListener listener;

    public ChatItem() {
        subItems = new ArrayList<>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        return copy();
    }

    public void setListener(ChatItemListener listener) {
        this.listener = listener;

    }

    @Override
    public long getTime() {
        return time;
    }


    @Override
    public long getSortValue() {
        // With sortValue at -1 and time 1000 this returns 1000; with sortValue 5 it returns 5
        // whatever the time.
        if (sortValue == -1) {
            return time;
        }
        return sortValue;
    }


    /**
     * Object.clone copies every field by reference, then content is swapped for content.copy();
     * the catch branch returns null instead of throwing.
     */
    public ChatItem copy() {
        try {
            ChatItem item = (ChatItem) super.clone();
            item.content = content.copy();
            return item;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
