/*
 * Shows a two-column wallet summary. The left half holds the token amount with an icon and label,
 * the right half holds the cash balance with a currency unit and label, and a short vertical
 * divider sits between them. Each half is covered by a full-size view bound to a web page as its
 * click target. The constructor builds every child and then calls loadData, whose two independent
 * requests update the columns through setTokenData and setCashData as they return. Each update
 * changes a label and requests layout, so onLayout can re-center the row using the natural widths
 * that onMeasure produced.
 */
package unnamed;

import cn.fenbedex.fensib.R;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.ViewClickHelper;

public class WalletView extends FluentViewGroup {

    /**
     * These are the left-column children; wealthWebView covers the whole left half as its click
     * target.
     */
    private FluentView wealthWebView;
    private FluentTextView wealthPrefix;
    private FluentTextView wealthAmount;
    private FluentImageView wealthIcon;
    private FluentTextView wealthLabel;

    /**
     * These are the right-column children, with chargeWebView as the click target for the right
     * half.
     */
    private FluentView chargeWebView;
    private FluentTextView chargePrefix;
    private FluentTextView chargeAmount;
    private FluentTextView chargeUnit;
    private FluentTextView chargeLabel;

    private FluentView divider;


    public WalletView(Context context) {
        super(context);


        this.setBackgroundColor(0xffffffff);
        wealthWebView = new FluentView(getContext()).attachTo(this);
        ViewClickHelper.getInstance().bindClick(wealthWebView, "https://service.example/page/wealth.html");

        chargeWebView = new FluentView(getContext()).attachTo(this);
        ViewClickHelper.getInstance().bindClick(chargeWebView, "https://service.example/page/charge.html");


        wealthPrefix = new FluentTextView(getContext())
                .textColor(0xff333333)
                .fontSize(12)
                .gravityOf(Gravity.BOTTOM)
                .attachTo(this);


        wealthAmount = new FluentTextView(getContext())
                .textColor(0xff333333)
                .fontSize(24)
                .gravityOf(Gravity.BOTTOM)
                .attachTo(this);

        wealthIcon = new FluentImageView(getContext())
                .setFallbackImage(R.drawable.ic_crystal_coin)
                .centerInside()
                .attachTo(this);

        wealthLabel = new FluentTextView(getContext())
                .setLabel("我的资产")
                .textColor(0xffa0a0a0)
                .fontSize(12)
                .attachTo(this);





        chargePrefix = new FluentTextView(getContext())
                .textColor(0xff333333)
                .fontSize(14)
                .gravityOf(Gravity.BOTTOM)
                .setLabel("")
                .attachTo(this);

        chargeAmount = new FluentTextView(getContext())
                .textColor(0xff333333)
                .fontSize(20)
                .centerGravity()
                .attachTo(this);

        // The unit text keeps a leading space because layout places it flush against
        // chargeAmount's right edge.
        chargeUnit = new FluentTextView(getContext())
                .textColor(0xff333333)
                .fontSize(14)
                .gravityOf(Gravity.BOTTOM)
                .setLabel(" ¥")
                .attachTo(this);

        chargeLabel = new FluentTextView(getContext())
                .setLabel("零钱")
                .textColor(0xffa0a0a0)
                .fontSize(12)
                .attachTo(this);

        divider = new FluentView(getContext())
                .backgroundColor(0xfff1f3f5)
                .attachTo(this);

        // Data loading starts as soon as the view is constructed, before it is attached or
        // measured.
        loadData();
    }

    public void loadData() {
        // Balances and the cash summary are requested independently and may return in either
        // order; each result only updates its own column. Failures are logged and leave the
        // current text unchanged.
        WalletApi.getInstance().fetchBalances(new ResultCallback<JSONArray>() {
            @Override
            public void onResult(Exception e, JSONArray balances) {
                if (e != null || balances == null) {
                    Logger.debug("dev: fetchBalances failed:" + e);
                    return;
                }
                try {
                    // Every balance whose token_id matches the commit id is passed to
                    // setTokenData, so when there are several matches the last one is shown. A
                    // parsing exception silently stops the loop.
                    for (int i = 0; i < balances.length(); i++) {
                        JSONObject item = balances.getJSONObject(i);
                        if (AppConfig.getCommitId().equals(item.optString("token_id"))) {
                            setTokenData(item);
                        }
                    }
                }catch (Exception ex){
                }
            }
        });

        WalletApi.getInstance().fetchCashSummary(new ResultCallback<JSONObject>() {
            @Override
            public void onResult(Exception e, JSONObject v) {
                if (e != null || v == null) {
                    Logger.debug("dev: fetchCashSummary failed:" + e);
                    return;
                }
                setCashData(v);
            }
        });
    }

    public void setTokenData(JSONObject data) {
        Logger.debug("dev: settokedata:" + data);
        try {
            // optInt gives 0 when amount is missing, so the left column then shows 0.
            int money = data.optInt("amount");
            JSONObject token = data.optJSONObject("token");
            double rate = token != null ? token.optDouble("exchange_rate") : Double.NaN;

            setWealth(money);
            wealthLabel.setText(Html.fromHtml("我的资产"));

        }catch (Exception e){

        }
    }
    public void setCashData(JSONObject data){
        try {
            // optDouble returns NaN when total_money is missing, and that NaN is passed on to
            // setCharge unchanged.
            double money = data.optDouble("total_money");
            setCharge(money);
        } catch (Exception e) {

        }
    }

    public void setWealth(int amount) {
        Logger.debug("dev: setWealth:" + amount);
        wealthAmount.setLabel(amount+"");
        // requestLayout is needed because the new text changes the amount's width, which onLayout
        // uses to center the row.
        wealthAmount.requestLayout();
    }

    public void setCharge(double money) {
        Logger.debug("dev: setcharge:" + money);
        // The amount is formatted by ClickGuard.formatAmount before display; the layout request
        // then re-centers the right row around the new width.
        chargeAmount.setLabel(ClickGuard.formatAmount(money) + "");
        chargeAmount.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes exactly the sizes it is given, whatever the spec mode, and splits the
        // width into two equal click areas of full height.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        wealthWebView.measureExactly(w / 2, h);

        chargeWebView.measureExactly(w / 2, h);


        // A width spec of 0 is UNSPECIFIED with size 0, so each text view takes its natural width.
        // Heights are fixed in dp: 28 for the prefixes and the unit, 32 for the amounts.
        wealthPrefix.measure(0, View.MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(28), View.MeasureSpec.EXACTLY));
        wealthAmount.measure(0, View.MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(32), View.MeasureSpec.EXACTLY));
        wealthIcon.measureSquare(ViewUtils.dpToPxRounded(24));
        wealthLabel.measure(0, 0);



        chargePrefix.measure(0, View.MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(28), View.MeasureSpec.EXACTLY));
        chargeAmount.measure(0, View.MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(32), View.MeasureSpec.EXACTLY));
        chargeUnit.measure(0, View.MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(28), View.MeasureSpec.EXACTLY));
        chargeLabel.measure(0, 0);

        // The divider is 1dp wide and 16dp tall.
        divider.measureExactly(ViewUtils.dpToPxRounded(1), ViewUtils.dpToPxRounded(16));

        this.setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        wealthWebView.layoutAt(0, 0);

        // The right click area starts where the left one ends, which is w / 2 for an even width.
        chargeWebView.layoutAt(wealthWebView.getRight(), 0);


        // Center the prefix, amount and icon row within the left half
        int cellWidth = (wealthPrefix.getMeasuredWidth() + wealthAmount.getMeasuredWidth() + wealthIcon.getMeasuredWidth());
        // For a 1080px width and a 200px row, the left offset is (540 - 200) / 2 = 170. The 4dp
        // gap before the icon is not counted in cellWidth, so the row sits slightly right of true
        // center.
        wealthPrefix.layoutAt((getMeasuredWidth() / 2 - cellWidth) / 2, ViewUtils.dpToPxRounded(0));
        wealthAmount.layoutAt(wealthPrefix.getRight(), wealthPrefix.getTop());
        wealthIcon.layoutAt(wealthAmount.getRight() + ViewUtils.dpToPxRounded(4),
                wealthPrefix.getTop() + ViewUtils.dpToPxRounded(4));

        // The label is centered on its own width and placed directly below the amount.
        wealthLabel.layoutAt((getMeasuredWidth() / 2 - wealthLabel.getMeasuredWidth()) / 2, wealthAmount.getBottom());

        // The divider starts at the horizontal midpoint and is centered vertically; for a 200px
        // height and a 48px divider its top is (200 - 48) / 2 = 76.
        divider.layoutAt(getMeasuredWidth() / 2, (getMeasuredHeight() - divider.getMeasuredHeight()) / 2);


        cellWidth = (chargePrefix.getMeasuredWidth() + chargeAmount.getMeasuredWidth() + chargeUnit.getMeasuredWidth());
        // The right row is measured from divider.getRight(), so it starts 1dp further right than
        // the plain half-width center.
        chargePrefix.layoutAt(divider.getRight() + (getMeasuredWidth() / 2 - cellWidth) / 2, ViewUtils.dpToPxRounded(0));
        chargeAmount.layoutAt(chargePrefix.getRight(), chargePrefix.getTop());
        chargeUnit.layoutAt(chargeAmount.getRight(), chargePrefix.getTop());

        // Using wealthAmount.getBottom() here puts both labels on the same line, directly under
        // the amounts.
        chargeLabel.layoutAt(divider.getRight() + (getMeasuredWidth() / 2 - chargeLabel.getMeasuredWidth()) / 2, wealthAmount.getBottom());
    }
}
