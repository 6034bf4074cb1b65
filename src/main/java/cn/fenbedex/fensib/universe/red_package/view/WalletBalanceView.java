/*
 * Builds a fixed-height header block: an arc background, an avatar with a title and a badge, a
 * message, a large amount, a hint, a summary line and a divider. It loads nothing itself; callers
 * fill it through the public avatarView and text fields, while the badge and hint texts are fixed
 * here. onMeasure sizes every child at a fixed dp height and reports its own height as 305dp,
 * whatever the parent offers. onLayout then stacks the children from the top.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class WalletBalanceView extends FrameLayout{


    private ArcView headerView;
    private LinearLayout avatarRow;
    /**
     * Public, like the text fields below, so the owner of this view sets the avatar, title,
     * message, amount and summary after construction.
     */
    public ImageView avatarView;


    private int iconSize;

    public TextView titleView;
    public TextView extraView;
    public TextView messageView;
    public TextView moneyView;
    public TextView moneyHintView;
    public TextView summaryView;

    private View dividerView;

    public WalletBalanceView(@NonNull Context context) {
        super(context);

        iconSize = ViewUtils.dpToPx(24);

        headerView = new ArcView(context);

        addView(headerView);

        avatarRow = new LinearLayout(context);
        avatarRow.setGravity(Gravity.CENTER);
        avatarRow.setOrientation(LinearLayout.HORIZONTAL);

        addView(avatarRow);


        avatarView = new ImageView(context);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
        avatarView.setLayoutParams(layoutParams1);

        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        avatarRow.addView(avatarView);

        titleView = new TextView(context);
        titleView.setTextColor(0xfffde0af);
        titleView.setTextSize(16);
        titleView.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        avatarRow.addView(titleView);

        // Small badge to the right of the title inside avatarRow. Its text 拼 and its background
        // drawable are fixed, and it has a 5dp left margin and 2dp top margin in the row.
        extraView = new TextView(context);
        extraView.setTextColor(0xfffde0af);
        extraView.setTextSize(10);

        extraView.setText("拼");
        extraView.setBackgroundResource(R.drawable.bg_wallet_puzzle);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = ViewUtils.dpToPx(5);
        layoutParams.topMargin = ViewUtils.dpToPx(2);

        extraView.setLayoutParams(layoutParams);
        extraView.setPadding(ViewUtils.dpToPx(2), 0, ViewUtils.dpToPx(2), 0);

        avatarRow.addView(extraView);


        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xfffde0af);
        messageView.setTextSize(12);

        addView(messageView);


        moneyView = new TextView(context);
        moneyView.setTextColor(0xfffde0af);

        moneyView.setGravity(Gravity.CENTER);
        moneyView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        addView(moneyView);


        moneyHintView = new TextView(context);
        moneyHintView.setGravity(Gravity.CENTER);
        moneyHintView.setTextColor(0xfffde0af);
        moneyHintView.setTextSize(12);
        moneyHintView.setText("已存入零钱，可直接提现 >");
        addView(moneyHintView);

        // Grey summary line below the amount, with a 10dp left margin stored in its params and
        // 13dp of text padding.
        summaryView= new TextView(context);
        summaryView.setTextColor(0xffb2b1b1);
        summaryView.setTextSize(15);
        summaryView.setGravity(Gravity.CENTER_VERTICAL);
        summaryView.setPadding(ViewUtils.dpToPx(13), 0, 0, 0);

        LayoutParams layoutParams2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(40));

        layoutParams2.leftMargin = ViewUtils.dpToPx(10);
        summaryView.setLayoutParams(layoutParams2);

        addView(summaryView);


        dividerView = new View(context);
        dividerView.setBackgroundColor(0xfff4f4f4);

        addView(dividerView);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the width spec is read; the height spec is ignored because the view's own height is
        // fixed below.
        int w = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(headerView, w, ViewUtils.dpToPx(300));

        ViewUtils.measureExactly(avatarRow, w, ViewUtils.dpToPx(40));

        ViewUtils.measureExactly(messageView, w, ViewUtils.dpToPx(30));

        // moneyView has no text size set, so it uses the TextView default inside its 60dp box.
        ViewUtils.measureExactly(moneyView, w, ViewUtils.dpToPx(60));

        ViewUtils.measureExactly(moneyHintView, w, ViewUtils.dpToPx(30));


        ViewUtils.measureExactly(summaryView, w, ViewUtils.dpToPx(40));

        ViewUtils.measureExactly(dividerView, w, ViewUtils.dpToPx(1));

        // 305dp covers the 300dp header plus the 1dp divider that onLayout places at 300dp,
        // leaving 4dp below it.
        setMeasuredDimension(w, ViewUtils.dpToPx(305));

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        ViewUtils.layoutAt(headerView, 0, 0);


        // Tops in dp: avatar row 20 to 60, message 60 to 90, amount 120 to 180 after a 30dp gap,
        // hint 180 to 210, summary 260 to 300 after a 50dp gap, divider 300 to 301. Everything
        // except the divider lies within the 300dp header.
        ViewUtils.layoutAt(avatarRow, (getMeasuredWidth() - avatarRow.getMeasuredWidth()) / 2,
                ViewUtils.dpToPx(20));

        ViewUtils.layoutAt(messageView, (getMeasuredWidth() - messageView.getMeasuredWidth()) / 2, avatarRow.getBottom());


        ViewUtils.layoutAt(moneyView, 0, messageView.getBottom() + ViewUtils.dpToPx(30));

        ViewUtils.layoutAt(moneyHintView, (getMeasuredWidth() - moneyHintView.getMeasuredWidth()) / 2, moneyView.getBottom());

        ViewUtils.layoutAt(summaryView, 0, moneyHintView.getBottom() + ViewUtils.dpToPx(50));

        // Starts 10dp in from the left, the same inset as the summary's left margin.
        ViewUtils.layoutAt(dividerView, ViewUtils.dpToPx(10), summaryView.getBottom());
    }

}
