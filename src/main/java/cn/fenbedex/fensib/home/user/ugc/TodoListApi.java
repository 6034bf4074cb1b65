package cn.fenbedex.fensib.home.user.ugc;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.common.base_model.WaTodoListModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.ugc.WaTodoListView.WaTodoListItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.StringUtils;

/**
 * 待办事项Api
 */
public class TodoListApi {

    private static final String TODO_HOST = "https://chatbot.api.example/group/todo";

    /**
     * 发布代办事项
     */
    public static void postTodoList(WaTodoListModel model, final ResultCallback<WaTodoListModel> callback) {
        String json = toJson(model);
        // If serialisation fails, the method returns without calling the callback, so the caller
        // never gets a reply.
        if (StringUtils.isEmpty(json)) {
            return;
        }

        HttpClient.postJson(TODO_HOST + "/post", json, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception ex, String body) {

                // There are three outcomes: a transport error or null body, a body that fails the
                // success check, and a parsed result. If ex is null but the body is null, the
                // callback receives (null, null).
                if (ex == null && body != null) {

                    if (ClickGuard.isSuccess(body)) {
                        JSONObject result = ClickGuard.getData(body);
                        // The data object is turned back into a string so that parseTodoList can
                        // rebuild the nested list. It returns null if "list" is missing.
                        WaTodoListModel todoListModel = parseTodoList(result.toString());

                        if (todoListModel == null) {
                            callback.onResult(new JSONException("todo list convert error"), null);
                        } else {
                            callback.onResult(null, todoListModel);
                        }
                    } else {
                        callback.onResult(new Exception("error code is not zero"), null);
                    }
                } else {
                    callback.onResult(ex, null);
                }
            }
        });
    }

    /**
     * Works the same way as postTodoList but sends to the "/put" endpoint.
     */
    public static void updateTodoList(WaTodoListModel model, final ResultCallback<WaTodoListModel> callback) {
        String json = toJson(model);
        if (StringUtils.isEmpty(json)) {
            return;
        }

        HttpClient.postJson(TODO_HOST + "/put", json, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception ex, String body) {

                if (ex == null && body != null) {

                    if (ClickGuard.isSuccess(body)) {
                        JSONObject result = ClickGuard.getData(body);
                        WaTodoListModel todoListModel = parseTodoList(result.toString());

                        if (todoListModel == null) {
                            callback.onResult(new JSONException("todo list convert error"), null);
                        } else {
                            callback.onResult(null, todoListModel);
                        }
                    } else {
                        callback.onResult(new Exception("error code is not zero"), null);
                    }
                } else {
                    callback.onResult(ex, null);
                }
            }
        });
    }

    public static void updateTodoItem(WaTodoListItemModel item, final ResultCallback<WaTodoListItemModel> callback) {
        String json = JsonReflector.toJsonString(item);
        if (StringUtils.isEmpty(json)) {
            return;
        }

        // The item is wrapped in an envelope holding uid, action "status" and the item. If
        // building the envelope throws, the trace is printed and the request is still sent with
        // the fields added before the failure.
        JSONObject param = new JSONObject();
        try {
            param.put("uid", AppConfig.getUid());
            param.put("action", "status");
            JSONObject jsonObject = new JSONObject(json);
            param.put("item", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postJson(TODO_HOST + "/item/put", param.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception ex, String body) {
                if (ex == null && body != null) {

                    if (ClickGuard.isSuccess(body)) {
                        JSONObject result = ClickGuard.getData(body);
                        // Item responses map straight onto WaTodoListItemModel, with no nested
                        // list to rebuild.
                        WaTodoListItemModel itemModel = JsonReflector.fromJsonObject(WaTodoListItemModel.class, result);

                        if (itemModel == null) {
                            callback.onResult(new JSONException("todo item convert error"), null);
                        } else {
                            callback.onResult(null, itemModel);
                        }
                    } else {
                        callback.onResult(new Exception("error code is not zero"), null);
                    }
                } else {
                    callback.onResult(ex, null);
                }
            }
        });
    }

    /**
     * JsonReflector serialises the top-level fields. Each entry of list is then serialised on its
     * own, and the resulting array overwrites the "list" key. Any JSONException makes the method
     * return null.
     */
    public static String toJson(WaTodoListModel model) {
        String json = null;
        try {
            json = JsonReflector.toJsonString(model);
            JSONArray jsonArray = new JSONArray();
            for (WaTodoListItemModel itemModel : model.list) {
                String jsonItem = JsonReflector.toJsonString(itemModel);
                JSONObject item = new JSONObject(jsonItem);
                jsonArray.put(item);
            }
            JSONObject jsonObject = new JSONObject(json);
            json = jsonObject.put("list", jsonArray).toString();

        } catch (JSONException e) {
            return null;
        }

        return json;
    }

    /**
     * Top-level fields are read reflectively, then list is rebuilt from the "list" array. That
     * array must be present; a missing one raises JSONException, and that case returns null.
     */
    public static WaTodoListModel parseTodoList(String json) {
        try {
            Class clz = WaTodoListModel.class;
            JSONObject jsonObject = new JSONObject(json);
            WaTodoListModel listModel = (WaTodoListModel) JsonReflector.fromJsonObject(clz, jsonObject);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // A fresh list replaces whatever the reflective pass assigned, so the "list" entries
            // come only from this loop.
            listModel.list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                listModel.list.add((WaTodoListItemModel)
                        JsonReflector.fromJsonObject(WaTodoListItemModel.class, jsonArray.optJSONObject(i)));
            }
            return listModel;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
