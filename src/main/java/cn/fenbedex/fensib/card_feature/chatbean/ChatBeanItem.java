package cn.fenbedex.fensib.card_feature.chatbean;

import org.json.JSONObject;

/**
 * One chat-bean package on sale: how many beans it gives for what price (in fen).
 */
public class ChatBeanItem {
    public long id;
    public String name;
    public int beans;
    public int price;

    public static ChatBeanItem fromJson(JSONObject json) {
        ChatBeanItem item = new ChatBeanItem();
        item.id = json.optLong("id");
        item.name = json.optString("name");
        item.beans = json.optInt("beans");
        item.price = json.optInt("price");
        return item;
    }
}
