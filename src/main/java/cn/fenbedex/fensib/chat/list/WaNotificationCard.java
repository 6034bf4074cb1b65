/*
 * Draws a grey notice centred across the list width, using its own measure and layout in place of
 * a content area. noticeOf supplies the text and is the hook subclasses override. onModelChanged
 * sets that text without calling super.onModelChanged.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * A notice of the talk itself (someone joined, a rule changed), centred in grey.
 */
public class WaNotificationCard extends WaChatBasicCard {

    protected final TextView noticeView;

    public WaNotificationCard(Context context) {
        this(context, "notification");
    }

    protected WaNotificationCard(Context context, String type) {
        super(context, type);
        noticeView = new TextView(context);
        noticeView.setTextSize(12);
        noticeView.setTextColor(0xff999999);
        noticeView.setGravity(Gravity.CENTER);
        addView(noticeView);
        setUserInfoVisible(false);
    }

    @Override
    public ViewGroup getContent() {
        return null;
    }

    protected String noticeOf(ChatListItem model) {
        return CardText.field(model, "text", "content", "title");
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        noticeView.setText(noticeOf(model));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The text may use the width less two mPaddingX on each side. For example, 1080 wide with
        // mPaddingX 30 leaves at most 960, and the card is the text's height plus mPaddingY above
        // and below.
        noticeView.measure(MeasureSpec.makeMeasureSpec(width - mPaddingX * 4, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(width, noticeView.getMeasuredHeight() + mPaddingY * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres horizontally: a 400-pixel notice in a 1080 card starts at (1080 - 400) / 2 =
        // 340.
        ViewUtils.layoutAt(noticeView, (getMeasuredWidth() - noticeView.getMeasuredWidth()) / 2, mPaddingY);
    }
}
