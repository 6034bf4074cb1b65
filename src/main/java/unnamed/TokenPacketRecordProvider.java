/*
 * Loads token packet records for one user and year. The type given to setTypeAndYear chooses
 * between the receive list and the send list. The fetcher answers only fetchNewer: each call asks
 * for up to 20 records from a timestamp and wraps the one resulting summary in a single-item list.
 * fetchOlder always returns false, and the order is ascending.
 */
package unnamed;

import android.text.TextUtils;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenPacketRecordProvider extends RecordListProvider<TokenPacketHistory> {

    public TokenPacketRecordProvider() {
        // The fetcher is installed in the constructor, so it is in place before any load.
        setFetcher(new PagedSource() {
            @Override
            public void fetchNewer(long oldTime, final ValueResultCallback callback) {
                fetchRecords(oldTime, new ValueResultCallback<TokenPacketHistory>() {
                    @Override
                    public void onResult(TokenPacketHistory packet) {
                        // A null summary is passed on as null, not as an empty list.
                        if (packet != null) {
                            ArrayList<TokenPacketHistory> list = new ArrayList<>();
                            list.add(packet);
                            callback.onResult(list);
                        } else
                            callback.onResult(null);
                    }
                });
            }

            @Override
            public boolean isDescending() {
                return false;
            }

            @Override
            public boolean fetchOlder(long newTime, ValueResultCallback callback) {
                // Returns false without ever calling the callback.
                return false;
            }
        });
    }

    /**
     * Reads baseUrl and year, so it depends on setTypeAndYear having run. load in the base class
     * already refuses to start while year is 0.
     */
    private void fetchRecords(long timestamp, final ValueResultCallback<TokenPacketHistory> callback) {
        // baseUrl ends in "uid=", so the uid is appended as that parameter's value.
        String url = baseUrl + AppConfig.getUid() + "&limit=20&start_timestamp=" + timestamp +
                "&year=" + year;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                // A failed request or an empty body falls through to the null below.
                if (e == null && !TextUtils.isEmpty(s)) {
                    try {
                        // A null from parseResult skips straight to the null result at the end.
                        JSONObject object = ClickGuard.parseResult(s);
                        if (object != null) {
                            TokenPacketHistory p = new TokenPacketHistory();
                            ArrayList<WaTokenPacketModel> packets = new ArrayList<>();
                            // records is required: a missing key throws and leads to null.
                            // Whatever JsonReflector returns for an entry, including null, is
                            // added.
                            JSONArray array = object.getJSONArray("records");
                            for (int i = 0; i < array.length(); i++) {
                                packets.add(JsonReflector.fromJsonObject(WaTokenPacketModel.class,
                                        array.getJSONObject(i)));
                            }
                            // Uses sender when present, otherwise reciever. If neither exists, o
                            // is null and is passed to WaUserInfoModel as it is.
                            JSONObject o = object.optJSONObject("sender");
                            if (o == null) {
                                o = object.optJSONObject("reciever");
                            }
                            WaUserInfoModel user = new WaUserInfoModel(o);
                            // total_coin and total_count are required. max_coin is optional, and
                            // maxCoin stays 0 without it.
                            long totalCoin = object.getLong("total_coin");
                            long totalCount = object.getLong("total_count");
                            if (object.has("max_coin")) {
                                p.maxCoin = object.getLong("max_coin");
                            }
                            p.user = user;
                            p.packets = packets;
                            p.totalCoin = totalCoin;
                            p.totalCount = totalCount;

                            callback.onResult(p);
                            // Returns early so the null below only covers a failed request, an empty
                            // body, a null parse result or a JSON error.
                            return;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                callback.onResult(null);
            }
        });
    }

    @Override
    public String buildUrl(int type) {
        // Type 0 selects the receive-list URL. Any other value selects the send list.
        if (type == 0) {
            return "http://chatbot.api.app.example/wallet/token_packet/recieve/list?" +
                    "token_id=YOUR_TOKEN_ID&uid=";
        } else {
            return "http://chatbot.api.app.example/wallet/token_packet/send/list?" +
                    "token_id=YOUR_TOKEN_ID&uid=";
        }
    }
}
