/*
 * Static helpers for fan-group pages: a web search scrape that hands back one link, trimming of a
 * circle name's suffix, and matching of user entries that may be JSON objects or plain name
 * strings. extractName supplies the common key (the JSON "name" field, or the trimmed text).
 * isJson picks which comparison isSameUser makes, and the two index methods scan an item's arrays
 * with these rules and return the first match or -1.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpClient;

public class FansUtils {

    /**
     * Scrapes the result page. It finds "<!--red_beg-->" followed by the query, takes the nearest
     * "<a" before it, and cuts from "http" up to the next quote, with &amp; turned back into &.
     * The callback's error argument is always null, and the result is null when the marker is
     * missing.
     */
    public static void searchWeixinLink(final String q, final ResultCallback<String> callback) {
        // The query is URL-encoded with the platform default charset, so spaces and non-ASCII text
        // survive in the query parameter.
        String url = "https://weixin.sogou.com/weixinwap?query=" + URLEncoder.encode(q) + "&type=1&ie=utf8&_sug_=y&_sug_type_=&s_from=input";
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                String marker = "<!--red_beg-->" + q;
                int index = s.indexOf(marker);
                // A marker at position 0 has no text before it and so no anchor, so it is handled
                // as not found.
                if(index > 0) {
                    String prefix = s.substring(0, index);
                    // Trace: a prefix ending in <a class="c" href="httpA&amp;B"> is cut to the
                    // "<a" tag, then to "httpA&amp;B\">", then before the quote, giving httpA&B
                    // after the unescape.
                    int index1 = prefix.lastIndexOf("<a");
                    String substring = prefix.substring(index1);
                    int index2 = substring.indexOf("http");
                    substring = substring.substring(index2);
                    int index3 = substring.indexOf("\"");
                    substring = substring.substring(0, index3);
                    substring = substring.replaceAll("&amp;", "&");
                    Logger.log("gyy: link:" + substring);
                    callback.onResult(null, substring);
                } else {
                    callback.onResult(null, null);
                }
            }
        });
    }

    public static String circleNameOf(GroupInfoModel model) {
        String name = model.name;
        // "的饭圈" must be tested before the plain "圈" suffix, which it also ends with: "明星的饭圈" gives
        // "明星", whereas the one-character rule would leave "明星的饭". At most one suffix is removed.
        if(name.endsWith("的圈子")) {
            name = name.substring(0, name.length() - 3);
        }
        else if(name.endsWith("的饭圈")) {
            name = name.substring(0, name.length() - 3);
        }
        else if(name.endsWith("圈")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    public static String extractName(String title) {
        try {
            // A JSON object without "name" gives an empty string, and text that does not parse
            // falls back to trimming: " A " gives "A".
            return new JSONObject(title).optString("name");
        }
        catch (Exception e) {
            return title.trim();
        }
    }

    public static int indexOfWeiboUser(JSONObject item, String userString) {
        String queryName = extractName(userString);
        JSONArray users = item.optJSONArray("weiboU");
        // Names are compared after extraction on both sides, so a JSON entry with name A matches a
        // plain "A" query.
        for(int i = 0; i < users.length(); i++) {
            String userName = extractName(users.optString(i));
            if(queryName.equals(userName)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfXinbangUser(JSONObject item, String userString) {
        JSONArray users = item.optJSONArray("xinbang");
        for(int i = 0; i < users.length(); i++) {
            String userInfo = users.optString(i);
            // Unlike the "weiboU" search, this one uses isSameUser, so two JSON entries must agree
            // on wxid as well as name.
            if(isSameUser(userInfo, userString)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isSameUser(String user1, String user2) {
        // If either side is plain text, only names are compared: {"name":"A","wxid":"w"} matches
        // "A". When both are JSON, a wxid missing on both sides compares as two empty strings and
        // still matches.
        if(!isJson(user1) || !isJson(user2)) {
            String name1 = extractName(user1);
            String name2 = extractName(user2);
            return name1.equals(name2);
        }
        try {
            JSONObject u1 = new JSONObject(user1);
            JSONObject u2 = new JSONObject(user2);
            String name1 = u1.optString("name");
            String name2 = u2.optString("name");
            String wxid1 = u1.optString("wxid");
            String wxid2 = u2.optString("wxid");
            return name1.equals(name2) && wxid1.equals(wxid2);
        }
        catch (Exception ignored) {

        }
        return false;
    }

    public static boolean isJson(String s) {
        try {
            // Only a JSON object counts; a JSON array or a bare value fails to parse as an object
            // and gives false.
            JSONObject json = new JSONObject(s);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}
