/*
 * Builds the whole panel in code, in the constructor: a rank line, one tile for each GIFTS entry,
 * and a bottom row with the bean count and the send button. Tapping a tile stores it in
 * selectedGift and repaints every tile through refreshGifts. The send button reads selectedGift
 * and topic only at the moment of the tap. Callers fill the panel with setRankInfo, setChatBean
 * and setTopic. The constructor ends with reset, so a new panel shows no gift chosen and no rank
 * text.
 */
package cn.fenbedex.fensib.topic.rank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.ViewUtils;

/**
 * The gift panel for pushing a group up a topic's ranking: the group's place and score, the gifts
 * with their price in beans, my beans and "送出". Sending hands on the chosen gift (null when
 * none is chosen) with the topic id shown.
 */
public class WaGiveGiftView extends LinearLayout {

    /** Told when "送出" is tapped. */
    public interface OnClickSendButtonListener {
        /**
         * gift is null when no tile has been chosen, and topicId is 0 when no topic is set.
         */
        void onClickSend(RankGroupInfo gift, int topicId);
    }

    /** Gift name and its price in beans. */
    private static final Object[][] GIFTS = {
            {"鲜花", 1},
            {"爱心", 5},
            {"火箭", 50},
    };

    private final TextView rankView;
    private final TextView beanView;
    /**
     * giftViews and gifts are filled together in the same loop, so index i in one always matches
     * index i in the other. refreshGifts depends on this pairing.
     */
    private final ArrayList<TextView> giftViews = new ArrayList<>();
    private final ArrayList<RankGroupInfo> gifts = new ArrayList<>();
    /**
     * Only entries of gifts, or null, are ever stored here. That lets refreshGifts find the chosen
     * tile by reference.
     */
    private RankGroupInfo selectedGift;
    private RankTopic topic;
    private OnClickSendButtonListener sendListener;

    public WaGiveGiftView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = ViewUtils.dpToPx(16);
        setPadding(pad, ViewUtils.dpToPx(12), pad, ViewUtils.dpToPx(12));

        rankView = new TextView(context);
        rankView.setTextSize(14);
        rankView.setTextColor(0xFF333333);
        addView(rankView);

        LinearLayout giftRow = new LinearLayout(context);
        giftRow.setOrientation(HORIZONTAL);
        giftRow.setPadding(0, ViewUtils.dpToPx(12), 0, ViewUtils.dpToPx(12));
        for (int i = 0; i < GIFTS.length; i++) {
            // Each gift is held in a RankGroupInfo: its name in groupName, its price in fansCount
            // and its index in rankIndex. For example, the third entry gives rankIndex 2,
            // groupName "火箭" and fansCount 50.
            final RankGroupInfo gift = new RankGroupInfo();
            gift.rankIndex = i;
            gift.groupName = (String) GIFTS[i][0];
            gift.fansCount = (Integer) GIFTS[i][1];
            gifts.add(gift);

            TextView giftView = new TextView(context);
            // The tile label is the name above the price, for example "爱心\n5聊豆".
            giftView.setText(gift.groupName + "\n" + gift.fansCount + "聊豆");
            giftView.setGravity(Gravity.CENTER);
            giftView.setTextSize(13);
            giftView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGift = gift;
                    refreshGifts();
                }
            });
            // A width of 0 with weight 1 makes the tiles share the row equally.
            LayoutParams lp = new LayoutParams(0, ViewUtils.dpToPx(64), 1);
            // Only the gaps between tiles get a margin, so the last tile ends flush with the row.
            lp.rightMargin = i < GIFTS.length - 1 ? ViewUtils.dpToPx(10) : 0;
            giftRow.addView(giftView, lp);
            giftViews.add(giftView);
        }
        addView(giftRow);

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        beanView = new TextView(context);
        beanView.setTextSize(13);
        beanView.setTextColor(0xFF808080);
        bottom.addView(beanView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView sendButton = new TextView(context);
        sendButton.setText("送出");
        sendButton.setTextSize(15);
        sendButton.setTextColor(Color.WHITE);
        sendButton.setGravity(Gravity.CENTER);
        GradientDrawable sendBg = new GradientDrawable();
        sendBg.setColor(0xFFFF6627);
        sendBg.setCornerRadius(ViewUtils.dpToPx(18));
        sendButton.setBackground(sendBg);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    // The listener sees whatever selection and topic hold at tap time. A missing
                    // topic is sent as 0.
                    sendListener.onClickSend(selectedGift, topic == null ? 0 : topic.topicId);
                }
            }
        });
        bottom.addView(sendButton, new LayoutParams(ViewUtils.dpToPx(96), ViewUtils.dpToPx(36)));
        addView(bottom);

        setChatBean(0);
        // reset ends in refreshGifts, which gives the tiles their first backgrounds. Before that
        // call, no tile has a background.
        reset();
    }

    public void setOnClickSendButtonListener(OnClickSendButtonListener listener) {
        this.sendListener = listener;
    }

    public void setChatBean(int beans) {
        beanView.setText("我的聊豆：" + beans);
    }

    public void setRankInfo(int rank, String scoreText) {
        rankView.setText("当前排名：第" + rank + "名    " + scoreText);
    }

    public void setTopic(RankTopic topic) {
        this.topic = topic;
    }

    /**
     * Unlike reset, this keeps the topic and the rank text.
     */
    public void resetSelection() {
        selectedGift = null;
        refreshGifts();
    }

    /**
     * Clears the chosen gift, the topic and the rank line.
     */
    public void reset() {
        topic = null;
        rankView.setText("");
        resetSelection();
    }

    private void refreshGifts() {
        for (int i = 0; i < giftViews.size(); i++) {
            // Reference comparison, so a null selection leaves every tile unselected.
            boolean selected = gifts.get(i) == selectedGift;
            TextView view = giftViews.get(i);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(ViewUtils.dpToPx(8));
            bg.setColor(selected ? 0xFFFFF0E8 : 0xFFF7F8FA);
            // The unselected stroke uses the same colour as the fill, so a border shows only on
            // the chosen tile.
            bg.setStroke(ViewUtils.dpToPx(1), selected ? 0xFFFF6627 : 0xFFF7F8FA);
            view.setBackground(bg);
            view.setTextColor(selected ? 0xFFFF6627 : 0xFF333333);
        }
    }
}
