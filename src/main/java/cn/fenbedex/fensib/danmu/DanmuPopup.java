package cn.fenbedex.fensib.danmu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.fensib.AppUiManager;

import unnamed.ViewUtils;

/**
 * The "众星捧月" cheer: a bubble that rises from a point on the screen and fades away.
 */
public class DanmuPopup extends DanmuBaseView {

    public DanmuPopup(Context context) {
        super(context, false);
        setText("众星捧月");
        setForegroundStyle(1);
    }

    /** A popup for this card, or null when there is no card or no main layout to show it in. */
    public static DanmuPopup attach(Context context, View card) {
        if (card == null || AppUiManager.getInstance().container == null) {
            return null;
        }
        return new DanmuPopup(context);
    }

    /** Shows the bubble centred on x at height y of the main layout, then lets it rise and fade. */
    public void show(int x, int y) {
        final ViewGroup host = AppUiManager.getInstance().container;
        if (host == null) {
            return;
        }
        host.addView(this);
        measure(0, 0);
        setTranslationX(x - getMeasuredWidth() / 2f);
        setTranslationY(y);
        animate().translationYBy(-ViewUtils.dpToPx(96)).alpha(0f).setDuration(1200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        host.removeView(DanmuPopup.this);
                    }
                }).start();
    }
}
