/*
 * Pages older chat history into the room's list, walking backwards from oldestTime. loadMessages
 * asks fetchHistory for a server page. A null result (network failure, error code or parse
 * failure) falls back to WaChatSqlModel.queryHistory. A page that arrives is either added straight
 * to the talk provider (prepend loads) or de-duplicated, converted to DataHolders, grouped by
 * TimeDividerFilter and passed to the MessageListener (other loads). oldestTime is shared by both
 * paths and drops to the smallest created time seen. requestToken discards responses from requests
 * that a newer call has replaced.
 */
package unnamed;

import android.support.annotation.NonNull;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.room.chat.TalkMessage;
import cn.fenbedex.fensib.common.room.chat.TalkMessageProvider;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.universe.chat.room.data.ChatMessageUtil;
import cn.fenbedex.fensib.universe.chat.room.data.DataHolder;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatListRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
最早那1次 和 下拉刷新 获取 聊天记录
 */
public class MessageHistoryLoader {

    private ChatListRefreshLayout chatView; //chat页面的控件
    private WaTalkModel talkModel; // 关于这群数据

    /**
     * Zero means not yet set; both fetch paths then seed it from the provider's first item, or
     * from the current time when there is none.
     */
    private long oldestTime = 0; //已获取的最早消息时间
    private MessageListener listener;
    /**
     * Holds the message keys already dispatched; each contains check scans the whole list.
     */
    private List<String> seenMessageKeys;
    private TimeDividerFilter historyFilter;
    /**
     * Holds the request time of the latest fetchHistory call; any response carrying a different
     * time is discarded.
     */
    private long requestToken = 0;

    public MessageHistoryLoader (ChatListRefreshLayout layout, WaTalkModel talkModel, TimeDividerFilter filter) {
        this.chatView = layout;
        this.talkModel = talkModel;
        seenMessageKeys = new ArrayList<String>();
        historyFilter = filter;
    }

    public void loadMessages (final boolean prepend) {
        // The current time becomes the request token, so if a second call starts before the first
        // response arrives, that first response is ignored.
        fetchHistory(new ValueResultCallback<ArrayList<WaChatSqlModel>>() { //获取了服务端那边的数
            @Override
            public void onResult(ArrayList<WaChatSqlModel> result) {
                //result null 改为从本地获取
                if (result == null) {
                    loadHistoryFromServer(prepend);
                    return;
                }

                // Only non-null results stop the refresh here; the fallback path stops it itself
                // once its query returns.
                chatView.setRefreshing(false);

                // An empty page means the server has nothing older. The toast appears only for
                // loads that are not prepend.
                if (result.isEmpty()) {
                    if (!prepend) {
                        AppUiManager.getInstance().showStatusToast("已经没有更多消息了");
                    }
                    return;
                }

                // Prepend results go to the provider as parsed, with no sorting, de-duplication or
                // time grouping. Only the other branch records keys in seenMessageKeys.
                if (prepend) {
                    TalkMessageProvider provider = talkModel.getProvider();
                    if (provider != null) {
                        provider.addItems(result);
                    }
                } else {
                    dispatchMessages(result, prepend);
                }
            }
        }, System.currentTimeMillis());
    }

    public void setListener (MessageListener listener) {
        this.listener = listener;
    }

    @NonNull
    private void dispatchMessages(ArrayList<WaChatSqlModel> result, boolean prepend) {
        // The order of steps matters. Sorting first means the duplicate filter keeps the earliest
        // copy of each key. Grouping then marks time labels across the sorted, filtered list.
        ArrayList<DataHolder> dataHolders = new ArrayList<DataHolder>(); //转型后的结果

        //按照 创建时间示意 开始排序
        ChatMessageUtil.sortByCreateTime(result);

        //返回不在已有列表中的消息
        ArrayList<WaChatSqlModel> filtered = filterNewMessages(result);

        //创建消息数据
        for (int i=0; i<filtered.size(); i++) {
            WaChatSqlModel model = filtered.get(i);
            DataHolder holder = ChatMessageUtil.createDataModel(model);
            dataHolders.add(holder);
        }

        //按时间标记分组
        dataHolders = historyFilter.groupByTimeDefault(dataHolders);
        deliverMessages(dataHolders, prepend);
    }

    public ArrayList<WaChatSqlModel> filterNewMessages (ArrayList<WaChatSqlModel> result) {
        if (result == null || result.isEmpty()) {
            // Null or empty input is returned as it is, not as a new list.
            return result;
        }

        ArrayList<WaChatSqlModel> ret = new ArrayList<WaChatSqlModel>();
        // Each key is recorded as soon as it is accepted, so a key repeated within one batch is
        // kept once. Null models are skipped.
        for (WaChatSqlModel model : result) {
            //跳过空的和已存在列表中的消息
            if (model == null
                    || seenMessageKeys.contains(model.mMessageKey)) {
                continue;
            }

            ret.add(model);
            seenMessageKeys.add(model.mMessageKey);
        }

        return ret;
    }

    private void deliverMessages(ArrayList<DataHolder> messageList, boolean firstLayout) {
        if (listener != null) {
            listener.onMessages(messageList);
        }
    }

    interface MessageListener {
        void onMessages (ArrayList<DataHolder> historyList);
    }

    /*
    从客户端获取
    服务端没有返回结果时 走这的逻辑
     */
    private void loadHistoryFromServer(final boolean prepend) {
        // Uses the same seeding as fetchHistory; if that already ran, oldestTime is set and this
        // block is skipped.
        if (oldestTime == 0) {
            TalkMessage message = talkModel.getProvider().getFirstItem();
            if (message == null) {
                oldestTime = System.currentTimeMillis();
            } else {
                oldestTime = message.getTime();
            }
        }

        //从表里面查询 room 和 消息创建时间
        WaChatSqlModel.queryHistory(talkModel.mRoomId, oldestTime, new ValueResultCallback<List>() {
            @Override
            public void onResult(final List result) {

                // All view and list work here runs through chatView.post, on the view's UI thread.
                chatView.post(new Runnable() {
                    @Override
                    public void run() {
                        chatView.setRefreshing(false);
                        // Null or empty with a non-prepend load shows the toast. With prepend,
                        // null returns quietly, while an empty list falls through and an empty
                        // list is delivered.
                        if ((result == null || result.isEmpty()) && !prepend) {
                            AppUiManager.getInstance().showStatusToast("已经没有更多消息了");
                            return;
                        }
                        if (result == null) {
                            return;
                        }

                        LabMessageParser.sortByTime(result);  //历史消息排序 ，按照消息排序
                        //转型
                        ArrayList<DataHolder> dataList = new ArrayList<DataHolder>();
                        for (int i=0; i<result.size(); i++) {
                            // This cast requires queryHistory's raw List to hold only
                            // WaChatSqlModel items. oldestTime takes the smallest mCreateTime, so
                            // the next query starts below this batch.
                            WaChatSqlModel model = (WaChatSqlModel) result.get(i);

                            DataHolder holder = ChatMessageUtil.createDataModel(model);
                            dataList.add(holder);
                            //选择最小的
                            oldestTime = Math.min(oldestTime, model.mCreateTime);
                        }

                        dataList = historyFilter.groupByTimeDefault(dataList);
                        deliverMessages(dataList, prepend);
                    }
                });
            }
        });
    }

    //从服务端 获取 聊天记录
    public void fetchHistory(final ValueResultCallback<ArrayList<WaChatSqlModel>> callback, final long requestTime) {
        // Recorded before the request goes out, so the callback can compare its own time against
        // the newest token.
        requestToken = requestTime;

        if (oldestTime == 0) {
            TalkMessage message = talkModel.getProvider().getFirstItem();
            if (message == null) {
                oldestTime = System.currentTimeMillis();
            } else {
                //初始化的时候 给的值最旧的消息，
                oldestTime = message.getTime();
            }
        }

        // The page boundary sent is one below the oldest time held; for example, oldestTime 5000
        // sends 4999.
        requestHistoryPage(oldestTime - 1, new ValueResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                //只处理最近一次请求的结果
                if (requestTime != requestToken) {
                    return;
                }

                //服务端返回 为null
                if (result == null) {
                    callback.onResult(null);
                    return;
                }

                try {
                    // A missing or empty history_list gives an empty list, which loadMessages
                    // treats as no more history rather than as a failure.
                    JSONArray historyList = result.optJSONArray("history_list");
                    if (historyList == null || historyList.length() == 0 ) {
                        callback.onResult(new ArrayList<WaChatSqlModel>());
                        return;
                    }

                    ArrayList<WaChatSqlModel> ret = new ArrayList<>();

                    for (int i=0; i<historyList.length(); i++) {
                        JSONObject payload = historyList.getJSONObject(i);
                        // One entry may expand to several models through parseAll. optLong reads a
                        // missing created_at as 0, which would bring oldestTime to 0, so the next
                        // call seeds it again.
                        oldestTime= Math.min(
                                oldestTime,
                                payload.optLong("created_at")
                        );

                        ArrayList<WaChatSqlModel> items = ChatMessageUtil.parseAll(payload);
                        ret.addAll(items);
                    }

                    callback.onResult(ret);
                } catch (JSONException e) {
                    // One malformed entry makes the whole page count as failed, which sends
                    // loadMessages to the fallback query.
                    callback.onResult(null);
                    return;
                }
            }
        });
    }

    //请求一页历史消息
    private void requestHistoryPage(long oldestTime, final ValueResultCallback<JSONObject> callback) {
        // The request body holds the room, the user id, the time boundary and a page size of 10.
        JSONObject request = new JSONObject();
        try {
            request.put("room", talkModel.mRoomId);
            request.put("uid", UserManager.getInstance().getUserId());
            request.put("start_created_at", oldestTime);
            request.put("limit", 10);
            // Rooms of type 5 use a different list endpoint; the request body is the same.
            String url = talkModel.mType == 5 ? "https://api.example/arena/room/expert/message/list/by/created_at"
                    : "https://api.example/arena/room/history/list/by/created_at";

            //调用接口拿到消息
            HttpClient.postJson(url, request.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    // A transport error, a missing body, a non-zero or absent err_no (which
                    // defaults to -1) and a parse error all report null. fetchHistory forwards
                    // that null as a failure.
                    if (e != null || result == null) {
                        callback.onResult(null);
                        return;
                    } else {
                        try {
                            //将请求到的串转成json对象
                            JSONObject payload = new JSONObject(result);
                            int ret = payload.optInt("err_no", -1);
                            if (ret != 0) {
                                callback.onResult(null);
                                return;
                            }

                            callback.onResult(payload.getJSONObject("result"));
                        } catch (JSONException e1) {
                            callback.onResult(null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request body fails, the exception is printed and no callback runs.
            e.printStackTrace();
        }
    }
}
