/*
 * Builds a phone top-up screen: a title bar, a card showing the rechargeable balance, two amount
 * choices (5 and 10), the user's phone number shown read-only, a submit button and a footnote. The
 * constructor builds the views and then calls getCharge, which fills in balance asynchronously.
 * The outer fields mSelectVoice and balance are shared with the panel's handlers. Submit checks
 * them, calls ChargeRepository.charge, and on success lowers balance, may mark the charge task
 * done, and leaves the screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.card_feature.chatbean.ChargeRepository;
import cn.fenbedex.fensib.card_feature.task.TaskManager;
import cn.fenbedex.fensib.widget.TitleBar;

import cn.fenbedex.fensib.R;
public class RechargeView extends ViewGroup {
    private TitleBar titleBar;
    private View background;
    private RechargePanel panel;

    private TextView tipText;
    private TextView noticeText;

    /**
     * Amount chosen in the panel, where 0 means none; only onClick sets it, to 5 or 10.
     */
    private int mSelectVoice = 0;
    /**
     * Shown balance, equal to the fetched value divided by 1000; compared with mSelectVoice and
     * lowered after a successful charge.
     */
    private double balance = 0;

    /**
     * Read only when a charge succeeds, so a later setEnterFromTask call still takes effect.
     */
    private boolean fromTask = false;

    class RechargePanel extends ViewGroup implements View.OnClickListener {
        /**
         * Horizontal inset on each side; onMeasure subtracts it twice from the offered width.
         */
        private int align = ViewUtils.getMargin();
        private int panelHeight = ViewUtils.toPx(260);
        private TextView balanceText;
        private TextView balanceSuffix;
        private TextView unitText;
        private View info;
        private AmountButton amount5;
        private AmountButton amount10;
        private EditText phone;
        private int padding = ViewUtils.toPx(32);
        private int topPadding = ViewUtils.toPx(32);
        private TextView submit;

        public RechargePanel(Context context) {
            super(context);
            setBackgroundResource(R.drawable.card_bg);

            balanceText = new TextView(context);
            balanceText.setTextSize(14);
            balanceText.setTextColor(0xFFFFFFFF);
            balanceText.setText("可充值话费余额");
            addView(balanceText);

            balanceSuffix = new TextView(context);
            balanceSuffix.setTextSize(14);
            balanceSuffix.setTextColor(0xFFFF7A00);
            balanceSuffix.getPaint().setFakeBoldText(true);
            // balance is still 0 here because the constructor resets it before building the panel,
            // so this shows 0.0 until getCharge replies.
            balanceSuffix.setText(balance + "");
            addView(balanceSuffix);

            unitText = new TextView(context);
            unitText.setTextSize(14);
            unitText.setTextColor(0xffffffff);
            unitText.setText("元");
            addView(unitText);

            info = new View(context);
            info.setBackgroundColor(0x19ffffff);
            addView(info);

            phone = new EditText(context);
            phone.setTextColor(0xFFFFFFFF);
            phone.setPadding(0, 0, 0, 0);
            GradientDrawable d = new GradientDrawable();
            d.setColor(0x26170e47);
            d.setCornerRadius(ViewUtils.toPx(16));
            phone.setBackground(d);
            phone.setTextSize(18);
            phone.setSingleLine();
            phone.setGravity(Gravity.CENTER);
            // The field is disabled and filled from the user's info, so the number checked on
            // submit is that stored phone.
            phone.setEnabled(false);
            phone.setText(UserManager.getInstance().getUserInfo().getPhone());
            addView(phone);

            amount5 = new AmountButton(context, "5");
            amount5.setOnClickListener(this);
            addView(amount5);
            amount10 = new AmountButton(context, "10");
            amount10.setOnClickListener(this);
            addView(amount10);

            submit = new TextView(context);
            submit.setTextColor(0xFFFFFFFF);
            submit.setBackgroundResource(R.drawable.btn_bg_ff5c00_rounded);
            submit.setGravity(Gravity.CENTER);
            submit.setText("充值");
            submit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: an amount must be chosen, it must not exceed the
                    // balance (balance 7.5 with 10 chosen fails), and the phone text must be
                    // exactly 11 characters. Each failure shows a toast and sends no request.
                    if (mSelectVoice == 0) {
                        AppUiManager.getInstance().showStatusToast("请选择充值金额");
                        return;
                    }
                    if (mSelectVoice > balance) {
                        AppUiManager.getInstance().showWarningToast("余额不足");
                        return;
                    }
                    String p = phone.getText().toString();
                    if (p.length() != 11) {
                        AppUiManager.getInstance().showWarningToast("请输入正确的手机号");
                        return;
                    }

                    // The keyboard is hidden and a progress bar is shown before the request;
                    // clearOverlays at the top of the callback removes it on every reply path.
                    ClickGuard.hideKeyboard(phone);
                    AppUiManager.getInstance().showProgressBar();
                    ChargeRepository.getInstance().charge(p, mSelectVoice, new ValueResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject value) {
                            AppUiManager.getInstance().clearOverlays();
                            if (value != null) {
                                try {
                                    // getJSONObject throws JSONException when the reply has no
                                    // error object, so such a reply ends in the catch branch; only
                                    // err_code 0 reaches the success steps.
                                    JSONObject error = value.getJSONObject("error");
                                    if (error != null) {
                                        int err_code = error.getInt("err_code");
                                        if (err_code != 0) {
                                            String err_msg = error.getString("err_msg");
                                            AppUiManager.getInstance().showWarningToast(err_msg);
                                            // Code 310 also sets VideoManager's restricted flag
                                            // after the server message is shown.
                                            if (err_code == 310) {
                                                VideoManager.getInstance().setRestricted(true);
                                            }
                                            return;
                                        }
                                    }
                                    // The balance is lowered locally rather than fetched again;
                                    // for example 20.0 with 5 chosen then shows 15.0.
                                    balance -= mSelectVoice;
                                    balanceSuffix.setText(balance + "");
                                    AppUiManager.getInstance().showSuccessToast("充值成功");
                                    if (fromTask) {
                                        TaskManager.getInstance().setChargeTaskDone(true);
                                    }
                                    // The screen is left only after success; every failure keeps
                                    // it open for another try.
                                    AppUiManager.getInstance().handleBack();
                                } catch (JSONException e) {
                                    // A parse error is logged and shown as a failed request; the
                                    // progress bar is already cleared.
                                    e.printStackTrace();
                                    AppUiManager.getInstance().showWarningToast("充值失败");
                                }
                            } else {
                                AppUiManager.getInstance().showWarningToast("充值失败");
                            }
                        }
                    });
                }
            });
            addView(submit);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is the offered width minus the inset on both sides; height is the fixed
            // panelHeight, whatever the spec says.
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec) - align * 2;
            int heightSize = panelHeight;

            balanceText.measure(0, 0);
            balanceSuffix.measure(0, 0);
            unitText.measure(0, 0);
            info.measure(widthSize, ViewUtils.toPx(1));
            amount5.measure(0, 0);
            amount10.measure(0, 0);
            // The phone box is 146 wide by topPadding high, and submit spans the panel width minus
            // padding on both sides.
            ViewUtils.measure(phone, ViewUtils.toPx(146), topPadding);
            ViewUtils.measure(submit, widthSize - padding * 2, ViewUtils.toPx(48));

            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int y = ViewUtils.toPx(16);
            // The same 16 offset is used as both the left and the top inset of the balance label.
            ViewUtils.layout(balanceText, y, y);
            int x = balanceText.getMeasuredWidth() + ViewUtils.toPx(4) + y;
            // The number is centred vertically against the label; the unit text shares that y and
            // sits 2 after the number.
            y = y + (balanceText.getMeasuredHeight() - balanceSuffix.getMeasuredHeight()) / 2;
            ViewUtils.layout(balanceSuffix, x, y);
            x = x + (balanceSuffix.getMeasuredWidth() + ViewUtils.toPx(2));
            ViewUtils.layout(unitText, x, y);

            // The divider row is fixed at 44 from the top, and the amount buttons start 20 below
            // it.
            y = ViewUtils.toPx(44);
            ViewUtils.layout(info, 0, y);

            x = (getMeasuredWidth() - submit.getMeasuredWidth()) / 2;
            y = y + ViewUtils.toPx(20);
            // amount5's left edge lines up with submit's left edge, because both use submit's
            // centred x.
            ViewUtils.layout(amount5, x, y);

            // Submit's right edge is derived from the centred x above and its measured width,
            // because submit is placed only at the end of this method.
            x = getMeasuredWidth() - (getMeasuredWidth() - (x + submit.getMeasuredWidth())) / 2 - amount5.getMeasuredWidth();
            // amount5's width stands in for amount10's because AmountButton always measures to the
            // same fixed size. Example: width 1000, submit 800 and button 300 give x0 = 100 and x
            // = 1000 - (1000 - 900) / 2 - 300 = 650, so amount10 spans 650 to 950, halfway between
            // submit's right edge and the panel edge.
            ViewUtils.layout(amount10, x, y);

            x = (getMeasuredWidth() - phone.getMeasuredWidth()) / 2;
            // Rows below are stacked 24 apart and centred: the phone after the buttons, then
            // submit after the phone.
            y = y + amount5.getMeasuredHeight() + ViewUtils.toPx(24);
            ViewUtils.layout(phone, x, y);

            x = (getMeasuredWidth() - submit.getMeasuredWidth()) / 2;
            y = y + phone.getMeasuredHeight() + ViewUtils.toPx(24);
            ViewUtils.layout(submit, x, y);
        }

        @Override
        public void onClick(View v) {
            // Clicks from any other view leave the choice unchanged; choosing one button always
            // unhighlights the other.
            if (v == amount5) {
                mSelectVoice = 5;
                amount5.setHighlighted(true);
                amount10.setHighlighted(false);
            } else if (v == amount10) {
                mSelectVoice = 10;
                amount5.setHighlighted(false);
                amount10.setHighlighted(true);
            }
        }

        /**
         * Fixed-size amount choice: the number and its unit text are centred together, and a check
         * image at the top-left is shown only while highlighted.
         */
        class AmountButton extends ViewGroup {
            private int w = ViewUtils.dp(120);
            private int h = ViewUtils.dp(46);

            private TextView amount;
            private TextView yuan;
            private ImageView check;
            private int imgSize = ViewUtils.toPx(28);

            public AmountButton(Context context, String s) {
                super(context);
                setBackgroundResource(R.drawable.voice_bg);

                amount = new TextView(context);
                amount.setTextSize(26);
                amount.getPaint().setFakeBoldText(true);
                amount.setTextColor(0xffffffff);
                amount.setText(s);
                addView(amount);

                yuan = new TextView(context);
                yuan.setTextSize(16);
                yuan.setTextColor(0xffffffff);
                yuan.setText("元");
                addView(yuan);

                check = new ImageView(context);
                check.setImageResource(R.drawable.admin_check);
                check.setVisibility(View.GONE);
                addView(check);
            }

            public void setHighlighted(boolean highlighted) {
                if (highlighted) {
                    check.setVisibility(View.VISIBLE);
                    setBackgroundResource(R.drawable.voice_bg_ff5c00);
                    amount.setTextColor(0xFFFF7A00);
                    yuan.setTextColor(0xFFFF7A00);
                } else {
                    check.setVisibility(View.GONE);
                    setBackgroundResource(R.drawable.voice_bg);
                    amount.setTextColor(0xFFFFFFFF);
                    yuan.setTextColor(0xFFFFFFFF);
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The given specs are ignored, which is why the panel can measure it with 0 and
                // still get w by h.
                int widthSize = w;
                int heightSize = h;

                amount.measure(0, 0);
                yuan.measure(0, 0);
                ViewUtils.measure(check, imgSize, imgSize);

                setMeasuredDimension(widthSize, heightSize);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                ViewUtils.layout(check, 0, 0);
                // Number and unit are centred horizontally as a pair, but each is centred
                // vertically on its own, so their different text sizes share one centre line.
                int x = (w - amount.getMeasuredWidth() - yuan.getMeasuredWidth()) / 2;
                int y = (h - amount.getMeasuredHeight()) / 2;
                ViewUtils.layout(amount, x, y);
                x = x + amount.getMeasuredWidth();
                y = (h - yuan.getMeasuredHeight()) / 2;
                ViewUtils.layout(yuan, x, y);
            }
        }
    }

    public void setEnterFromTask(boolean isFromTask) {
        fromTask = isFromTask;
    }

    public RechargeView(Context context, boolean enterFromTask) {
        super(context);

        fromTask = enterFromTask;
        mSelectVoice = 0;
        balance = 0;

        background = new View(context);
        background.setBackgroundColor(0xff170e47);
        addView(background);

        panel = new RechargePanel(context);
        addView(panel);

        titleBar = new TitleBar(context);
        titleBar.setTitle("话费充值");
        titleBar.setBgAlpha(0);
        titleBar.setWhiteBackArrow(true);
        titleBar.setTitleColor(0xFFFFFFFF);
        addView(titleBar);

        tipText = new TextView(context);
        tipText.setText("提示：");
        tipText.setTextSize(12);
        tipText.setTextColor(0x80ffffff);
        tipText.setGravity(Gravity.TOP|Gravity.RIGHT);
        addView(tipText);

        noticeText = new TextView(context);
        noticeText.setText("部分手机号因运营商问题无法收到充值成功的短\n信，可前往运营商缴费记录中查询确认");
        noticeText.setTextSize(12);
        noticeText.setTextColor(0x80ffffff);
        noticeText.setGravity(Gravity.TOP|Gravity.LEFT);
        noticeText.setMaxLines(3);
        addView(noticeText);

        // Called last so that panel already exists when the callback writes panel.balanceSuffix.
        getCharge();
    }

    private void getCharge() {
        ChargeRepository.getInstance().fetchBalance(new ValueResultCallback() {
            @Override
            public void onResult(Object value) {
                // The callback value must be a Double or the cast fails; dividing by 1000 turns
                // 12345.0 into 12.345, which is shown as that text.
                double temp = (Double) value / 1000.0;
                balance = temp;
                panel.balanceSuffix.setText(temp + "");
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measure(titleBar, widthSize, 0);
        ViewUtils.measure(background, widthSize, heightSize);
        // The panel gets height 0 because it uses its own fixed height, and it takes its own
        // insets off the full width.
        ViewUtils.measure(panel, widthSize, 0);
        ViewUtils.measure(tipText, ViewUtils.toPx(36), ViewUtils.toPx(34));
        // The notice width leaves room for the 36-wide tip column and four margins.
        ViewUtils.measure(noticeText, widthSize - ViewUtils.getMargin() * 4 - ViewUtils.toPx(36), ViewUtils.toPx(34));

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layout(background, 0, 0);
        ViewUtils.layout(titleBar, 0, 0);

        int x = ViewUtils.getMargin();

        // The left margin equals the inset the panel removed in measure, so the panel is centred
        // horizontally, half a margin below the title bar.
        int y = titleBar.getMeasuredHeight() + ViewUtils.getMargin() / 2 + 0;

        ViewUtils.layout(panel, x, y);

        x = ViewUtils.toPx(32);
        y = panel.getBottom() + ViewUtils.getMargin();
        // The tip and the notice form one row a margin below the panel, with the notice starting
        // right after the tip's measured width.
        ViewUtils.layout(tipText, x, y);

        x = x + tipText.getMeasuredWidth();
        ViewUtils.layout(noticeText, x, y);
    }
}
