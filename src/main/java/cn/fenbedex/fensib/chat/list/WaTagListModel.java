/*
 * Holds one tag-list entry read from a JSON object: keywords, id, text, display, subroot and size,
 * each field marked with the JSON key it maps to for the WaJSONModel base. The JSON constructor
 * fills every field itself. The empty constructor leaves the strings null and the ints zero for
 * the setters to fill.
 */
package cn.fenbedex.fensib.chat.list;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import org.json.JSONObject;

public class WaTagListModel extends WaJSONModel {

    public static int FRIEND_UNKNOWN = 0;
    public static int FRIEND_ACCEPT = 1;
    public static int FRIEND_REFUSE = 2;
    public static int FRIEND_DELETED = 4;
    public static int FRIEND_NO_RELATION = -1;

    @JsonKey(key = "keywords")
    private String mKeywords;
    @JsonKey(key = "id")
    private int mId;
    @JsonKey(key = "text")
    private String mText;
    @JsonKey(key = "display")
    private String mDisplay;
    @JsonKey(key = "subroot")
    private String mSubroot;
    @JsonKey(key = "size")
    private int mSize;

    /**
     * A null object returns at once and keeps those defaults. For a present object, optString and
     * optInt turn each missing key into "" or 0, so no field ends up null on this path.
     */
    public WaTagListModel(JSONObject json){
        if (json == null) {
            return;
        }

        mKeywords = json.optString("keywords");
        mId = json.optInt("id");
        mText = json.optString("text");
        mDisplay = json.optString("display");
        mSubroot = json.optString("subroot");
        mSize = json.optInt("size");
    }

    public WaTagListModel() {

    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setKeywords(String keywords) {
        this.mKeywords = keywords;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getDisplay() {
        return mDisplay;
    }

    public void setDisplay(String display) {
        this.mDisplay = display;
    }

    public String getSubroot() {
        return mSubroot;
    }

    public void setSubroot(String subroot) {
        this.mSubroot = subroot;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }


}
