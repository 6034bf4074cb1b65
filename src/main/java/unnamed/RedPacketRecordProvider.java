/*
 * Sets a paging source that loads only through fetchNewer. Each call fetches one page of up to 20
 * records from the given timestamp and hands the caller a one-item list with the parsed
 * RedPacketHistory, or null on any failure. fetchOlder reports false, so nothing older is loaded.
 * buildUrl picks the receive or send list address ending in uid=, and fetchRecords appends the
 * user id, page size, timestamp and the inherited year.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;

/**
 * Pages cash packet send or receive records of a year, like TokenPacketRecordProvider. Each fetch
 * is one RedPacketHistory: records, the other side ("sender" or "reciever"), total_money,
 * total_count and max_money.
 */
public class RedPacketRecordProvider extends RecordListProvider<RedPacketHistory> {

    public RedPacketRecordProvider() {
        setFetcher(new PagedSource() {
            @Override
            public void fetchNewer(long oldTime, final ValueResultCallback callback) {
                fetchRecords(oldTime, new ValueResultCallback<RedPacketHistory>() {
                    @Override
                    public void onResult(RedPacketHistory history) {
                        // The fetcher's callback takes a list, so the single history is wrapped;
                        // null passes through so the caller sees a failed load.
                        if (history != null) {
                            ArrayList<RedPacketHistory> list = new ArrayList<>();
                            list.add(history);
                            callback.onResult(list);
                        } else {
                            callback.onResult(null);
                        }
                    }
                });
            }

            @Override
            public boolean isDescending() {
                return false;
            }

            @Override
            public boolean fetchOlder(long newTime, ValueResultCallback callback) {
                return false;
            }
        });
    }

    private void fetchRecords(long timestamp, final ValueResultCallback<RedPacketHistory> callback) {
        // Example: with uid 42 and timestamp 0 the query ends in
        // uid=42&limit=20&start_timestamp=0&year= followed by the year field.
        String url = baseUrl + AppConfig.getUid() + "&limit=20&start_timestamp=" + timestamp + "&year=" + year;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                // A transport error or an empty body reports null without parsing.
                if (e != null || TextUtils.isEmpty(s)) {
                    callback.onResult(null);
                    return;
                }
                try {
                    JSONObject object = ClickGuard.parseResult(s);
                    if (object != null) {
                        RedPacketHistory history = new RedPacketHistory();
                        ArrayList<WaRedPacketModel> packets = new ArrayList<>();
                        // A missing records array, total_money or total_count throws
                        // JSONException, which ends in the null result below; max_money is
                        // optional and reads as 0 when absent.
                        JSONArray array = object.getJSONArray("records");
                        for (int i = 0; i < array.length(); i++) {
                            packets.add(JsonReflector.fromJsonObject(WaRedPacketModel.class, array.getJSONObject(i)));
                        }
                        // The other party is read from "sender" first, then from the key spelled
                        // "reciever".
                        JSONObject other = object.optJSONObject("sender");
                        if (other == null) {
                            other = object.optJSONObject("reciever");
                        }
                        history.user = new WaUserInfoModel(other);
                        history.totalAmount = object.getDouble("total_money");
                        history.totalCount = object.getLong("total_count");
                        history.maxAmount = object.optLong("max_money");
                        history.packets = packets;
                        callback.onResult(history);
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Reached when parseResult returns null or when parsing threw.
                callback.onResult(null);
            }
        });
    }

    /** Type 0 gives the receive list; any other value the send list. */
    @Override
    public String buildUrl(int type) {
        if (type == 0) {
            return "http://chatbot.api.app.example/wallet/red_packet/recieve/list?uid=";
        }
        return "http://chatbot.api.app.example/wallet/red_packet/send/list?uid=";
    }
}
