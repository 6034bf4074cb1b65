package cn.fenbedex.fensib.chat.bar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * The box in the middle of a talk while a voice message is recorded: it tells the user to slide
 * up to cancel, or to let go to cancel once the finger is up there.
 */
public class VoiceOverlayView extends FrameLayout {

    private final TextView hintView;

    public VoiceOverlayView(Context context) {
        super(context);
        hintView = new TextView(context);
        hintView.setTextSize(14);
        hintView.setTextColor(0xffffffff);
        hintView.setGravity(Gravity.CENTER);
        int padding = ViewUtils.dpToPx(20);
        hintView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xaa000000);
        background.setCornerRadius(ViewUtils.dpToPx(8));
        hintView.setBackground(background);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setCancelling(false);
    }

    /** Whether letting go now cancels the recording. */
    public void setCancelling(boolean cancelling) {
        hintView.setText(cancelling ? "松开手指，取消发送" : "手指上滑，取消发送");
        hintView.setTextColor(cancelling ? 0xffff5a5a : 0xffffffff);
    }
}
