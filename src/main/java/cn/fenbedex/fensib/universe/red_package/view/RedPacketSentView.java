/*
 * Shows a red packet the current user has just sent, built entirely from constructor arguments and
 * AppConfig with no network request. The header shows the user's own avatar and name and the
 * greeting over an arc banner. Below it come the amount with a waiting note, a divider and a fixed
 * refund note. onMeasure gives each child a fixed dp height. onLayout stacks title, banner, amount
 * line and divider from the top and pins the refund note near the bottom edge. Tapping the title
 * bar's right text opens the red packet record view.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView;

import unnamed.ImageLoader;
import unnamed.CenteredTitleBar;
import unnamed.ViewUtils;

/**
 * 红包发送信息
 */
public class RedPacketSentView extends FrameLayout {

    private CenteredTitleBar titleBar;
    private ArcView banner;
    private LinearLayout avatarRow;
    private ImageView avatarView;
    private TextView senderName;
    private TextView greetingText;
    private TextView amountText;
    private TextView tipText;
    private View dividerView;

    private int iconSize;

    private int marginSize;


    /**
     * content becomes the greeting and money the amount line; both are set once here and never
     * changed afterwards.
     */
    public RedPacketSentView(@NonNull Context context, String content,double money) {
        super(context);

        setBackgroundColor(0xffffffff);
        iconSize = ViewUtils.dpToPx(24);

        marginSize = ViewUtils.dpToPx(10);


        titleBar = new CenteredTitleBar(context);
        titleBar.setTitle("");
        titleBar.setArrowColor(false);

        titleBar.setRightText("红包记录");
        titleBar.setRightTextColor(0xfffde0af);
        titleBar.setBackgroundColor(0xfff45d4d);

        addView(titleBar);

        // Same handling as the other red packet screens: handleBack first, then a record view
        // built with 0 is shown.
        titleBar.getRightTvView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().handleBack();
                RedPacketRecordView view = new RedPacketRecordView(getContext() ,0);
                AppUiManager.getInstance().showView(view);
            }
        });



        banner = new ArcView(context);
        addView(banner);

        avatarRow = new LinearLayout(context);
        avatarRow.setGravity(Gravity.CENTER);
        avatarRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(avatarRow);

        // The avatar comes from AppConfig's user avatar rather than from a server response, and
        // its loading starts before the layout params are set.
        avatarView = new ImageView(context);

        // 图片显示
        ImageLoader.with(context).load(AppConfig.getUserAvatar()).into(avatarView);
        avatarView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarRow.addView(avatarView);

        senderName = new TextView(context);
        senderName.setTextColor(0xfffde0af);
        senderName.setTextSize(18);
        senderName.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        // Uses the user name from AppConfig, so a user named A is shown as A的红包.
        senderName.setText(AppConfig.getUserName() + "的红包");
        avatarRow.addView(senderName);

        greetingText = new TextView(context);
        greetingText.setGravity(Gravity.CENTER);
        greetingText.setTextColor(0xfffde0af);
        greetingText.setTextSize(13);
        greetingText.setText(content);
        addView(greetingText);


        amountText = new TextView(context);
        amountText.setTextColor(0xff868082);
        amountText.setTextSize(13);
        amountText.setGravity(Gravity.CENTER_VERTICAL);
        amountText.setPadding(ViewUtils.dpToPx(13), 0, 0, 0);

        LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(40));

        layoutParams.leftMargin = marginSize;
        amountText.setLayoutParams(layoutParams);

        // money is joined as a double, so 10 is shown as 红包金额10.0元，等待对方领取.
        amountText.setText("红包金额"+money+"元，等待对方领取");
        addView(amountText);

        dividerView = new View(context);
        dividerView.setBackgroundColor(0xfff4f4f4);

        addView(dividerView);


        tipText = new TextView(context);
        tipText.setTextColor(0xff868082);
        tipText.setTextSize(13);
        tipText.setGravity(Gravity.CENTER);
        tipText.setText("未领取的红包，将于24小时后发起退款");
        addView(tipText);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Heights in dp: 48 title, 250 banner, 40 avatar row, 30 greeting, 40 amount line, 1
        // divider, 40 refund note; the height from the spec is used only for this view itself.
        ViewUtils.measureExactly(titleBar, w, ViewUtils.dpToPx(48));


        ViewUtils.measureExactly(banner, w, ViewUtils.dpToPx(250));

        ViewUtils.measureExactly(avatarRow, w, ViewUtils.dpToPx(40));

        ViewUtils.measureExactly(greetingText, w, ViewUtils.dpToPx(30));

        ViewUtils.measureExactly(amountText, w, ViewUtils.dpToPx(40));

        ViewUtils.measureExactly(dividerView, w - marginSize, ViewUtils.dpToPx(1));


        ViewUtils.measureExactly(tipText, w, ViewUtils.dpToPx(40));

        setMeasuredDimension(w, h);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        ViewUtils.layoutAt(titleBar, 0, 0);

        ViewUtils.layoutAt(banner, 0, titleBar.getBottom());

        // The avatar row sits at a fixed 70dp from the top rather than relative to the banner.
        // With the 48dp title that is 22dp into the banner, which spans 48 to 298dp.
        ViewUtils.layoutAt(avatarRow, (getMeasuredWidth() - avatarRow.getMeasuredWidth()) / 2,
                ViewUtils.dpToPx(70));

        ViewUtils.layoutAt(greetingText, (getMeasuredWidth() - greetingText.getMeasuredWidth()) / 2,
                avatarRow.getBottom() );

        // The amount line starts right under the banner at 298dp, and the divider follows at
        // 338dp, inset by marginSize on the left.
        ViewUtils.layoutAt(amountText, 0, banner.getBottom());

        ViewUtils.layoutAt(dividerView,marginSize,amountText.getBottom());


        // The note is anchored to the bottom: its top is the view height minus its own 40dp minus
        // 20dp. At 3 px per dp and a 1920 px view, that is 1920 − 120 − 60 = 1740 px, so it ends
        // 60 px above the bottom.
        ViewUtils.layoutAt(tipText,(getMeasuredWidth() - tipText.getMeasuredWidth()) / 2,
                getMeasuredHeight() - tipText.getMeasuredHeight() - ViewUtils.dpToPx(20));

    }

}
