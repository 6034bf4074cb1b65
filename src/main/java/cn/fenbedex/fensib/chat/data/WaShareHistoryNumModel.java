/*
 * JSON-mapped counters for a shared item: likes and dislikes, whether Weibo accepted it, its Weibo
 * forwardings, likes and replies, and its id, each read from its JsonKey.
 */
package cn.fenbedex.fensib.chat.data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaShareHistoryNumModel extends WaJSONModel {

    @JsonKey(key = "likes")
    public int likes;
    @JsonKey(key = "dislikes")
    public int dislikes;


    @JsonKey(key = "weibo_accepted")
    public boolean weibo_accepted;
    @JsonKey(key = "weibo_forwardings")
    public int weibo_forwardings;
    @JsonKey(key = "weibo_likes")
    public int weibo_likes;
    @JsonKey(key = "weibo_replies")
    public int weibo_replies;
    @JsonKey(key = "id")
    public long id;

}
