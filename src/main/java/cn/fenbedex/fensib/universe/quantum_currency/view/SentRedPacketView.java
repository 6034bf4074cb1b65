/*
 * Shows a packet the current user has just sent, before anyone has claimed it. Everything is set
 * once in the constructor: avatar and name come from AppConfig, and the message and count come
 * from the constructor arguments. The title bar's right-hand text opens the record list. onMeasure
 * gives each child the full width (the divider is one margin narrower) and a fixed dp height.
 * onLayout positions the children from the title bar downwards and keeps the refund notice near
 * the bottom of whatever height the view is given.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.red_package.view.ArcView;
import cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView;

import unnamed.ImageLoader;
import unnamed.CenteredTitleBar;

import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.layoutAt;
import static unnamed.ViewUtils.measureExactly;

/*
 *发出的单个红包
 */
public class SentRedPacketView extends FrameLayout{

    private CenteredTitleBar titleBar;
    private ArcView bgView;
    private LinearLayout avatarRow;
    private ImageView avatar;
    private TextView nameText;
    /**
     * Avatar side length in pixels, 24dp.
     */
    private int avatarSize;
    /**
     * Horizontal inset of 10dp, used for the count line's left margin and for the divider's start
     * and width, so the divider ends flush with the right edge.
     */
    private int margin;
    private TextView messageText;
    private TextView countText;
    private View divider;
    private TextView refundText;


    public SentRedPacketView(@NonNull Context context, String content, int total) {
        super(context);

        setBackgroundColor(Color.WHITE);

        avatarSize = dpToPx(24);
        margin = dpToPx(10);

        titleBar = new CenteredTitleBar(context);
        titleBar.setTitle("");
        titleBar.setArrowColor(true);
        titleBar.setRightText(getResources().getString(R.string.red_pack) + "记录");
        titleBar.setRightTextColor(Color.WHITE);
        titleBar.setBackgroundColor(0xff9452f3);
        addView(titleBar);

        // Calls handleBack before showing the imported record list, built with the fixed argument
        // 2.
        titleBar.getRightTvView().setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUiManager.getInstance().handleBack();
                        RedPacketRecordView recordView = new RedPacketRecordView(getContext(), 2);
                        AppUiManager.getInstance().showView(recordView);
                    }
                });

        bgView = new ArcView(context);
        bgView.setBgColor(0xff9452f3);
        addView(bgView);

        avatarRow = new LinearLayout(context);
        avatarRow.setGravity(Gravity.CENTER);
        avatarRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(avatarRow);

        avatar = new ImageView(context);
        ImageLoader.with(context).load(AppConfig.getUserAvatar()).into(avatar);
        avatar.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
        // CENTER_CROP fills the 24dp square whatever the image's aspect ratio.
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarRow.addView(avatar);

        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(18f);
        nameText.setPadding(dpToPx(10), 0, 0, 0);
        // Name and avatar come from AppConfig, not from the constructor, so this view always shows
        // the current user as the sender.
        nameText.setText(AppConfig.getUserName() + "的" + getResources().getString(R.string.red_pack) + "红包");
        avatarRow.addView(nameText);

        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(Color.WHITE);
        messageText.setTextSize(13f);
        messageText.setText(content);
        addView(messageText);


        countText = new TextView(context);
        countText.setTextColor(0xff868082);
        countText.setTextSize(13f);
        countText.setGravity(Gravity.CENTER_VERTICAL);
        countText.setPadding(dpToPx(13), 0, 0, 0);
        // These params ask for full width and 40dp with a 10dp left margin. onMeasure measures the
        // line at 40dp again, so its height matches either way.
        LayoutParams layoutParamsCountText = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(40));
        layoutParamsCountText.leftMargin = margin;
        countText.setLayoutParams(layoutParamsCountText);
        // total appears only as a number in this line; nothing else uses it.
        countText.setText(getResources().getString(R.string.red_pack) + "红包" + total + "个，等待对方领取");
        addView(countText);

        divider = new View(context);
        divider.setBackgroundColor(0xfff4f4f4);
        addView(divider);

        refundText = new TextView(context);
        refundText.setTextColor(0xff868082);
        refundText.setTextSize(13f);
        refundText.setGravity(Gravity.CENTER);
        refundText.setText("未领取的" + getResources().getString(R.string.red_pack) + "红包，将于24小时后发起退款");
        addView(refundText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec size becomes the view's height, and the refund notice is placed relative
        // to it.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureExactly(titleBar, width, dpToPx(48));
        measureExactly(bgView, width, dpToPx(250));
        measureExactly(avatarRow, width, dpToPx(40));
        measureExactly(messageText, width, dpToPx(30));
        measureExactly(countText, width, dpToPx(40));
        measureExactly(divider, width - margin, dpToPx(1));
        measureExactly(refundText, width, dpToPx(40));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutAt(titleBar, 0, 0);
        layoutAt(bgView, 0, titleBar.getBottom());
        layoutAt(avatarRow, (getMeasuredWidth() - avatarRow.getMeasuredWidth()) / 2, bgView.getTop() + dpToPx(40));
        layoutAt(messageText, (getMeasuredWidth() - messageText.getMeasuredWidth()) / 2, avatarRow.getBottom());
        layoutAt(countText, 0, bgView.getBottom());
        layoutAt(divider, margin, countText.getBottom());
        // The notice's bottom edge sits 20dp above the view's bottom; for example, in a 640dp-tall
        // view it spans 580–620. It is measured at full width, so the x offset is 0 and CENTER
        // gravity centres the text.
        layoutAt(refundText, (getMeasuredWidth() - refundText.getMeasuredWidth())/ 2,
                getMeasuredHeight() - refundText.getMeasuredHeight() - dpToPx(20));
    }
}
