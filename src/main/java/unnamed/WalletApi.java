/*
 * Wraps the current user's wallet endpoints and the dialogs around paying. fetchBalances and
 * fetchCashSummary issue the HTTP requests. fetchTokenWallet, fetchTokenAmount, fetchTotalMoney,
 * hasEnoughTokens and hasEnoughMoney are layered on top of them, each narrowing the previous
 * result and turning failures into null or zero. The password methods check whether a pay password
 * exists, caching a positive answer in a preference, and verify an entered one. The two dialogs
 * prompt the user to set a password or to retry, and every result arrives asynchronously through a
 * ResultCallback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.widget.ConfirmDialog;

public class WalletApi {

    private static WalletApi instance;
    /**
     * Creates the instance on the first call and returns the same one afterwards; the private
     * constructor keeps other code from making more.
     */
    public static WalletApi getInstance() {
        if (instance == null) {
            instance = new WalletApi();
        }
        return instance;
    }

    private WalletApi() {}

    public void fetchBalances(final ResultCallback<JSONArray> callback) {
        String url = "https://api.service.example/wallet/user/wallet/detail?uid=" + AppConfig.getUid();
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String resp) {
                // The outcome depends only on parsing resp. A null or non-JSON body, or a missing
                // result object, lands in the catch, and that exception is passed to the callback.
                // A missing balances array gives (null, null).
                try {
                    JSONObject result = new JSONObject(resp);
                    JSONArray balances = result.optJSONObject("result").optJSONArray("balances");
                    callback.onResult(null, balances);
                } catch (Exception ex) {
                    Logger.debug("dev: getWallet:" + ex.getLocalizedMessage());
                    callback.onResult(ex, null);
                }
            }
        });
    }

    public void fetchCashSummary(final ResultCallback<JSONObject> callback) {
        String url = "https://api.service.example/wallet/user/cash/summary/get?uid=" + AppConfig.getUid();
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonStr) {
                // Any parse failure is reported as (null, null) with no exception, and a missing
                // result object also yields a null summary, so callers can only test for null.
                try {
                    JSONObject result = new JSONObject(jsonStr);
                    JSONObject summary = result.optJSONObject("result");
                    callback.onResult(null, summary);
                } catch (Exception ex) {
                    callback.onResult(null, null);
                }
            }
        });
    }

    public void fetchTotalMoney(final ResultCallback<Double> callback) {
        fetchCashSummary(new ResultCallback<JSONObject>() {
            @Override
            public void onResult(Exception e, JSONObject summary) {
                // Never reports an error: a null summary, or a missing or non-numeric total_money,
                // gives 0.0. Otherwise the value goes through AmountUtils.round, for example
                // total_money 12.5.
                if (summary == null) {
                    callback.onResult(null, 0.0);
                    return;
                }
                try {
                    double totalMoney = summary.getDouble("total_money");
                    callback.onResult(null, AmountUtils.round(totalMoney));
                } catch (Exception e2) {
                    callback.onResult(null, 0.0);
                }
            }
        });
    }

    public void fetchTokenWallet(final ResultCallback<JSONObject> callback) {
        fetchBalances(new ResultCallback<JSONArray>() {
            @Override
            public void onResult(Exception e, JSONArray balances) {
                try {
                    // Returns the first balance whose token_id equals AppConfig.getCommitId(). A
                    // null balances array throws inside the loop and, like finding no match, ends
                    // in (null, null).
                    for (int i = 0; i < balances.length(); i++) {
                        JSONObject item = balances.getJSONObject(i);
                        if (AppConfig.getCommitId().equals(item.optString("token_id"))) {
                            callback.onResult(null, item);
                            return;
                        }
                    }
                } catch (Exception e3) {

                }
                callback.onResult(null, null);
            }
        });
    }

    public void fetchTokenAmount(final ResultCallback<Integer> callback) {
        fetchTokenWallet(new ResultCallback<JSONObject>() {
            @Override
            public void onResult(Exception e, JSONObject tokenWallet) {

                if (tokenWallet == null) {
                    callback.onResult(null, 0);
                    return;
                }

                // optInt yields 0 when amount is absent, so such a wallet counts as zero tokens,
                // the same as having no wallet.
                int amount = tokenWallet.optInt("amount");
                callback.onResult(null, amount);
            }
        });
    }

    public void checkPayPasswordSet(final Context context, final ResultCallback<Boolean> callback) {
        // A cached positive answer skips the server check
        final BooleanPreference prefs = new BooleanPreference(context, "has_pay_password", false);
        // Only a true answer is ever stored, so for a user without a password the server is asked
        // again on every call.
        if (prefs.get()) {
            callback.onResult(null, Boolean.valueOf(true));
            return;
        }

        String url = "https://api.service.example/wallet/user/cash/password/exists?uid=" + AppConfig.getUid();
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String resp) {
                if (e == null && !TextUtils.isEmpty(resp)) {
                    try {
                        JSONObject result = new JSONObject(resp);
                        // The result field is read as a string and then parsed again as its own
                        // JSON object before err_code is read.
                        JSONObject err = new JSONObject(result.getString("result"));
                        long err_code = err.getLong("err_code");
                        // err_code 0 is the only outcome that yields true, and it is cached before
                        // the callback runs. Any other code, a transport error, an empty body or a
                        // parse exception falls through to false.
                        if (err_code == 0) {
                            prefs.set(Boolean.valueOf(true));
                            callback.onResult(null, Boolean.valueOf(true));
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                callback.onResult(null, Boolean.valueOf(false));
            }
        });
    }

    public void showSetPasswordDialog(final Context context) {
        ConfirmDialog.ConfirmBuilder builder = new ConfirmDialog.ConfirmBuilder();
        builder.setTitle("您还未设置支付密码，请先设置后再进行操作");
        builder.setCancelText("取消");
        builder.setConfirmText("去设置").setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button opens PayPasswordView through AppUiManager; the cancel button
                // has no listener attached.
                PayPasswordView payPasswordView = new PayPasswordView(context, 0);
                AppUiManager.getInstance().showView(payPasswordView);
            }
        });
        builder.setShowConfirm(true);
        builder.setShowCancel(true);
        new ConfirmDialog(context, builder).show();
    }

    public void hasEnoughMoney(final double amount, final ResultCallback<Boolean> callback) {
        fetchTotalMoney(new ResultCallback<Double>() {
            @Override
            public void onResult(Exception e, Double totalMoney) {
                // fetchTotalMoney always supplies a non-null value, 0.0 on any failure, so
                // unboxing never meets null. After a failure only amounts of 0 or less pass. For
                // example, amount 5.0 against a total of 4.99 gives false.
                if (amount <= totalMoney) {
                    callback.onResult(null, true);
                } else {
                    callback.onResult(null, false);
                }
            }
        });
    }

    public void hasEnoughTokens(final int amount, final ResultCallback<Boolean> callback) {
        fetchTokenAmount(new ResultCallback<Integer>() {
            @Override
            public void onResult(Exception e, Integer myToken) {
                // fetchTokenAmount always supplies a non-null count, 0 on failure, so a failed
                // lookup passes only amounts of 0 or less. For example, amount 10 against 10
                // tokens gives true.
                if (amount <= myToken) {
                    callback.onResult(null, true);
                } else {
                    callback.onResult(null, false);
                }
            }
        });
    }

    public void verifyPayPassword(String pass, final ResultCallback<Boolean> callback) {
        String url = "https://api.service.example/wallet/user/cash/password/check?uid=" + AppConfig.getUid();
        JSONObject body = new JSONObject();
        try {
            // If encoding throws, the exception is swallowed and the body is posted without a
            // password field.
            body.put("password", PasswordEncoder.encode(pass));
        } catch (Exception e) {
        }
        HttpClient.post(url, body, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String resp) {
                if (e == null && !TextUtils.isEmpty(resp)) {
                    Logger.debug("dev: check password:" + resp);
                    try {
                        JSONObject result = new JSONObject(resp);
                        JSONObject err = result.optJSONObject("result");
                        int errcode = err.optInt("err_code");
                        // err_code 0 means the password matched. Every other outcome, including
                        // request errors and parse failures, reports false.
                        if (errcode == 0) {
                            callback.onResult(null, true);
                            return;
                        }
                        callback.onResult(null, false);
                        return;
                    } catch (Exception e2) {

                    }
                }
                callback.onResult(null, false);
            }
        });
    }

    public void showWrongPasswordDialog(final Context context, final ResultCallback<Boolean> callback) {
        ConfirmDialog.ConfirmBuilder builder = new ConfirmDialog.ConfirmBuilder();
        builder.setTitle("支付密码错误，请重试");
        // Only a confirm button is shown, and tapping it reports true; this dialog never reports
        // false.
        builder.setConfirmText("重试").setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(null, true);
            }
        });
        builder.setShowConfirm(true);
        new ConfirmDialog(context, builder).show();
    }
}
