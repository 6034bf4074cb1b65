/*
 * Builds the whole send page in code and drives one send as a chain of callbacks. The button
 * rechecks the input; startSend asks the wallet for the balance, then whether a pay password
 * exists, then for the password. A right password leads to createPacket, whose packet_id feeds
 * fillUp, and fillUp's answer becomes a record for the coin callback before the page goes back.
 * Subclasses change only getPacketCount, getPacketType and checkInput, and may add rows to
 * formLayout through addInputRow. Every text change in a number row runs refreshState, which keeps
 * the warning bar, the big total and the button colour in step with checkInput.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.red_package.view.RecordSelectListener;
import cn.fenbedex.fensib.widget.TitleBar;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.PasswordDialog;
import unnamed.StringUtils;
import unnamed.TransactionRecord;
import unnamed.ViewUtils;
import unnamed.WalletApi;

/**
 * Sends a crystal packet to the other user of a private chat. The crystals must be a whole number
 * above 0 and within my crystal balance; then the pay password is asked (or, without one, the
 * dialog to set it), the packet is created and filled up, and the sent packet goes to the coin
 * callback for the chat to post.
 */
public class PacketSendView extends LinearLayout {

    /**
     * Base address for both wallet calls; createPacket and fillUp append their paths to it.
     */
    protected static final String HOST = "https://api.service.example";

    /**
     * Sent as "room" with the create request; GroupRedPacketView also uses it to ask for the
     * member count.
     */
    protected final String room;
    /**
     * The one receiver of a private packet, sent as receive_uid; group packets pass 0.
     */
    private final int receiveUid;
    protected final EditText amountInput;
    protected final EditText messageInput;
    protected final TextView warningText;
    /**
     * Holds the input rows and the greeting; subclasses add their own rows and labels to it.
     */
    protected final LinearLayout formLayout;
    private final TextView totalText;
    private final TextView sendButton;
    /**
     * Stays null until setCoinCallBack is called; fillUp then skips handing over the record but
     * still goes back.
     */
    private RecordSelectListener coinCallBack;

    public PacketSendView(Context context, int receiveUid, String room) {
        super(context);
        this.receiveUid = receiveUid;
        this.room = room;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFEFEFEF);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("发水晶红包");
        addView(titleBar);

        warningText = new TextView(context);
        warningText.setTextColor(Color.WHITE);
        warningText.setTextSize(12);
        warningText.setGravity(Gravity.CENTER);
        warningText.setBackgroundColor(0xFFF6A23D);
        warningText.setVisibility(GONE);
        // Hidden until checkInput returns a non-empty message.
        addView(warningText, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(22)));

        formLayout = new LinearLayout(context);
        formLayout.setOrientation(VERTICAL);
        int pad = ViewUtils.dpToPx(20);
        formLayout.setPadding(pad, ViewUtils.dpToPx(16), pad, 0);
        addView(formLayout);

        // The crystal row is the first child of formLayout, so addInputRow gives it no top margin.
        amountInput = addInputRow("水晶数", "个", "0");

        messageInput = new EditText(context);
        messageInput.setHint("恭喜发财，大吉大利");
        messageInput.setTextSize(15);
        messageInput.setMaxLines(2);
        messageInput.setBackground(box());
        messageInput.setPadding(pad, 0, pad, 0);
        LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(60));
        messageParams.topMargin = ViewUtils.dpToPx(12);
        formLayout.addView(messageInput, messageParams);

        totalText = new TextView(context);
        totalText.setTextSize(36);
        totalText.setTextColor(0xFF333333);
        totalText.setGravity(Gravity.CENTER);
        totalText.setPadding(0, ViewUtils.dpToPx(30), 0, ViewUtils.dpToPx(20));
        addView(totalText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sendButton = new TextView(context);
        sendButton.setText("塞水晶进红包");
        sendButton.setTextSize(18);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // Checked again on tap because the button is only dimmed, never disabled: with any
                // problem, including the silent "" one, the tap does nothing.
                if (checkInput() != null) {
                    return;
                }
                startSend(getAmount());
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(44));
        buttonParams.leftMargin = buttonParams.rightMargin = ViewUtils.dpToPx(60);
        addView(sendButton, buttonParams);

        // Sets the first state: with no amount yet, checkInput returns "", so the warning is
        // hidden and the button is dimmed.
        refreshState();
    }

    /**
     * Adds a "label [input] unit" row to the form and returns its number input.
     */
    protected EditText addInputRow(String label, String unit, String hint) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackground(box());
        int pad = ViewUtils.dpToPx(20);
        row.setPadding(pad, 0, pad, 0);

        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        labelView.setTextSize(16);
        labelView.setTextColor(0xFF333333);
        row.addView(labelView);

        EditText input = new EditText(getContext());
        input.setHint(hint);
        input.setTextSize(16);
        input.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        input.setBackground(null);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSingleLine();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rechecks the whole form, so the warning and the button follow every
                // keystroke.
                refreshState();
            }
        });
        // Width 0 with weight 1 lets the input take the space between the label and the unit.
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView unitView = new TextView(getContext());
        unitView.setText(unit);
        unitView.setTextSize(16);
        unitView.setTextColor(0xFF333333);
        row.addView(unitView);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(50));
        // The first row sits flush at the top of the form; each later row gets a 12dp gap.
        params.topMargin = formLayout.getChildCount() == 0 ? 0 : ViewUtils.dpToPx(12);
        formLayout.addView(row, params);
        return input;
    }

    private GradientDrawable box() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ViewUtils.dpToPx(4));
        return bg;
    }

    public void setCoinCallBack(RecordSelectListener callBack) {
        this.coinCallBack = callBack;
    }

    /**
     * Gives 0 for a blank field, -1 for text that is not an int, and otherwise the value: "12 "
     * gives 12, and "99999999999" gives -1 because it overflows int.
     */
    protected static int parseCount(EditText input) {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected int getAmount() {
        return parseCount(amountInput);
    }

    /** How many shares the packet has; one for a private packet. */
    protected int getPacketCount() {
        return 1;
    }

    /** The packet type the server gets. */
    protected String getPacketType() {
        return "PRIVATE";
    }

    /**
     * The reason the packet can't be sent yet, or null when it can. An empty amount has no
     * message to show ("").
     */
    protected String checkInput() {
        // An amount of 0 (a blank field or a typed 0) counts as not filled in and gives no
        // message; -1 from parseCount gets the whole-number warning.
        int amount = getAmount();
        if (amount == 0) {
            return "";
        }
        if (amount < 0) {
            return "请输入整数个水晶";
        }
        return null;
    }

    protected void refreshState() {
        String problem = checkInput();
        // Null and "" both hide the bar, but only null gives the bright button and white text; ""
        // leaves it dimmed like a real problem.
        if (problem == null || problem.isEmpty()) {
            warningText.setVisibility(GONE);
        } else {
            warningText.setText(problem);
            warningText.setVisibility(VISIBLE);
        }
        // A -1 from an unreadable amount is shown as 0 crystals.
        int amount = Math.max(0, getAmount());
        totalText.setText(amount + " 水晶");
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(ViewUtils.dpToPx(22));
        bg.setColor(problem == null ? 0xFFF25542 : 0xFFF7A59B);
        sendButton.setBackground(bg);
        sendButton.setTextColor(problem == null ? Color.WHITE : 0x99FFFFFF);
    }

    /**
     * Balance, then pay password, then the packet.
     */
    void startSend(final int amount) {
        WalletApi.getInstance().hasEnoughTokens(amount, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Exception e, Boolean enough) {
                // A null answer is treated like false: the toast shows and nothing is sent.
                if (enough == null || !enough) {
                    AppUiManager.getInstance().showWarningToast("水晶余额不足");
                    return;
                }
                WalletApi.getInstance().checkPayPasswordSet(getContext(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Exception e, Boolean hasPassword) {
                        // Without a set password, or on a null answer, the set-password dialog
                        // opens and this send ends; the user taps send again afterwards.
                        if (hasPassword != null && hasPassword) {
                            showPasswordDialog(amount);
                        } else {
                            WalletApi.getInstance().showSetPasswordDialog(getContext());
                        }
                    }
                });
            }
        });
    }

    private void showPasswordDialog(final int amount) {
        ClickGuard.hideKeyboard(this);
        final PasswordDialog dialog = new PasswordDialog(getContext(), amount, 1);
        dialog.setPasswordListener(new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String password) {
                // Each entered password goes to onPasswordEntered with the same amount and dialog,
                // so a retry reuses both.
                onPasswordEntered(amount, password, dialog);
            }
        });
        AppUiManager.getInstance().showOverlayView(dialog);
    }

    /**
     * A right password closes the dialog and sends the packet; a wrong one offers to enter it
     * again.
     */
    void onPasswordEntered(final int amount, String password, final PasswordDialog dialog) {
        WalletApi.getInstance().verifyPayPassword(password, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Exception e, Boolean right) {
                if (right != null && right) {
                    // The dialog closes before the create request starts; this is the only call to
                    // createPacket.
                    dialog.dismiss();
                    createPacket(amount);
                } else {
                    WalletApi.getInstance().showWrongPasswordDialog(getContext(), new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Exception e, Boolean retry) {
                            if (retry != null && retry) {
                                // On retry the same dialog is removed and shown again as an
                                // overlay; any other answer leaves it as it was.
                                dialog.dismiss();
                                AppUiManager.getInstance().showOverlayView(dialog);
                            }
                        }
                    });
                }
            }
        });
    }

    private String getGreeting() {
        String text = messageInput.getText().toString().trim();
        // A blank greeting falls back to the hint, so the packet and the record never carry an
        // empty text.
        return StringUtils.isNotBlank(text) ? text : messageInput.getHint().toString();
    }

    private void createPacket(final int amount) {
        try {
            JSONObject content = new JSONObject();
            // The greeting is wrapped as an object with a "text" key, and that object goes out as
            // a string in "content".
            content.put("text", getGreeting());
            JSONObject params = new JSONObject();
            params.put("sender_uid", AppConfig.getUid());
            params.put("receive_uid", receiveUid);
            params.put("total_coin", amount);
            // The request carries the whole amount and the share count: 10 crystals in 4 group
            // shares sends total_coin 10 and total_user 4.
            params.put("total_user", getPacketCount());
            params.put("type", getPacketType());
            params.put("token_id", AppConfig.getCommitId());
            params.put("content", content.toString());
            params.put("room", room);
            HttpClient.post(HOST + "/wallet/token_packet/create", params.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String response) {
                    // When readPacket returns null it has already shown any network or server
                    // message, so nothing more is done here.
                    JSONObject packet = readPacket(e, response);
                    if (packet != null) {
                        // Only the create answer's packet_id is passed on; fillUp sends it with
                        // the sender's uid.
                        fillUp(packet.optLong("packet_id"), amount);
                    }
                }
            });
        } catch (JSONException ignored) {
        }
    }

    private void fillUp(long packetId, final int amount) {
        try {
            JSONObject params = new JSONObject();
            params.put("packet_id", packetId);
            params.put("uid", AppConfig.getUid());
            HttpClient.post(HOST + "/wallet/token_packet/fillup", params.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String response) {
                    JSONObject packet = readPacket(e, response);
                    if (packet == null) {
                        return;
                    }
                    // Same mapping as the cash packets: title the amount, id the greeting,
                    // status the packet id, count the sender, type the receiver, date the type.
                    TransactionRecord record = new TransactionRecord();
                    record.title = String.valueOf(amount);
                    record.id = getGreeting();
                    record.status = packet.optInt("packet_id");
                    record.count = packet.optInt("sender_uid");
                    record.type = packet.optInt("receive_uid");
                    record.date = packet.optString("type");
                    if (coinCallBack != null) {
                        coinCallBack.onRecordSelected(record);
                    }
                    // Runs after the callback, so the send page closes only when fill-up
                    // succeeded; on any failure it stays open.
                    AppUiManager.getInstance().handleBack();
                }
            });
        } catch (JSONException ignored) {
        }
    }

    /**
     * The packet of a create or fill-up answer, or null after showing the server's message.
     */
    private static JSONObject readPacket(Exception e, String response) {
        if (e != null || TextUtils.isEmpty(response)) {
            AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试");
            return null;
        }
        JSONObject data = ClickGuard.parseJson(response);
        // A body that does not parse returns null without a toast.
        if (data == null) {
            return null;
        }
        JSONObject error = data.optJSONObject("error");
        // An error object whose err_code is 0 is treated as success.
        if (error != null && error.optInt("err_code") != 0) {
            AppUiManager.getInstance().showWarningToast(error.optString("err_msg"));
            return null;
        }
        JSONObject packet = data.optJSONObject("token_packet");
        // The packet is looked up under token_packet first, then red_packet; with neither, null
        // comes back and no toast is shown.
        return packet != null ? packet : data.optJSONObject("red_packet");
    }
}
