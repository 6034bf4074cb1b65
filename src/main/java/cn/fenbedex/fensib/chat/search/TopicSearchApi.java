/*
 * Two HTTP calls that turn a JSON response's topics array into a WaTagListModel list for a
 * ValueResultCallback. fetchHistory lists a user's topics up to a limit. searchTopics searches by
 * text and, when no returned topic's text equals the query, puts the query itself first with id
 * -1. Either call reports null when ClickGuard.parseJson gives null or the topics array can't be
 * read.
 */
package cn.fenbedex.fensib.chat.search;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaTagListModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import unnamed.ClickGuard;
import unnamed.HttpClient;

public class TopicSearchApi {

    public static void fetchHistory(int limit, final ValueResultCallback<ArrayList<WaTagListModel>> callback) {
        String url = "https://chatbot.api.service.example/topic/history/list?uid=" +
                AppConfig.getUid() + "&limit=" + limit;

        HttpClient.request(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String content) {
                // The request's exception is not checked; the outcome depends only on what
                // parseJson makes of content.
                JSONObject json = ClickGuard.parseJson(content);

                if (json == null) {
                    callback.onResult(null);
                } else {
                    try {
                        JSONArray array = json.getJSONArray("topics");
                        ArrayList<WaTagListModel> list = new ArrayList<>();
                        // Entries JsonReflector can't map are skipped, so the list can be shorter
                        // than the array.
                        for (int i = 0; i < array.length(); i++) {
                            WaTagListModel item = JsonReflector.fromJsonObject(WaTagListModel.class, array.getJSONObject(i));
                            if (item != null) {
                                list.add(item);
                            }
                        }

                        callback.onResult(list);
                    } catch (JSONException e1) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    public static void searchTopics(final String query, int limit, final ValueResultCallback<ArrayList<WaTagListModel>> callback) {
        String encodedQuery;
        try {
            // String.valueOf turns a null query into the text null; UTF-8 encoding escapes spaces
            // and non-ASCII characters, so a b becomes a+b.
            encodedQuery = URLEncoder.encode(String.valueOf(query), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedQuery = String.valueOf(query);
        }
        String url = "https://chatbot.api.service.example/topic/search?text=" +
                encodedQuery + "&limit=" + limit + "&version=002";

        HttpClient.request(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String content) {
                JSONObject json = ClickGuard.parseJson(content);

                if (json == null) {
                    callback.onResult(null);
                } else {
                    try {
                        JSONArray array = json.getJSONArray("topics");
                        ArrayList<WaTagListModel> list = new ArrayList<>();
                        boolean findQueryInTopics = false;
                        for (int i = 0; i < array.length(); i++) {
                            WaTagListModel item = JsonReflector.fromJsonObject(WaTagListModel.class, array.getJSONObject(i));
                            if (item != null) {
                                list.add(item);
                            }
                            // Exact, case-sensitive text match; one hit is enough to skip the
                            // placeholder.
                            if (!findQueryInTopics && item != null && item.getText().equals(query)) {
                                findQueryInTopics = true;
                            }
                        }

                        // the query itself is offered first when no topic matches it exactly
                        if (!findQueryInTopics) {
                            // Example: query rain with topics rainy and rain day gives [(-1,
                            // rain), rainy, rain day]; an empty topics array gives only the
                            // placeholder.
                            WaTagListModel item = new WaTagListModel();
                            item.setId(-1);
                            item.setText(query);
                            item.setSubroot("");
                            list.add(0, item);
                        }

                        callback.onResult(list);
                    } catch (JSONException e1) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }
}
