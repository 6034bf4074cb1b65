package cn.fenbedex.fensib.card_feature.chatbean;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;

/**
 * The user's chat beans and cash: the bean balance with the bean packages on sale, the cash
 * balance, and phone top-ups paid from the cash. Listeners added here hear every bean balance
 * read and every top-up.
 */
public class ChargeRepository {

    /**
     * Callers name the three events differently; each default hands on to the next name, so the
     * name a listener overrides is the one that runs.
     */
    public interface ChatBeanListener {
        default void onBeansLoaded(ArrayList<ChatBeanItem> items) {
            onChatBeanItemsLoaded(items);
        }

        default void onChatBeanItemsLoaded(ArrayList<ChatBeanItem> items) {
            onChatBeanItemsChanged(items);
        }

        default void onChatBeanItemsChanged(ArrayList<ChatBeanItem> items) {
            onChargeItemsLoaded(items);
        }

        default void onChargeItemsLoaded(ArrayList<ChatBeanItem> items) {
            onItemsLoaded(items);
        }

        default void onItemsLoaded(ArrayList<ChatBeanItem> items) {
        }

        /** The current bean balance. */
        default void onBalanceLoaded(int beans) {
            onChatBeanChanged(beans);
        }

        default void onChatBeanChanged(int beans) {
            onBeanCountChanged(beans);
        }

        default void onBeanCountChanged(int beans) {
            onCountLoaded(beans);
        }

        default void onCountLoaded(int beans) {
        }

        /** A top-up went through; the amount paid. */
        default void onBalanceChanged(int amount) {
            onChargeCompleted(amount);
        }

        default void onChargeCompleted(int amount) {
            onCoinChanged(amount);
        }

        default void onCoinChanged(int amount) {
            onBeanCharged(amount);
        }

        default void onBeanCharged(int amount) {
            onTotalChanged(amount);
        }

        default void onTotalChanged(int amount) {
        }
    }

    private static final String HOST = "https://api.service.example";
    private static ChargeRepository instance;
    private final ArrayList<ChatBeanListener> listeners = new ArrayList<>();
    private int beanBalance;

    public static synchronized ChargeRepository getInstance() {
        if (instance == null) {
            instance = new ChargeRepository();
        }
        return instance;
    }

    public int getBeanBalance() {
        return beanBalance;
    }

    /** Adds a listener (once) and reads the bean balance for everyone. */
    public void addListener(ChatBeanListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        fetchBeanBalance(null);
    }

    public void registerListener(ChatBeanListener listener) {
        addListener(listener);
    }

    public void removeListener(ChatBeanListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private ArrayList<ChatBeanListener> copyListeners(ChatBeanListener extra) {
        ArrayList<ChatBeanListener> all;
        synchronized (listeners) {
            all = new ArrayList<>(listeners);
        }
        if (extra != null && !all.contains(extra)) {
            all.add(extra);
        }
        return all;
    }

    /**
     * Reads the bean balance and the packages on sale; the given listener (may be null) and the
     * added ones hear them. Nothing is reported when the read fails.
     */
    public void fetchBeanBalance(final ChatBeanListener listener) {
        HttpClient.get(HOST + "/wallet/user/bean/get?uid=" + AppConfig.getUid(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String response) {
                JSONObject result = parseResult(e, response);
                if (result == null) {
                    return;
                }
                ArrayList<ChatBeanItem> items = new ArrayList<>();
                JSONArray array = result.optJSONArray("items");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            items.add(ChatBeanItem.fromJson(item));
                        }
                    }
                }
                beanBalance = result.optInt("beans");
                for (ChatBeanListener l : copyListeners(listener)) {
                    l.onBeansLoaded(items);
                    l.onBalanceLoaded(beanBalance);
                }
            }
        });
    }

    /** The cash balance in thousandths of a yuan, as a Double; not called back when the read fails. */
    public void fetchBalance(final ValueResultCallback callback) {
        HttpClient.get(HOST + "/wallet/user/cash/summary/get?uid=" + AppConfig.getUid(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String response) {
                JSONObject result = parseResult(e, response);
                if (result == null) {
                    return;
                }
                callback.onResult(result.optDouble("total_money") * 1000.0);
            }
        });
    }

    /**
     * Tops up the phone with this amount from the cash balance. The callback gets the whole
     * answer (its "error" object says whether it went through), or null when it failed to arrive.
     */
    public void charge(String phone, final int amount, final ValueResultCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", AppConfig.getUid());
            body.put("phone", phone);
            body.put("amount", amount);
        } catch (JSONException ignored) {
        }
        HttpClient.post(HOST + "/wallet/user/phone/charge", body, new ValueResultCallback<String>() {
            @Override
            public void onResult(String response) {
                JSONObject answer = null;
                try {
                    answer = response == null ? null : new JSONObject(response);
                } catch (JSONException ignored) {
                }
                if (answer != null && answer.optJSONObject("error") != null
                        && answer.optJSONObject("error").optInt("err_code", -1) == 0) {
                    for (ChatBeanListener l : copyListeners(null)) {
                        l.onBalanceChanged(amount);
                    }
                }
                callback.onResult(answer);
            }
        });
    }

    private static JSONObject parseResult(Exception e, String response) {
        if (e != null || response == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(response);
            if (root.optInt("err_no") != 0) {
                return null;
            }
            return root.optJSONObject("result");
        } catch (JSONException ex) {
            return null;
        }
    }
}
