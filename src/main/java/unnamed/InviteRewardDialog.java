/*
 * Draws a fixed-size reward confirmation panel in code. A white rounded card holds an HTML-styled
 * message, with a badge and three decoration images around its top edge and a button row with a
 * confirm label near its bottom. The constructor creates each child and attaches it to this group.
 * onMeasure gives every child an exact dp size and fixes the panel at 268 by 560 dp. onLayout
 * centres the card first and places every other child relative to the card's top or bottom, so the
 * card must be laid out before the rest; tapping the confirm label closes the overlay through
 * AppUiManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;

import cn.fenbedex.fensib.AppUiManager;

import cn.fenbedex.fensib.R;
/**
 * 邀请有奖成功自定义Dialog
 */
public class InviteRewardDialog extends FluentViewGroup {


    FluentImageView badgeIcon;
    FluentView cardBackground;
    FluentImageView leftButton;
    FluentImageView rightButton;
    FluentImageView iconView;
    FluentTextView messageText;

    FluentImageView buttonRow;
    FluentTextView confirmButton;


    public InviteRewardDialog(Context context) {
        super(context);

        // The markup splices the localized reward-unit name and app name into several paragraphs
        // with inline size and colour styles; Html.fromHtml below parses it into the spanned label
        // text.
        String msg = "<p style='text-align: center;'><span style='font-size: 14px; color: rgb(63, 63, 63);'>填写邀请码成功</span></p><p class='p1' style='text-align: center;'><font style='font-size: 20px; color: rgb(255, 192, 0);'>获得1000"+
                getResources().getString(R.string.huitex_name)+"奖励</font></p><p class='p1' style='margin: 0'><span style='font-size: 16px; color: rgb(255, 192, 0);'>┃</span><strong>"+
                getResources().getString(R.string.huitex_name)+"是什么？</strong></p><p class='p1'><span style='font-size: 14px; color: rgb(127, 127, 127);'>"+
                getResources().getString(R.string.huitex_name)+"是"+getContext().getString(R.string.app_name)+"用户的贡献度证明</span>"+
                "<span style='color: rgb(127, 127, 127); font-size: 14px;'>用来记录你对"+getContext().getString(R.string.app_name)+"作出的实际贡献，量化为价值</span></p>"+
                "<p><span style='color: rgb(255, 192, 0);'>┃</span><strong>怎么赚？</strong></p><p class='p1'><span style='font-size: 14px; color: rgb(127, 127, 127);'>"+
                "完成的赚"+getResources().getString(R.string.huitex_name)+"任务越多，获得的</span><span style='color: rgb(127, 127, 127); font-size: 14px;'>聊"+
                getResources().getString(R.string.huitex_name)+"就越多</span></p>";



        badgeIcon = new FluentImageView(getContext())
                .setImage(R.drawable.ic_invite_reward_badge)
                .attachTo(this);

        cardBackground = new FluentView(getContext())
                .backgroundColor(Color.WHITE)
                .cornerRadius(24)
                .attachTo(this);

        leftButton = new FluentImageView(getContext())
                .setImage(R.drawable.ic_invite_reward_decoration)
                .attachTo(this);

        rightButton = new FluentImageView(getContext())
                .setImage(R.drawable.ic_invite_reward_decoration)
                .attachTo(this);


        iconView = new FluentImageView(getContext())
                .setImage(R.drawable.ic_invite_reward_decoration)
                .attachTo(this);

        messageText = new FluentTextView(getContext())
                .setLabelSequence(Html.fromHtml(msg))
                .attachTo(this);

        buttonRow = new FluentImageView(getContext())
                .setImage(R.drawable.bg_invite_reward_button_row)
                .attachTo(this);

        confirmButton = new FluentTextView(getContext())
                .setLabel("确定")
                .fontSize(16)
                .textColor(Color.WHITE)
                .cornerRadiusOf(4)
                .centerGravity()
                .setOnTap(new Runnable() {
                    @Override
                    public void run() {
                        AppUiManager.getInstance().closeOverlay();
                    }
                })
                .attachTo(this);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Every size comes from dpToPxRounded constants, and the incoming measure specs are not
        // read, so the panel is always 268 by 560 dp.
        int surfaceWidth = ViewUtils.dpToPxRounded(268);
        int modalHeight = ViewUtils.dpToPxRounded(560);

        badgeIcon.measureExactly(ViewUtils.dpToPxRounded(207), ViewUtils.dpToPxRounded(109));
        cardBackground.measureExactly(surfaceWidth, ViewUtils.dpToPxRounded(368));
        // The message box is 32 dp narrower than the card, so when centred it leaves 16 dp on each
        // side: 268 - 32 = 236 dp wide, 242 dp tall.
        messageText.measureExactly(surfaceWidth - ViewUtils.dpToPxRounded(32),ViewUtils.dpToPxRounded(242));
        // The three decoration images are grouped and measured to the same 62 dp square.
        leftButton.group(rightButton).group(iconView).measureSquare(ViewUtils.dpToPxRounded(62));

        // The button-row image and the confirm label share one 204 by 42 dp box, and are laid out
        // as a group below, so the label sits exactly over its background.
        buttonRow.group(confirmButton).measureExactly(ViewUtils.dpToPxRounded(204), ViewUtils.dpToPxRounded(42));

        applyDimensions(surfaceWidth, modalHeight);
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Placed first because every position computed below reads the card's top or bottom.
        cardBackground.center();

        messageText.layoutAt((getMeasuredWidth() - messageText.getMeasuredWidth())/2, cardBackground.getTop()+ViewUtils.dpToPxRounded(50));

        // The badge's bottom edge lands 4 dp below the card's top, so it overlaps the card
        // slightly.
        badgeIcon.layoutAt((getMeasuredWidth() - badgeIcon.getMeasuredWidth())/2, cardBackground.getTop() - badgeIcon.getMeasuredHeight() + ViewUtils.dpToPxRounded(4));

        // leftButton's right edge is 10 dp right of centre and rightButton's left edge 10 dp left
        // of centre, so the two 62 dp images overlap by 20 dp across the middle; both sit 16 dp
        // above the card's top.
        leftButton.layoutAt(getMeasuredWidth()/2+ViewUtils.dpToPxRounded(10)-leftButton.getMeasuredWidth(), cardBackground.getTop()-ViewUtils.dpToPxRounded(16));
        rightButton.layoutAt(getMeasuredWidth()/2-ViewUtils.dpToPxRounded(10), leftButton.getTop());

        // A third copy of the same image is centred and raised 32 dp above the card, higher than
        // the pair.
        iconView.layoutAt((getMeasuredWidth() - iconView.getMeasuredWidth())/2, cardBackground.getTop()-ViewUtils.dpToPxRounded(32));

        // The row ends 12 dp above the card's bottom; with a 368 dp card its top is 368 - 42 - 12
        // = 314 dp below the card's top.
        buttonRow.group(confirmButton).layoutAt((getMeasuredWidth() - buttonRow.getMeasuredWidth())/2, cardBackground.getBottom() - buttonRow.getMeasuredHeight() - ViewUtils.dpToPxRounded(12));
    }
}
