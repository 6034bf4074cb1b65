/*
 * Chip view for one RankTopic showing "#" followed by its display text, or its raw text when
 * display is empty. The "×" child exists only when the chip is built as removable. Its tap goes to
 * the listener set later with setOnRemoveTopicClickListener.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.topic.rank.RankTopic;
import unnamed.ViewUtils;

/**
 * A topic tag: "#topic" in a rounded chip. In edit mode the chip ends in a "×" that removes the
 * topic through the remove listener.
 */
public class TopicChipView extends LinearLayout {

    /** Told when the user removes a topic from an edited tag list. */
    public interface OnTopicRemoveListener {
        /**
         * Each default hands the call to the other, so a listener implements either name and a
         * call to either one reaches it.
         */
        default void onTopicRemove(RankTopic topic) {
            onRemove(topic);
        }

        default void onRemove(RankTopic topic) {
            onTopicRemove(topic);
        }
    }

    private final RankTopic topic;
    private OnTopicRemoveListener removeListener;

    public TopicChipView(Context context, RankTopic topic, boolean removable) {
        super(context);
        this.topic = topic;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padX = ViewUtils.dpToPx(10);
        // The right padding shrinks to 6 dp when the "×" follows, since that child adds its own
        // padding.
        setPadding(padX, 0, removable ? ViewUtils.dpToPx(6) : padX, 0);
        setMinimumHeight(ViewUtils.dpToPx(28));

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFF1F3F5);
        // Half the 28 dp minimum height, so a chip of that height has fully rounded ends.
        bg.setCornerRadius(ViewUtils.dpToPx(14));
        setBackground(bg);

        TextView label = new TextView(context);
        label.setTextSize(13);
        label.setTextColor(0xFF424242);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        // display wins when non-empty; if the fallback text is null too, the label is just "#".
        String text = TextUtils.isEmpty(topic.display) ? topic.text : topic.display;
        label.setText("#" + (text == null ? "" : text));
        addView(label);

        if (removable) {
            TextView remove = new TextView(context);
            remove.setText("×");
            remove.setTextSize(15);
            remove.setTextColor(0xFF808080);
            remove.setPadding(ViewUtils.dpToPx(6), 0, ViewUtils.dpToPx(4), 0);
            remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before any listener is set does nothing.
                    if (removeListener != null) {
                        // Passes the topic fixed at construction, so the listener knows which chip
                        // was tapped.
                        removeListener.onRemove(TopicChipView.this.topic);
                    }
                }
            });
            addView(remove);
        }
    }

    public void setOnRemoveTopicClickListener(OnTopicRemoveListener listener) {
        this.removeListener = listener;
    }
}
