/*
 * Builds a full-screen form for sending a red packet into the group whose id is passed in, laid
 * out by hand as a vertical stack in onMeasure and onLayout. Text watchers on the amount and count
 * inputs re-check the limits on every edit. They share one warning banner, the red error colours
 * and the submit button's enabled state, and they write the amount to pay into moneyValue through
 * setMoneyValue. A submit tap reads that value back through getMoney and runs a callback chain:
 * balance check, pay-password check, password dialog, verification, then createRedPacket and
 * fillRedPacket, whose result goes to the registered listener before the screen closes. groupMode
 * decides whether the typed amount is a total split across the packets or a per-packet amount
 * multiplied by the count.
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.red_package.view.record.RecordSummaryView;
import cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView;
import unnamed.EditTextUtils;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.IconButton;
import unnamed.PasswordDialog;
import unnamed.TitleBarView;
import unnamed.TransactionRecord;
import unnamed.ViewUtils;
import unnamed.WalletApi;

/**
 * Children are positioned only by the overridden onLayout and sized only by onMeasure, so any
 * child added here needs both a measure call and a layoutAt call or it ends up with no size at the
 * origin.
 */
public class RedPacketView extends FrameLayout {
    /**
     * Group id from the constructor; it is the query parameter of the member-count request and the
     * room field of the create request.
     */
    private final String roomId;
    private TitleBarView titleBar;
    private LinearLayout modeRow;
    private TextView modeHint, modeToggle;
    private RelativeLayout amountContainer,countContainer;
    private TextView amountLabel,yuanLabel,pinTag,countLabel,countUnitLabel,memberCountText;
    private EditText amountInput,blessingInput,countInput;
    private TextView warningText,moneyDisplay,submitButton;
    private IconButton recordButton;
    /**
     * Receives the TransactionRecord built after a successful fill; while it is null the submit
     * tap and submitRedPacket both return without doing anything.
     */
    private RecordSelectListener listener;
    /**
     * Holds either "GROUP_RANDOM" or "GROUP_COMMON"; only the mode toggle changes it, both
     * watchers branch on it, and it is sent unchanged as the packet type.
     */
    private String groupMode = "GROUP_RANDOM";
    /**
     * 20dp in pixels: the input rows are inset by this on the left and are narrower by twice it,
     * while the two small hint rows are indented by twice it.
     */
    private int margin;

    /**
     * The literal ids given to setId need the lint suppression, and setTextDirection on the count
     * input needs API 17, which is why the constructor and the count watcher carry the API
     * requirement.
     */
    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public RedPacketView(@NonNull Context context, String groupId) {
        super(context);
        setBackgroundColor(0xffefefef);
        margin = ViewUtils.dpToPx(20);
        this.roomId = groupId;

        //TitleBar
        titleBar = new TitleBarView(context);
        titleBar.setTitle("发红包");
        titleBar.setTitleColor(0xff333333);
        // The profile icon in the title bar opens a small overlay rather than navigating directly.
        recordButton = new IconButton(context);
        recordButton.setImageResource(R.drawable.ic_tab_bar_profile_normal);
        recordButton.setIconSize(24);
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickGuard.guard(RedPacketView.this);
                // The overlay offers two choices: tapping its top view replaces it with the record
                // list, while tapping the bottom view or the overlay background only detaches it.
                final RecordSummaryView summaryView = new RecordSummaryView(getContext());
                summaryView.setTopViewText("红包记录");
                summaryView.setBottomViewText("取消");
                summaryView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUiManager.getInstance().detachView(summaryView);
                    }
                });

                summaryView.getTopView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUiManager.getInstance().detachView(summaryView);
                        RedPacketRecordView recordView = new RedPacketRecordView(getContext(),0);
                        AppUiManager.getInstance().showView(recordView);
                    }
                });
                summaryView.getBottomView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUiManager.getInstance().detachView(summaryView);
                    }
                });
                AppUiManager.getInstance().showOverlayView(summaryView);
            }
        });
        // The icon button gets a 48dp square slot on the right of the title bar, matching the 48dp
        // height onMeasure gives the bar.
        titleBar.addRightView(recordButton, ViewUtils.dpToPx(48), ViewUtils.dpToPx(48));
        addView(titleBar);

        //限额提示语
        warningText = new TextView(context);
        warningText.setTextColor(Color.WHITE);
        warningText.setTextSize(12);
        warningText.setText("");
        warningText.setBackgroundColor(0xFFF6A23D);
        warningText.setGravity(Gravity.CENTER);
        warningText.setVisibility(GONE);
        addView(warningText);

        // Row holding the tag, the label, the amount input and the unit; its children are placed
        // by RelativeLayout rules against each other's ids.
        amountContainer = new RelativeLayout(context);
        amountContainer.setBackgroundResource(R.drawable.drawable_white);
        amountContainer.setPadding(ViewUtils.dpToPx(20),0,ViewUtils.dpToPx(20),0);
        addView(amountContainer);

        //拼手气
        pinTag = new TextView(context);
        pinTag.setTextColor(Color.WHITE);
        pinTag.setGravity(Gravity.CENTER);
        pinTag.setText("拼");
        pinTag.setTextSize(12);
        pinTag.setPadding(ViewUtils.dpToPx(3),0,ViewUtils.dpToPx(3),0);
        pinTag.setBackgroundResource(R.drawable.button_tag_pin);
        RelativeLayout.LayoutParams pinTagLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        pinTagLp.addRule(RelativeLayout.CENTER_VERTICAL);
        pinTag.setLayoutParams(pinTagLp);
        // Ids 1, 2 and 3 only need to be unique among amountContainer's children. The rules below
        // look them up through getChildAt by position, so the addView order must stay pinTag,
        // amountLabel, yuanLabel, amountInput.
        pinTag.setId(1);
        amountContainer.addView(pinTag);

        //总金额
        amountLabel = new TextView(context);
        amountLabel.setText("总金额");
        amountLabel.setTextSize(17);
        amountLabel.setTextColor(0xff333333);
        RelativeLayout.LayoutParams amountLabelLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        amountLabelLp.addRule(RelativeLayout.CENTER_VERTICAL);
        amountLabelLp.addRule(RelativeLayout.RIGHT_OF,amountContainer.getChildAt(0).getId());
        // pinTag is always visible at this point, so the label starts with a 5dp gap; the mode
        // toggle later rebuilds these params for each mode.
        if (pinTag.getVisibility() == View.VISIBLE){
            amountLabelLp.leftMargin = ViewUtils.dpToPx(5);
        }
        amountLabel.setLayoutParams(amountLabelLp);
        amountLabel.setId(2);
        amountContainer.addView(amountLabel);

        //元
        yuanLabel = new TextView(context);
        yuanLabel.setTextSize(17);
        yuanLabel.setTextColor(0xff333333);
        yuanLabel.setText("元");
        RelativeLayout.LayoutParams yuanLabelLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        yuanLabelLp.addRule(RelativeLayout.CENTER_VERTICAL);
        yuanLabelLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        yuanLabel.setLayoutParams(yuanLabelLp);
        yuanLabel.setId(3);
        amountContainer.addView(yuanLabel);

        //金额输入框
        amountInput = new EditText(context);
        amountInput.setTextSize(15);
        amountInput.setHintTextColor(0xffb3b3b3);
        amountInput.setTextColor(0xff333333);
        amountInput.setBackground(null);
        amountInput.setHint("0.00");
        amountInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Only digits and a decimal point can be typed into the amount.
        amountInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        EditTextUtils.setDecimalPlaces(amountInput,2);
        RelativeLayout.LayoutParams amountInputLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // The input fills the space between amountLabel (child 1) and yuanLabel (child 2) and
        // aligns its text to the right, next to the unit.
        amountInputLp.addRule(RelativeLayout.RIGHT_OF,amountContainer.getChildAt(1).getId());
        amountInputLp.addRule(RelativeLayout.LEFT_OF,amountContainer.getChildAt(2).getId());
        amountInput.setLayoutParams(amountInputLp);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //限制输入数值
                String numberStr = editable.toString().trim();
                // The filter array is replaced on each edit and governs the next one: six
                // characters without a point, nine with one. Example: "12345" allows a seventh
                // keystroke only up to six, so "12345." fits, then the nine-character filter lets
                // "12345.67" through.
                if (numberStr.contains(".")){
                    amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                }else {
                    amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                }
                // In random mode this leaves the typed total as moneyValue. In common mode it is
                // overwritten further down with amount times count once a count is present.
                setMoneyValue(editable.toString());
                String countStr = countInput.getText().toString().trim();

                if (!TextUtils.isEmpty(editable.toString())) {
                    // A lone point cannot be parsed as a double, so it returns before any parse;
                    // setMoneyValue has already shown 0.00 for it.
                    if (editable.toString().equals(".")) {
                        return;
                    }
                    //检测总金额限额
                    if (groupMode.equals("GROUP_RANDOM")) {
                        if (20000 < Double.parseDouble(editable.toString())) {
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText("单次支付总额不可超过20000元");
                            disableSubmit();
                            return;
                        } else {
                            if (TextUtils.isEmpty(countStr)) {
                                disableSubmit();
                                return;
                            } else if (!TextUtils.isEmpty(countStr) && Integer.parseInt(countStr) > 100) {
                                warningText.setVisibility(View.VISIBLE);
                                warningText.setText("一次最多可发100个红包");
                                disableSubmit();
                                return;
                            } else {
                                warningText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // In common mode the typed figure is the amount of one packet, so the cap
                        // here is 200 rather than the total cap.
                        if (200 < Double.parseDouble(editable.toString())) {
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText("单个红包不可超过200元");
                            disableSubmit();
                            return;
                        }else{
                            warningText.setVisibility(View.GONE);
                        }
                    }
                }else{
                    disableSubmit();//判断是否能提交
                }

                //单个红包金额
                if (!TextUtils.isEmpty(countStr) && !TextUtils.isEmpty(editable.toString().trim())
                        && !countStr.equals("0")) {
                    double amount = Double.parseDouble(editable.toString().trim());
                    double count = Double.parseDouble(countStr);
                    if (groupMode.equals("GROUP_RANDOM")) {
                        // Example: 100 over 10 packets gives 10 each and enables submit; 0.05 over
                        // 10 gives 0.005, below 0.01, and warns; 300 over 1 passes the 20000 total
                        // check but gives 300 per packet, above 200, and warns.
                        double redPaperValue = amount / count;
                        if (redPaperValue > 200) {
                            //单个红包金额不可超多200
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText("单个红包金额不可超过200元");
                            setAmountErrorColor();
                            setCountErrorColor();
                            disableSubmit();
                        } else if (redPaperValue == 0) {
                            warningText.setVisibility(View.GONE);
                            setAmountNormalColor();
                            setCountNormalColor();
                            disableSubmit();
                        } else if (redPaperValue < 0.01) {
                            //单个红包金额不可低于0.01元
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText("单个红包金额不可低于0.01元");
                            setAmountErrorColor();
                            setCountErrorColor();
                            disableSubmit();
                        } else {
                            warningText.setVisibility(View.GONE);
                            setAmountNormalColor();
                            setCountNormalColor();
                            enableSubmit();
                        }
                    } else if (amount > 200) {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText("单个红包金额不可超过200元");
                        setAmountErrorColor();
                        setCountErrorColor();
                        disableSubmit();
                    } else {
                        //获取普通红包总金额
                        double totalAmount = amount * count;
                        setMoneyValue(String.format(Locale.US, "%.2f", totalAmount));
                        //发送总额不可超过20000元
                        if (totalAmount > 20000) {
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText("单次支付总额不可超过20000元");
                            setAmountErrorColor();
                            setCountErrorColor();
                            disableSubmit();
                        } else {
                            warningText.setVisibility(View.GONE);
                            setAmountNormalColor();
                            setCountNormalColor();
                            enableSubmit();
                        }
                    }
                } else if (!TextUtils.isEmpty(editable.toString().trim()) && TextUtils.isEmpty(countStr)) {
                    if (groupMode.equals("GROUP_COMMON")) {
                        setMoneyValue("0");
                        disableSubmit();
                    }
                } else if (!TextUtils.isEmpty(editable.toString().trim()) && !TextUtils.isEmpty(countStr) &&
                        (Integer.parseInt(countStr) == 0)) {
                    if (groupMode.equals("GROUP_COMMON")) {
                        setMoneyValue("0");
                        disableSubmit();
                    }
                } else if (TextUtils.isEmpty(editable.toString().trim()) && TextUtils.isEmpty(countStr)) {
                    if (groupMode.equals("GROUP_COMMON")) {
                        setMoneyValue("0");
                        disableSubmit();
                    }
                } else if (!TextUtils.isEmpty(editable.toString().trim()) && "0".equals(editable.toString())&& !TextUtils.isEmpty(countStr)) {
                    disableSubmit();
                }


            }
        });
        amountContainer.addView(amountInput);

        //模式切换
        modeRow = new LinearLayout(context);
        modeRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(modeRow);
        modeHint = new TextView(context);
        modeHint.setTextSize(10);
        modeHint.setTextColor(0xff333333);
        modeHint.setText("当前为拼手气红包，");
        modeRow.addView(modeHint);
        //文字可更改
        modeToggle = new TextView(context);
        modeToggle.setTextSize(10);
        modeToggle.setTextColor(0xFFE9A741);
        modeToggle.setText("改为普通红包");
        modeToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to common mode hides the tag and drops the RIGHT_OF rule so the label
                // starts at the row edge; switching back restores the rule and the 5dp gap.
                // requestLayout applies the new params.
                if (groupMode.equals("GROUP_RANDOM")){
                    pinTag.setVisibility(GONE);
                    amountLabel.setText("单个金额");
                    modeHint.setText("当前为普通红包，");
                    modeToggle.setText("改为拼手气红包");
                    RelativeLayout.LayoutParams amountLabelLp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    amountLabelLp.leftMargin = 0;
                    amountLabelLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    amountLabel.setLayoutParams(amountLabelLp);
                    amountLabel.requestLayout();
                    groupMode = "GROUP_COMMON";
                }else{
                    pinTag.setVisibility(VISIBLE);
                    amountLabel.setText("总金额");
                    modeHint.setText("当前为拼手气红包，");
                    modeToggle.setText("改为普通红包");
                    RelativeLayout.LayoutParams amountLabelLp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    amountLabelLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    amountLabelLp.addRule(RelativeLayout.RIGHT_OF,amountContainer.getChildAt(0).getId());
                    amountLabelLp.leftMargin = ViewUtils.dpToPx(5);
                    amountLabel.setLayoutParams(amountLabelLp);
                    amountLabel.requestLayout();
                    groupMode = "GROUP_RANDOM";
                }
                // groupMode is already updated, so clearing both inputs fires both watchers under
                // the new mode; with both fields empty the last one run leaves the warning hidden,
                // colours normal, submit disabled and the display at 0.00.
                amountInput.setText("");
                countInput.setText("");
            }
        });
        modeRow.addView(modeToggle);

        // Second row built like the amount row; its ids 1 and 2 are local to this container and
        // again found by child position, so the addView order matters here too.
        countContainer = new RelativeLayout(context);
        countContainer.setBackgroundResource(R.drawable.drawable_white);
        countContainer.setPadding(ViewUtils.dpToPx(20),0,ViewUtils.dpToPx(20),0);
        addView(countContainer);

        //红包个数
        countLabel = new TextView(context);
        countLabel.setText("红包个数");
        countLabel.setTextSize(17);
        countLabel.setTextColor(0xff333333);
        RelativeLayout.LayoutParams countLabelLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        countLabelLp.addRule(RelativeLayout.CENTER_VERTICAL);
        countLabel.setLayoutParams(countLabelLp);
        countLabel.setId(1);
        countContainer.addView(countLabel);

        //个
        countUnitLabel = new TextView(context);
        countUnitLabel.setTextSize(17);
        countUnitLabel.setTextColor(0xff333333);
        countUnitLabel.setText("个");
        RelativeLayout.LayoutParams countUnitLabelLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        countUnitLabelLp.addRule(RelativeLayout.CENTER_VERTICAL);
        countUnitLabelLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countUnitLabel.setLayoutParams(countUnitLabelLp);
        countUnitLabel.setId(2);
        countContainer.addView(countUnitLabel);

        //红包个数输入框
        countInput = new EditText(context);
        countInput.setTextSize(15);
        countInput.setHintTextColor(0xffb3b3b3);
        countInput.setTextColor(0xff333333);
        countInput.setBackground(null);
        countInput.setHint("填写个数");
        // The empty and the non-empty field use different gravity and text direction; the watcher
        // swaps the pair whenever text appears or disappears, and this is the empty setting.
        countInput.setTextDirection(View.TEXT_DIRECTION_RTL);
        countInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        countInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        // At most three digits, which covers the 100-packet limit and leaves room for values above
        // it to be warned about.
        countInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        RelativeLayout.LayoutParams countInputLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        countInputLp.addRule(RelativeLayout.RIGHT_OF,countContainer.getChildAt(0).getId());
        countInputLp.addRule(RelativeLayout.LEFT_OF,countContainer.getChildAt(1).getId());
        countInput.setLayoutParams(countInputLp);
        countInput.addTextChangedListener(new TextWatcher() {
            // Last count text that was accepted, used to put the field back when an edit is
            // rejected.
            String precedingStr = "";
            int precedingLength = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void afterTextChanged(Editable editableStr) {
                if (TextUtils.isEmpty(editableStr.toString())){
                    countInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                    countInput.setTextDirection(View.TEXT_DIRECTION_RTL);
                }else {
                    countInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                    countInput.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                String amountStr = amountInput.getText().toString().trim();
                precedingLength = editableStr.toString().length();
                // An empty count only re-checks the amount: a total above 20000 keeps its warning,
                // a bare "0" disables submit, and otherwise the warning is cleared.
                if (TextUtils.isEmpty(editableStr.toString())) {
                    if (!TextUtils.isEmpty(amountStr) && !"0".equals(amountStr) && !".".equals(amountStr)) {
                        double amount = Double.parseDouble(amountStr);
                        if (20000 < amount) {
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText("单次支付总额不可超过20000元");
                            disableSubmit();
                            return;
                        }
                    } else if (!TextUtils.isEmpty(amountStr) && "0".equals(amountStr)) {
                        warningText.setVisibility(View.GONE);
                        disableSubmit();
                        return;
                    }
                    warningText.setVisibility(View.GONE);
                    setCountNormalColor();
                }else if (precedingLength > 3){
                    // 超过三位时还原上一次的有效输入
                    countInput.setText(precedingStr);
                    countInput.setSelection(precedingStr.length());
                } else {
                    // Example: "150" warns about the 100 limit and returns; "0" warns that at
                    // least one packet is needed but carries on to the combined check; "5" clears
                    // the warning.
                    int count = Integer.parseInt(editableStr.toString());
                    if (count > 100) {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText("一次最多可发100个红包");
                        setCountErrorColor();
                        disableSubmit();
                        return;
                    } else if (count == 0) {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText("至少需要设置1个红包");
                        setCountErrorColor();
                    }else{
                        warningText.setVisibility(View.GONE);
                        setCountNormalColor();
                    }
                    precedingStr = editableStr != null ? editableStr.toString() : "";
                }

                // With both fields filled, the per-packet rules of the amount watcher are applied
                // again, so editing the count alone can enable or disable submit.
                if (!TextUtils.isEmpty(amountStr) && !TextUtils.isEmpty(editableStr.toString().trim())) {

                    if ("0".equals(editableStr.toString().trim())) {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText("至少需要设置1个红包");
                        setCountErrorColor();
                        disableSubmit();
                        return;
                    } else if ("0".equals(amountStr) || ".".equals(amountStr)) {
                        warningText.setVisibility(View.GONE);
                        disableSubmit();
                        return;
                    }
                    double count = Double.parseDouble(editableStr.toString().trim());
                    double amount = Double.parseDouble(amountStr);
                    if (groupMode.equals("GROUP_RANDOM")) {
                        double redPaperValue = amount / count;
                        if (redPaperValue > 200) {
                            //单个红包金额不可超多200
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText("单个红包金额不可超过200元");
                            setAmountErrorColor();
                            setCountErrorColor();
                            disableSubmit();
                        } else if (redPaperValue == 0) {
                            warningText.setVisibility(View.GONE);
                            setAmountNormalColor();
                            setCountNormalColor();
                            disableSubmit();
                        }else if (redPaperValue < 0.01) {
                            //单个红包金额不可低于0.01元
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText("单个红包金额不可低于0.01元");
                            setAmountErrorColor();
                            setCountErrorColor();
                            disableSubmit();
                        } else {
                            warningText.setVisibility(View.GONE);
                            setAmountNormalColor();
                            setCountNormalColor();
                            enableSubmit();
                        }
                    } else if (amount > 200) {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText("单个红包金额不可超过200元");
                        setAmountErrorColor();
                        setCountErrorColor();
                        disableSubmit();
                    } else {
                        //获取普通红包总金额
                        double totalAmount = amount * count;
                        setMoneyValue(String.format(Locale.US, "%.2f", totalAmount));
                        //发送总额不可超过20000元
                        if (totalAmount > 20000) {
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText("单次支付总额不可超过20000元");
                            setAmountErrorColor();
                            setCountErrorColor();
                            disableSubmit();
                        } else {
                            warningText.setVisibility(View.GONE);
                            setAmountNormalColor();
                            setCountNormalColor();
                            enableSubmit();
                        }
                    }

                } else {
                    warningText.setVisibility(View.GONE);
                    setAmountNormalColor();
                    setCountNormalColor();
                    disableSubmit();
                }
            }
        });
        countContainer.addView(countInput);

        //群成员人数
        memberCountText = new TextView(context);
        memberCountText.setText("本群共0人");
        memberCountText.setTextColor(0xFFB5B3B3);
        memberCountText.setTextSize(10);
        addView(memberCountText);

        //红包留言
        blessingInput  = new EditText(context);
        blessingInput .setHintTextColor(0xff666666);
        blessingInput .setTextColor(0xff333333);
        blessingInput .setTextSize(17);
        blessingInput .setBackgroundResource(R.drawable.drawable_white);
        blessingInput .setPadding(ViewUtils.dpToPx(20),0,ViewUtils.dpToPx(20),0);
        blessingInput .setMaxLines(2);
        countInput.setGravity(Gravity.CENTER_VERTICAL);
        blessingInput .setHint("恭喜发财，大吉大利");
        blessingInput .addTextChangedListener(new TextWatcher() {
            String precedingStr = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editableStr) {
                //输入框内容动态变化是获取行数
                int lineCount = blessingInput .getLineCount();
                //如果超过两行则还原之前的内容
                if (lineCount > blessingInput .getMaxLines()) {
                    blessingInput .setText(precedingStr);
                    blessingInput .setSelection(precedingStr.length());
                } else if (lineCount <= blessingInput .getMaxLines()) {
                    //保存之前满足要求的输入数据
                    precedingStr = editableStr != null ? editableStr.toString() : "";
                }

            }
        });
        addView(blessingInput);

        //金额
        moneyDisplay = new TextView(context);
        moneyDisplay.setTextColor(0xff333333);
        moneyDisplay.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        moneyValue = "¥ 0.00";
        SpannableString spannableString = new SpannableString(moneyValue);
        // The first character, the currency sign, gets 30dip and the rest 50dip here;
        // setMoneyValue later uses 26 and 40.
        AbsoluteSizeSpan ahs0 = new AbsoluteSizeSpan(30,true);
        spannableString.setSpan(ahs0,0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan ahs1 = new AbsoluteSizeSpan(50,true);
        spannableString.setSpan(ahs1,1,moneyValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        moneyDisplay.setText(spannableString);
        addView(moneyDisplay);

        //提交按钮
        submitButton  = new TextView(context);
        submitButton.setGravity(Gravity.CENTER);
        // Submit starts with the disabled background and dimmed text until a watcher calls
        // enableSubmit.
        submitButton.setBackgroundResource(R.drawable.button_background_red_package_disable);
        submitButton.setTextColor(0x99ffffff);
        submitButton.setClickable(false);
        submitButton.setText("塞钱进红包");
        submitButton.setTextSize(18);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored when too fast, while busy, without a listener, while submit is
                // disabled, or when the amount to pay is zero or unreadable.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ClickGuard.isBusy(getContext())) {
                    return;
                }
                if (listener == null) {
                    return;
                }

                if (!submitButton.isClickable()) {
                    return;
                }
                // In both modes this is the full amount to pay: the typed total in random mode,
                // amount times count in common mode.
                final double money = getMoney();
                if (money <= 0.0) {
                    return;
                }
                // The balance is checked first and the pay password only after it; an insufficient
                // balance ends the chain with a toast.
                WalletApi.getInstance().hasEnoughMoney(money, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Exception e, Boolean aBoolean) {
                        if (!aBoolean) {
                            AppUiManager.getInstance().showWarningToast("余额不足");
                        } else {
                            WalletApi.getInstance().checkPayPasswordSet(getContext(), new ResultCallback<Boolean>() {
                                @Override
                                public void onResult(Exception e, Boolean aBoolean) {
                                    if (aBoolean) {
                                        // A password is already set, so the amount is passed on to
                                        // the password dialog; otherwise the set-password dialog
                                        // is shown instead.
                                        payRedPacket(money  );
                                    } else {
                                        WalletApi.getInstance().showSetPasswordDialog(getContext());
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        addView(submitButton);
        //获取群成员人数
        getGroupMembers();
    }

    /**
     * Registers the receiver of the finished record; it must be set before a submit, since taps
     * return early while it is null.
     */
    public void setRedPackageCallBack(RecordSelectListener changeListener){
        listener = changeListener;
    }

    /**
     * Strips the "¥ " prefix from moneyValue and parses the rest: "¥ 15000.00" gives 15000.0. Any
     * failure, or text that ClickGuard treats as empty, gives 0.0, which the submit handler treats
     * as nothing to pay.
     */
    private double getMoney(){
        try {
            String moneyStr = moneyValue.replace("¥ ", "");
            if(ClickGuard.isEmptyText(moneyStr)){
                return 0.0;
            }
            return Double.parseDouble(moneyStr);
        }catch (Exception e){
            return 0.0;
        }
    }

    /**
     * The entered password goes to verifyPayPassword; success calls submitRedPacket. Failure shows
     * the wrong-password dialog, and a true answer from it dismisses and re-shows the same
     * password dialog for another attempt.
     */
    private void payRedPacket(double money){
        ClickGuard.guard(this);
        final PasswordDialog dialog = new PasswordDialog(getContext(), money, 0);
        dialog.setPasswordListener(new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String s) {
                WalletApi.getInstance().verifyPayPassword(s, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Exception e, Boolean aBoolean) {
                        if (aBoolean) {
                            submitRedPacket();
                        } else {
                            WalletApi.getInstance().showWrongPasswordDialog(
                                    getContext(),
                                    new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResult(Exception e, Boolean aBoolean) {
                                            if (aBoolean) {
                                                dialog.dismiss();
                                                AppUiManager.getInstance()
                                                        .showOverlayView(dialog);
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
     * Collects the count, the amount from getMoney and the message (typed text, or the hint when
     * empty) and starts the create request. A count that does not parse throws, and the empty
     * catch means nothing is sent.
     */
    private void submitRedPacket(){
        if (listener == null){
            return;
        }
        try {
            String countStr = countInput.getText().toString().trim();
            int count = Integer.parseInt(countStr);
            double money = getMoney();
            String defaultWishes = blessingInput.getHint().toString().trim();
            String editWishes = blessingInput.getText().toString().trim();
            String wishes = "";
            if (TextUtils.isEmpty(editWishes)){
                wishes = defaultWishes;
            }else {
                wishes = editWishes;
            }

            createRedPacket(count,wishes,money,groupMode);
        }catch (Exception e){
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child gets an exact size except moneyDisplay, whose width may be at most the view
        // width so that onLayout can centre it by its own measured width. The submit button is
        // 180dp narrower than the view, leaving 90dp each side once centred.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(titleBar,width,ViewUtils.dpToPx(48));
        ViewUtils.measureExactly(warningText,width,ViewUtils.dpToPx(22));
        ViewUtils.measureExactly(amountContainer,width - margin*2, ViewUtils.dpToPx(50));
        ViewUtils.measureExactly(modeRow,width - margin*2, ViewUtils.dpToPx(20));
        ViewUtils.measureExactly(countContainer,width - margin*2, ViewUtils.dpToPx(50));
        ViewUtils.measureExactly(memberCountText,width - margin*2, ViewUtils.dpToPx(20));
        ViewUtils.measureExactly(blessingInput ,width - margin*2, ViewUtils.dpToPx(60));
        moneyDisplay.measure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.AT_MOST),ViewUtils.dpToPx(60));
        ViewUtils.measureExactly(submitButton,width - ViewUtils.dpToPx(180), ViewUtils.dpToPx(40));
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child's top is the previous child's bottom plus a gap, so these calls must run in
        // this order. Example: the amount row sits at x = margin, y = bottom of the warning banner
        // + 10dp.
        ViewUtils.layoutAt(titleBar,0,0);
        ViewUtils.layoutAt(warningText,0,titleBar.getBottom());
        ViewUtils.layoutAt(amountContainer,margin, warningText.getBottom() + ViewUtils.dpToPx(10));
        ViewUtils.layoutAt(modeRow,margin*2, amountContainer.getBottom() + ViewUtils.dpToPx(3));
        ViewUtils.layoutAt(countContainer,margin, modeRow.getBottom() + ViewUtils.dpToPx(10));
        ViewUtils.layoutAt(memberCountText,margin*2, countContainer.getBottom() + ViewUtils.dpToPx(3));
        ViewUtils.layoutAt(blessingInput ,margin, memberCountText.getBottom() + ViewUtils.dpToPx(10));
        // Horizontal centring: half of the view width minus the display's own measured width.
        ViewUtils.layoutAt(moneyDisplay,(getMeasuredWidth() - moneyDisplay.getMeasuredWidth())/2,
                blessingInput.getBottom() + ViewUtils.dpToPx(30));
        ViewUtils.layoutAt(submitButton,
                (getMeasuredWidth() - submitButton.getMeasuredWidth())/2,
                moneyDisplay.getBottom() + ViewUtils.dpToPx(20));
    }

    /**
     * The four colour helpers recolour the label, input and unit of one row together, so a row is
     * always wholly normal or wholly red.
     */
    private void setAmountNormalColor(){
        amountLabel.setTextColor(0xff333333);
        amountInput.setTextColor(0xff333333);
        yuanLabel.setTextColor(0xff333333);
    }

    private void setAmountErrorColor(){
        amountLabel.setTextColor(0xFFF12525);
        amountInput.setTextColor(0xFFF12525);
        yuanLabel.setTextColor(0xFFF12525);
    }

    private void setCountNormalColor(){
        countLabel.setTextColor(0xff333333);
        countInput.setTextColor(0xff333333);
        countUnitLabel.setTextColor(0xff333333);
    }

    private void setCountErrorColor(){
        countLabel.setTextColor(0xFFF12525);
        countInput.setTextColor(0xFFF12525);
        countUnitLabel.setTextColor(0xFFF12525);
    }

    /**
     * Clearing the clickable flag is what the submit handler checks, along with the dimmed look.
     */
    private void disableSubmit(){
        submitButton.setBackgroundResource(R.drawable.button_background_red_package_disable);
        submitButton.setTextColor(0x33ffffff);
        submitButton.setClickable(false);
    }

    /**
     * Restores the enabled background, the selector text colour and the clickable flag that the
     * submit handler checks.
     */
    private void enableSubmit(){
        submitButton.setBackgroundResource(R.drawable.button_background_red_package_enable);
        submitButton.setTextColor(getResources().getColorStateList(R.color.selector_red_package_text_color));
        submitButton.setClickable(true);
    }

    /**
     * 单个红包数额发生变化时候显示的总数额
     */
    private String moneyValue;
    /**
     * Pads the typed text to two decimals without rounding, then restyles the display. Examples:
     * "12" gives "¥ 12.00"; "12." splits to one part and gives "¥ 12.00"; "12.5" gives "¥ 12.50";
     * "12.0" gives "¥ 12.00"; "12.05" is kept. Empty text, a lone point or any zero value give "¥
     * 0.00".
     */
    private void setMoneyValue(String money){
        if (!TextUtils.isEmpty(money)) {
            if (".".equals(money)) {
                moneyValue = "¥ 0.00";
            } else if (Double.parseDouble(money) == 0) {
                moneyValue = "¥ 0.00";
            } else if (!money.contains(".")){
                moneyValue = "¥ " + money + ".00";
            } else {
                // split drops a trailing empty string, so "12." yields one part rather than two.
                String[] moneys = money.split("\\.");
                if (moneys.length == 1) {
                    moneyValue = "¥ " + money + "00";
                } else if (moneys.length == 2) {
                    if (moneys[1].equals("00") || moneys[1].equals("0")) {
                        if (moneys[1].equals("0")) {
                            moneyValue = "¥ " + money + "0";
                        }
                        if (moneys[1].equals("00")) {
                            moneyValue = "¥ " + money;
                        }
                    } else if (moneys[1].length() == 1) {
                        moneyValue = "¥ " + money + "0";
                    } else if (moneys[1].length() == 2) {
                        String str1 = moneys[1].substring(0,1);
                        String str2 = moneys[1].substring(1,2);
                        if ("0".equals(str1) && !"0".equals(str2)){
                            moneyValue = "¥ " + money;
                        }else if (!"0".equals(str1) && "0".equals(str2)){
                            moneyValue = "¥ " + money ;
                        }else if (!"0".equals(str1) && !"0".equals(str2)){
                            moneyValue = "¥ " + money;
                        }

                    }
                }
            }
        } else {
            moneyValue = "¥ 0.00";
        }

        // Same two-span styling as the constructor, at 26 and 40 dip. The width changes with the
        // text, so requestLayout gets it re-measured and re-centred.
        SpannableString spannableString = new SpannableString(moneyValue);
        AbsoluteSizeSpan ahs0 = new AbsoluteSizeSpan(26, true);
        spannableString.setSpan(ahs0,0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan ahs1 = new AbsoluteSizeSpan(40,true);
        spannableString.setSpan(ahs1,1,moneyValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        moneyDisplay.setText(spannableString);
        moneyDisplay.requestLayout();
    }

    /**
     * 创建群红包
     */
    private void createRedPacket(int totalUser, String content, double totalMoney, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject textObject = new JSONObject();
            textObject.put("text",content);
            jsonObject.put("sender_uid", AppConfig.getUid());
            jsonObject.put("total_money",totalMoney);
            jsonObject.put("total_user",totalUser);
            jsonObject.put("type",type);
            jsonObject.put("content",textObject.toString());
            jsonObject.put("room",roomId);

            HttpClient.post(
                    "https://api.app.example" + "/wallet/group/red_packet/create",
                    jsonObject.toString(),
                    new HttpClient.HttpCallback() {
                        @Override
                        public void done(Exception e, String response) {
                            if (e != null || TextUtils.isEmpty(response)) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Each nested object is read with getString and parsed again,
                                // which accepts the value whether it arrives as an object or as
                                // JSON text.
                                JSONObject resultObject = new JSONObject(jsonObject.getString("result"));
                                JSONObject errorObject = new JSONObject(resultObject.getString("error"));
                                String errorCode = errorObject.getString("err_code");
                                if (!"0".equals(errorCode)){
                                    AppUiManager.getInstance().showWarningToast(errorObject.getString("err_msg"));
                                    return;
                                }
                                JSONObject redPacketObject = new JSONObject(resultObject.getString("red_packet"));
                                long packetId = redPacketObject.getLong("packet_id");
                                fillRedPacket(packetId);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充红包
     */
    private void fillRedPacket(long packetId){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packet_id",packetId);
            jsonObject.put("uid",AppConfig.getUid());
            HttpClient.post(
                    "https://api.app.example" + "/wallet/red_packet/fillup",
                    jsonObject.toString(),
                    new HttpClient.HttpCallback() {
                        @Override
                        public void done(Exception e, String response) {
                            if (e != null || TextUtils.isEmpty(response)) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject resultObject = new JSONObject(jsonObject.getString("result"));
                                JSONObject errorObject = new JSONObject(resultObject.getString("error"));
                                String errorCode = errorObject.getString("err_code");
                                if (!"0".equals(errorCode)){
                                    AppUiManager.getInstance().showWarningToast(errorObject.getString("err_msg"));
                                    return;
                                }
                                JSONObject redPacketObject = new JSONObject(resultObject.getString("red_packet"));
                                // Here the ids are read with getInt, whereas createRedPacket read
                                // packet_id with getLong.
                                int packetId = redPacketObject.getInt("packet_id");
                                int sendUid = redPacketObject.getInt("sender_uid");
                                int receiveUid = redPacketObject.getInt("receive_uid");

                                String editWishes = blessingInput.getText().toString().trim();
                                String defaultWishes = blessingInput.getHint().toString().trim();
                                // Field mapping as written: title is the count text, id the
                                // message, status the packet id, count the sender uid, type the
                                // receiver uid, date the packet type string.
                                TransactionRecord record = new TransactionRecord();
                                record.title = countInput.getText().toString();
                                if (TextUtils.isEmpty(editWishes)) {
                                    record.id = defaultWishes;
                                } else {
                                    record.id = editWishes;
                                }
                                record.status = packetId;
                                record.count = sendUid;
                                record.type = receiveUid;
                                record.date = redPacketObject.optString("type");
                                listener.onRecordSelected(record);

                                // The record is handed to the listener before the screen is
                                // closed.
                                AppUiManager.getInstance().handleBack();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 获取群成员数
     */
    private void getGroupMembers(){
        HttpClient.get(
                "https://api.app.example/arena/room/expert/members/count?room="+roomId,
                new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String response) {
                        if (e != null || TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject resultObject = new JSONObject(jsonObject.getString("result"));
                            long membersCount = resultObject.getLong("count");
                            memberCountText.setText("本群共"+ membersCount + "人");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }
}
