/*
 * Shows a text message in a bubble whose colours follow isGravityRight: white on blue for the
 * right side, dark on light grey for the left. setLeftBg lets a caller replace only the left-side
 * background, and the change takes effect at the next onModelChanged.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * A text message bubble: grey on the left for received text, blue on the right for sent text.
 */
public class WaTextCard extends WaChatBasicCard {

    private final FrameLayout bubble;
    private final TextView textView;
    /**
     * Null by default, which selects the built-in grey drawable.
     */
    private Drawable leftBg;

    public WaTextCard(Context context) {
        super(context, "text");
        bubble = new FrameLayout(context);
        textView = new TextView(context);
        textView.setTextSize(15);
        textView.setPadding(mPaddingX, mPaddingY, mPaddingX, mPaddingY);
        bubble.addView(textView);
    }

    /** The background of received bubbles. */
    public void setLeftBg(Drawable background) {
        leftBg = background;
    }

    @Override
    public ViewGroup getContent() {
        return bubble;
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        super.onModelChanged(model);
        textView.setText(CardText.field(model, "text", "content"));
        boolean right = isGravityRight();
        textView.setTextColor(right ? 0xffffffff : 0xff212121);
        // Right-side bubbles ignore leftBg. Without leftBg, either side gets a fresh drawable with
        // 6dp corners on every bind.
        if (!right && leftBg != null) {
            bubble.setBackground(leftBg);
        } else {
            GradientDrawable background = new GradientDrawable();
            background.setColor(right ? 0xff117bfd : 0xfff4f4f4);
            background.setCornerRadius(ViewUtils.dpToPx(6));
            bubble.setBackground(background);
        }
    }
}
