/*
 * Renders a chat-list row that shows only the item's time as a small centered label. The
 * constructor adds the label, onMeasure and onLayout size and place it, and setModel fills it once
 * the base card has stored the model. getContent returns null, so the card has no content frame.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import unnamed.ViewUtils;

import android.view.View.MeasureSpec;
public class WaTimeCard extends WaChatBasicCard {

    private final TextView mTime;

    public WaTimeCard(Context context) {
        super(context, "time");


        mTime = new TextView(context);
        mTime.setClickable(false);
        mTime.setTextSize(12);
        // 0x33000000 is black at alpha 0x33, which gives a light gray over the list background.
        mTime.setTextColor(0x33000000);
        mTime.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTime);
    }

    @Override
    public FrameLayout getContent() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        mTime.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Takes the full offered width, and a height equal to the label's natural height plus 4dp
        // of spacing.
        setMeasuredDimension(width, mTime.getMeasuredHeight() + ViewUtils.dpToPx(4));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int left = ViewUtils.centerOffset(getMeasuredWidth(), mTime.getMeasuredWidth());

        ViewUtils.layoutAt(mTime, left, 0);
    }

    @Override
    public void setModel(ChatListItem model) {
        super.setModel(model);

        long time = mModel.getTime();

        // Formats in the device's default time zone and locale. format treats the long as epoch
        // milliseconds, so 0 in a UTC zone prints "01-01 00:00".
        DateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

        String content = sdf.format(time);

        mTime.setText(sdf.format(time));

    }

}
