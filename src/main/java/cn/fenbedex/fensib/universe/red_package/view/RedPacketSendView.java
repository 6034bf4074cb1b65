/*
 * Builds a screen, entirely in code, for sending a red packet to one recipient: a title bar whose
 * left button opens a record menu, an amount row, a greeting box, a large formatted total and a
 * send button, all measured and stacked by hand. Each edit of the amount goes through a watcher
 * that calls setMoneyValue to format the total into the shared moneyText field and that enables or
 * disables the send button. getMoney parses moneyText back, so the amount checked and posted is
 * the formatted total and not the raw field. Tapping send runs a chain of callbacks: balance
 * check, pay-password check, password dialog and verification, then sendRedPacket. sendRedPacket
 * posts a create request and feeds the returned packet id into a fill-up request. On success it
 * hands a TransactionRecord to the registered listener and navigates back.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.red_package.view.record.RecordSummaryView;
import cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView;
import unnamed.ClickGuard;
import unnamed.EditTextUtils;
import unnamed.HttpClient;
import unnamed.IconButton;
import unnamed.PasswordDialog;
import unnamed.StringUtils;
import unnamed.TitleBarView;
import unnamed.TransactionRecord;
import unnamed.ViewUtils;
import unnamed.WalletApi;

/**
 * A FrameLayout that sizes and places its children itself. The constructor wires every listener,
 * so the screen works as soon as it is built.
 */
public class RedPacketSendView extends FrameLayout {

    private TitleBarView titleBar;
    private IconButton backButton;

    private TextView limitTipView;
    private RelativeLayout amountLayout;
    private TextView amountLabel;
    private TextView unitLabel;
    private EditText amountInput;
    private EditText messageInput;
    private TextView totalText;
    /**
     * Formatted total, normally "¥ " plus the amount with two decimals, e.g. "¥ 12.50". It is set
     * here in the constructor and by setMoneyValue, and read back by getMoney.
     */
    private String moneyText;
    private TextView sendButton;
    /**
     * Sent as receive_uid in the create request.
     */
    private int receiveUid = 0;
    /**
     * Passed unchanged as the room field of the create request.
     */
    private String room;
    /**
     * Receives the finished record. sendRedPacket does nothing while this is null, so
     * setRedPackageCallBack must be called before a send can complete.
     */
    private RecordSelectListener callBack;
    /**
     * Horizontal inset of 20dp. onMeasure subtracts it twice from the widths of the amount and
     * message boxes, and onLayout uses it as their left offset.
     */
    private int padding;

    /**
     * The ResourceType lint check is suppressed because of the literal view ids 1 and 2 set below.
     */
    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public RedPacketSendView(@NonNull Context context, int receiveUid, String room) {
        super(context);
        this.receiveUid = receiveUid;
        this.room = room;

        setBackgroundColor(0xffefefef);

        this.padding = ViewUtils.dpToPx(20);

        // 标题栏
        titleBar = new TitleBarView(context);
        titleBar.setTitle("发红包");
        titleBar.setTitleColor(0xff333333);

        backButton = new IconButton(context);
        backButton.setImageResource(R.drawable.c_ic_record_white);
        backButton.setIconSize(24);
        // The left button does not go back. It hides the keyboard and opens an overlay menu with a
        // record entry and a cancel entry.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickGuard.hideKeyboard(RedPacketSendView.this);
                // 弹出红包记录查询浮层
                final RecordSummaryView summaryView = new RecordSummaryView(getContext());
                summaryView.setTopViewText("红包记录");
                summaryView.setBottomViewText("取消");
                // A tap on the overlay itself dismisses it, the same as the cancel row.
                summaryView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUiManager.getInstance().detachView(summaryView);
                    }
                });
                // 跳转到红包记录
                summaryView.getTopView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overlay is detached first, then the record list is shown as a normal
                        // view.
                        AppUiManager.getInstance().detachView(summaryView);
                        RedPacketRecordView redPacketRecordView = new RedPacketRecordView(getContext(), 0);
                        AppUiManager.getInstance().showView(redPacketRecordView);
                    }
                });
                // 点击取消
                summaryView.getBottomView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUiManager.getInstance().detachView(summaryView);
                    }
                });

                AppUiManager.getInstance().showOverlayView(summaryView);

            }
        });

        titleBar.setLeftView(backButton, ViewUtils.dpToPx(48), ViewUtils.dpToPx(48));
        addView(titleBar);

        // Orange warning strip under the title bar. It stays hidden until the watcher sees an
        // amount above 200.
        limitTipView = new TextView(context);
        limitTipView.setTextColor(Color.WHITE);
        limitTipView.setTextSize(12);
        limitTipView.setText("");
        limitTipView.setBackgroundColor(0xfff6a23d);
        limitTipView.setGravity(Gravity.CENTER);
        limitTipView.setVisibility(GONE);
        addView(limitTipView);

        amountLayout = new RelativeLayout(context);
        amountLayout.setBackgroundResource(R.drawable.c_box_background);
        amountLayout.setPadding(ViewUtils.dpToPx(20), 0, ViewUtils.dpToPx(20), 0);
        addView(amountLayout);

        amountLabel = new TextView(context);
        amountLabel.setText("金额");
        amountLabel.setTextSize(16);
        amountLabel.setTextColor(0xff333333);
        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        amountLabel.setLayoutParams(labelLayoutParams);
        // Literal ids 1 and 2 let the input be placed between the label and the unit with RIGHT_OF
        // and LEFT_OF rules.
        amountLabel.setId(1);
        amountLayout.addView(amountLabel);

        unitLabel = new TextView(context);
        unitLabel.setTextSize(16);
        unitLabel.setTextColor(0xff333333);
        unitLabel.setText("元");
        RelativeLayout.LayoutParams labelLayoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        labelLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        labelLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        unitLabel.setLayoutParams(labelLayoutParams2);
        unitLabel.setId(2);
        amountLayout.addView(unitLabel);

        // 金额输入框
        amountInput = new EditText(context);
        amountInput.setTextSize(16);
        amountInput.setHintTextColor(0xffb3b3b3);
        amountInput.setTextColor(0xff333333);
        amountInput.setBackground(null);
        amountInput.setHint("0.00");
        amountInput.setTextDirection(View.TEXT_DIRECTION_RTL);
        amountInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Numeric keyboard with a decimal point; no sign flag is given, so negative input cannot
        // be typed.
        amountInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);

        RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Child 0 and child 1 are the label and the unit only because they were added to
        // amountLayout in that order. Adding another child before them would move these rules.
        inputLayoutParams.addRule(RelativeLayout.RIGHT_OF, amountLayout.getChildAt(0).getId());
        inputLayoutParams.addRule(RelativeLayout.LEFT_OF, amountLayout.getChildAt(1).getId());

        // 限制输入金额范围
        EditTextUtils.setDecimalLimit(amountInput, 2);
        EditTextUtils.setIntegerLimit(amountInput, 6);
        amountInput.setLayoutParams(inputLayoutParams);

        amountInput.addTextChangedListener(new TextWatcher() {
            int  index = 0;
            String lastText = "";


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void afterTextChanged(Editable s) {
                // setFilters replaces the whole filter array with a single length cap: 6
                // characters without a point, e.g. "200000", and 9 once a point is present, e.g.
                // "123456.78".
                if (s.toString().trim().contains(".")){
                    amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                }else {
                    amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                }
                 // 输入框为空时靠左显示提示，有内容时靠右显示
                if (TextUtils.isEmpty(s.toString())){
                    amountInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    amountInput.setTextDirection(View.TEXT_DIRECTION_RTL);
                }else {
                    amountInput.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    amountInput.setTextDirection(View.TEXT_DIRECTION_LTR);
                }

                String strNo = s.toString();
                // Blank input resets the total to "¥ 0.00" and disables sending. Returning early
                // skips the parse below.
                if (ClickGuard.isBlank(strNo)) {
                    setMoneyValue("");
                    disableSendButton();
                    return;
                }
                //当红包的额度有变化时，判断是否大于200，大于200，则不能点击发送红包
                try {
                    // Text such as "." makes parseDouble throw. The catch below then handles it
                    // the same way as blank input.
                    double m = Double.parseDouble(strNo);
                    setMoneyValue(strNo);
                    // 200 itself is allowed: "200" enables the button, while "200.01" shows the
                    // tip, disables the button and turns the amount row red.
                    if (m > 200.00) {
                        limitTipView.setVisibility(VISIBLE);
                        limitTipView.setText("单个红包不可超过200元");
                        disableSendButton();
                        highlightTextColor();
                    } else if (m <= 0.00) {
                        limitTipView.setVisibility(GONE);
                        disableSendButton();
                        resetTextColor();
                    } else {
                        limitTipView.setVisibility(GONE);
                        enableSendButton();
                        resetTextColor();
                    }
                } catch (Exception e) {
                    setMoneyValue("");
                    disableSendButton();
                }
            }
        });

        amountLayout.addView(amountInput);

        messageInput = new EditText(getContext());
        messageInput.setHintTextColor(0xff666666);
        messageInput.setTextColor(0xff333333);
        messageInput.setTextSize(15);
        messageInput.setBackgroundResource(R.drawable.c_box_background);
        messageInput.setPadding(ViewUtils.dpToPx(20), 0, ViewUtils.dpToPx(20), 0);
        // The watcher below enforces this two-line cap.
        messageInput.setMaxLines(2);
        amountInput.setGravity(Gravity.CENTER_VERTICAL);
        messageInput.setHint("恭喜发财，大吉大利");

        messageInput.addTextChangedListener(new TextWatcher() {

            String lastValidText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit that would wrap past two lines is undone: the last accepted text is
                // restored and the cursor moves to its end. Any other edit becomes the new
                // accepted text.
                int lineCount = messageInput.getLineCount();
                if (lineCount > messageInput.getMaxLines()) {
                    messageInput.setText(lastValidText);
                    messageInput.setSelection(lastValidText.length());
                } else if (lineCount <= messageInput.getMaxLines()) {
                    lastValidText = s != null ? s.toString() : "";
                }
            }
        });
        addView(messageInput);

        totalText = new TextView(context);
        totalText.setTextColor(0xff333333);
        totalText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // The first total uses 30dip for the ¥ and 50dip for the rest. That is larger than the 26
        // and 40 that setMoneyValue applies after the first edit.
        moneyText = "¥ " + "0.00";
        Spannable spannable = new SpannableString(moneyText);
        spannable.setSpan(new AbsoluteSizeSpan(30, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(50, true), 1, moneyText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        totalText.setText(spannable);

        addView(totalText);

        sendButton = new TextView(context);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setBackgroundResource(R.drawable.c_btn_background_unenable);
        sendButton.setTextColor(0x99ffffff);
        sendButton.setClickable(false);
        sendButton.setText("塞钱进红包");
        sendButton.setTextSize(18);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps and taps once the context is no longer usable are ignored. The
                // amount is then read from the formatted total, and a zero or unparsable total
                // stops here.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ClickGuard.isContextInvalid(getContext())) {
                    return;
                }
                final double money = getMoney();
                if (money <= 0) {
                    return;
                }
                // 检查是否有足够余额发起红包

                WalletApi.getInstance().hasEnoughMoney(money, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Exception e, Boolean aBoolean) {

                        // Each step runs only after the previous callback reports true: enough
                        // balance, then a password is set, then the password dialog.
                        if (!aBoolean) {
                            AppUiManager.getInstance().showWarningToast("余额不足");
                            return;
                        }

                        // 检查是否已设置支付密码
                        WalletApi.getInstance().checkPayPasswordSet(getContext(), new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Exception e, Boolean flag) {

                                // When no password is set, only the set-password dialog is shown
                                // and the chain ends, so sending needs another tap afterwards.
                                if (flag) {
                                    // 已设置密码，弹出输入密码框
                                    showPasswordDialog(money);
                                } else {
                                    // 未设置密码，弹框设置密码
                                    WalletApi.getInstance().showSetPasswordDialog(getContext());
                                }
                            }
                        });

                    }
                });

            }
        });
        addView(sendButton);

    }

    /**
     * Strips the "¥ " prefix from moneyText and parses the rest, e.g. "¥ 12.50" gives 12.5. Blank
     * or unparsable text gives 0.0, which callers treat as nothing to send.
     */
    private double getMoney() {
        try {
            String moneyNo = moneyText.replace("¥ ", "");
            if (ClickGuard.isBlank(moneyNo)) {
                return 0.0;
            }
            return Double.parseDouble(moneyNo);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Hides the keyboard, then shows a password dialog for the amount. The entered password is
     * verified on the wallet side, and only a correct one reaches sendRedPacket.
     */
    private void showPasswordDialog(final double money) {

        ClickGuard.hideKeyboard(this);

        // 弹出密码输入框
        final PasswordDialog dialog = new PasswordDialog(getContext(), money, 0);
        dialog.setPasswordListener(new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String o) {

                // 验证密码是否正确
                WalletApi.getInstance().verifyPayPassword(o, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Exception e, Boolean aBoolean) {
                        if (aBoolean) {
                            // 密码验证成功，向后台提交支付
                            sendRedPacket();

                        } else {
                            // After a wrong password, a true result means retry. The same dialog
                            // instance is dismissed and shown again as an overlay, so its password
                            // listener stays attached.
                            WalletApi.getInstance().showWrongPasswordDialog(getContext(), new ResultCallback<Boolean>() {
                                @Override
                                public void onResult(Exception e, Boolean aBoolean) {

                                    if (aBoolean) {
                                        // 重新输入密码
                                        dialog.dismiss();
                                        AppUiManager.getInstance().showOverlayView(dialog);
                                    }

                                }
                            });
                        }
                    }
                });

            }
        });
        AppUiManager.getInstance().showOverlayView(dialog);
    }

    /**
     * Gives each child a fixed size whatever its content: title bar 48dp, tip strip 22dp, amount
     * row 50dp, message box 60dp. The two boxes are inset by padding on each side, and the 40dp
     * button is 180dp narrower than the view. For a 360dp-wide view, the boxes get 320dp and the
     * button 180dp. Only the total is measured AT_MOST, so it wraps its span-sized text.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, width, ViewUtils.dpToPx(48));

        ViewUtils.measureExactly(limitTipView, width, ViewUtils.dpToPx(22));

        ViewUtils.measureExactly(amountLayout, width - padding * 2, ViewUtils.dpToPx(50));

        ViewUtils.measureExactly(messageInput, width - padding * 2, ViewUtils.dpToPx(60));

        totalText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(60), MeasureSpec.AT_MOST));

        ViewUtils.measureExactly(sendButton, width - ViewUtils.dpToPx(180), ViewUtils.dpToPx(40));
        setMeasuredDimension(width, height);
    }

    /**
     * Registers the listener for the record produced by a successful fill-up. Without it,
     * sendRedPacket returns before any request.
     */
    public void setRedPackageCallBack(RecordSelectListener callBack) {
        this.callBack = callBack;
    }

    /**
     * Stacks the children top-down, each placed from the previous one's bottom: tip strip under
     * the title bar, amount row right under it, message box 10dp lower, total 30dp lower, button
     * 20dp below the total. The total and the button are centred using their measured widths.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // 标题栏
        ViewUtils.layoutAt(titleBar, 0, 0);

        ViewUtils.layoutAt(limitTipView, 0, titleBar.getBottom());

        ViewUtils.layoutAt(amountLayout, padding, limitTipView.getBottom());

        ViewUtils.layoutAt(messageInput, padding, amountLayout.getBottom() + ViewUtils.dpToPx(10));

        //总金额
        ViewUtils.layoutAt(totalText, (getMeasuredWidth() - totalText.getMeasuredWidth()) / 2, messageInput.getBottom() + ViewUtils.dpToPx(30));

        ViewUtils.layoutAt(sendButton, (getMeasuredWidth() - sendButton.getMeasuredWidth()) / 2, totalText.getBottom() + ViewUtils.dpToPx(20));

    }

    /**
     * Restores the normal dark grey on the label, the input and the unit.
     */
    private void resetTextColor() {
        amountLabel.setTextColor(0xff333333);
        amountInput.setTextColor(0xff333333);
        unitLabel.setTextColor(0xff333333);
    }

    /**
     * Turns the whole amount row red while the amount is above 200.
     */
    private void highlightTextColor() {
        amountLabel.setTextColor(0xfff12525);
        amountInput.setTextColor(0xfff12525);
        unitLabel.setTextColor(0xfff12525);
    }

    /**
     * Greys the button and marks it unclickable. sendRedPacket checks isClickable, so an amount
     * made invalid during the password flow also stops the send.
     */
    private void disableSendButton() {
        sendButton.setBackgroundResource(R.drawable.c_btn_background_unenable);
        sendButton.setTextColor(0x99ffffff);
        sendButton.setClickable(false);
    }

    /**
     * Restores the enabled background and colour state list and marks the button clickable again.
     */
    private void enableSendButton() {
        sendButton.setBackgroundResource(R.drawable.c_btn_background);
        sendButton.setTextColor(getResources().getColorStateList(R.color.text_color_nav));
        sendButton.setClickable(true);
    }

    /**
     * Pads the raw amount text to two decimals for display and stores it in moneyText. For
     * example, "" or any zero value gives "¥ 0.00", "12" gives "¥ 12.00", "12.5" gives "¥ 12.50",
     * and "12.05" is kept as typed.
     */
    private void setMoneyValue(String money) {
        if (TextUtils.isEmpty(money)){
            moneyText = "¥ " + "0.00";
        }else if (Double.parseDouble(money) == 0.00) {
            moneyText = "¥ " + "0.00";
        } else if (!money.contains(".")) {
            moneyText = "¥ " + money + "." + "00";
        } else {
            String[] moneys = money.split("\\.");
            // One part appears only for a trailing point: split drops the empty tail, so "12."
            // becomes ["12"] and appending "00" gives "¥ 12.00".
            if (moneys.length == 1) {
                moneyText = "¥ " + money + "00";
            } else if (moneys.length == 2) {
                // "12.0" gains a zero and becomes "¥ 12.00", while "12.00" is kept as it is.
                if (moneys[1].equals("00") || moneys[1].equals("0")) {
                    if (moneys[1].equals("0")) {
                        moneyText = "¥ " + money + 0;
                    }
                    if (moneys[1].equals("00")) {
                        moneyText = "¥ " + money;
                    }
                } else {
                    if (moneys[1].length() == 1) {
                        moneyText = "¥ " + money + 0;
                    } else if (moneys[1].length() == 2) {
                        // All three head/tail cases keep the text as typed. "00" was handled
                        // above, so together they cover every other two-digit fraction.
                        String head = moneys[1].substring(0, 1);
                        String tail = moneys[1].substring(1, 2);
                        if ("0".equals(head) && !"0".equals(tail)) {
                            moneyText = "¥ " + money;
                        } else if (!"0".equals(head) && "0".equals(tail)) {
                            moneyText = "¥ " + money;
                        } else if (!"0".equals(head) && !"0".equals(tail)) {
                            moneyText = "¥ " + money;
                        }
                    }
                }
            }
        }

        // The first character, ¥, gets 26dip, and the space and digits get 40dip. requestLayout
        // lets onLayout re-centre the total at its new width.
        Spannable spannable = new SpannableString(moneyText);
        spannable.setSpan(new AbsoluteSizeSpan(26, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(40, true), 1, moneyText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        totalText.setText(spannable);
        totalText.requestLayout();

    }

    /**
     * Runs after password verification. It checks the listener and button state again, then uses
     * the amount from moneyText.
     */
    private void sendRedPacket() {

        if (callBack == null) {
            return;
        }

        if (!sendButton.isClickable()) {
            return;
        }

        double totalMoney = getMoney();

        // The greeting is the trimmed message, or the hint text when the message is blank.
        String hintString = messageInput.getHint().toString().trim();
        String messageInputString = messageInput.getText().toString().trim();

        String confessString = hintString;

        if (StringUtils.isNotBlank(messageInputString)) {
            confessString = messageInputString;
        }

        // The packet id returned by a successful create goes straight into the fill-up request.
        // The create callback is only invoked on success.
        createRedPacket(receiveUid, confessString, totalMoney, new ResultCallback<Long>() {
            @Override
            public void onResult(Exception e, Long packetId) {
                fillUpRedPacket(packetId);
            }
        });

    }

    /**
     * Posts the create request. The second parameter carries the greeting text, which is wrapped
     * as a {"text": ...} object and sent as a string under content. The sender uid from AppConfig,
     * the recipient, the total and the room go alongside it.
     */
    private void createRedPacket(int receiveUid, String money, double amount, final ResultCallback<Long> callback) {
        final String url = "https://api.service.example" + "/wallet/private/red_packet/create";

        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject content = new JSONObject();
            content.put("text", money);
            jsonObject.put("sender_uid", AppConfig.getUid());
            jsonObject.put("receive_uid", receiveUid);
            jsonObject.put("total_money", amount);
            jsonObject.put("content", content.toString());
            jsonObject.put("room", room);

            HttpClient.post(url, jsonObject.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String content) {
                    if (e == null && !TextUtils.isEmpty(content)) {
                        try {
                            JSONObject responseObject = new JSONObject(content);
                            // The response nests result and error as JSON strings, so each level
                            // is parsed again from a string. A missing err_code counts as 0
                            // through optInt.
                            JSONObject resultObject = new JSONObject(responseObject.getString("result"));
                            JSONObject errorObject = new JSONObject(resultObject.getString("error"));
                            int errorCode = errorObject.optInt("err_code");
                            if (errorCode == 0) {
                                // 成功
                                JSONObject redPacketObject = new JSONObject(resultObject.getString("red_packet"));
                                long packet_id = redPacketObject.getLong("packet_id");
                                callback.onResult(null, packet_id);
                            } else {
                                String error_msg = errorObject.getString("err_msg");
                                AppUiManager.getInstance().showWarningToast(error_msg);
                            }
                        } catch (JSONException e1) {
                            // Malformed JSON is only logged; the chain stops without any message
                            // to the user.
                            e1.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second request of the send. It ties the packet id to the current uid, and on success builds
     * the record for the listener and leaves the screen through handleBack.
     */
    private void fillUpRedPacket(long packetId) {

        final String url = "https://api.service.example" + "/wallet/red_packet/fillup";

        JSONObject fillUpObject = new JSONObject();
        try {
            fillUpObject.put("packet_id", packetId);
            fillUpObject.put("uid", AppConfig.getUid());

            HttpClient.post(url, fillUpObject.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String content) {
                    if (null == e && !TextUtils.isEmpty(content)) {
                        try {
                            JSONObject responseObject = new JSONObject(content);
                            JSONObject resultObject = new JSONObject(responseObject.getString("result"));
                            JSONObject errorObject = new JSONObject(resultObject.getString("error"));
                            // Here err_code is read with getString and compared with "0".
                            // Android's org.json turns a numeric 0 into "0", so both forms match.
                            String errorCode = errorObject.getString("err_code");
                            if ("0".equals(errorCode)) {
                                // 成功
                                JSONObject redPacketObject = new JSONObject(resultObject.getString("red_packet"));
                                int sender_uid = redPacketObject.getInt("sender_uid");
                                int receive_uid = redPacketObject.getInt("receive_uid");
                                int packet_id = redPacketObject.getInt("packet_id");

                                // The message box is read again at this point, so edits made while
                                // the requests were running end up in the record.
                                String contentText = messageInput.getText().toString().trim();
                                String hintText = messageInput.getHint().toString().trim();

                                TransactionRecord record = new TransactionRecord();

                                // Record fields are mapped as follows: title is the raw amount
                                // text as typed, not the formatted total; id is the greeting or
                                // the hint; status is the packet id; count is the sender uid; type
                                // is the recipient uid. date is the red packet's type field, or an
                                // empty string when that field is absent.
                                record.title = amountInput.getText().toString();
                                if (TextUtils.isEmpty(contentText)) {
                                    record.id = hintText;
                                } else {
                                    record.id = contentText;
                                }
                                record.status = packet_id;
                                record.count = sender_uid;
                                record.type = receive_uid;
                                record.date = redPacketObject.optString("type");

                                // sendRedPacket checked that this listener was non-null before the
                                // first request was posted.
                                callBack.onRecordSelected(record);

                                AppUiManager.getInstance().handleBack();
                            } else {
                                String errorMsg = errorObject.getString("err_msg");
                                AppUiManager.getInstance().showWarningToast(errorMsg);

                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
