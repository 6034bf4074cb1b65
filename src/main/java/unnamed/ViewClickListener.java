package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops repeated taps. Each listener keeps its own window, so two buttons
 * tapped in quick succession both react; built with shared = true it uses ClickGuard's app-wide
 * window instead, so a tap anywhere else in the window also blocks it.
 *
 * Subclasses handle the tap in onViewClick (some name it onClicked, onSingleClick, onSafeClick,
 * handleClick or onClickView: each name hands on to the next until the overridden one is reached).
 */
public abstract class ViewClickListener implements View.OnClickListener {

    private final boolean shared;
    private long lastClickTime;

    public ViewClickListener() {
        this(false);
    }

    public ViewClickListener(boolean shared) {
        this.shared = shared;
    }

    @Override
    public void onClick(View v) {
        if (isRepeated()) {
            return;
        }
        onViewClick(v);
    }

    private boolean isRepeated() {
        if (shared) {
            return ClickGuard.isFastClick();
        }
        long now = SystemClock.uptimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < ClickGuard.CLICK_WINDOW_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public void onViewClick(View v) {
        onClicked(v);
    }

    public void onClicked(View v) {
        onSingleClick(v);
    }

    public void onSingleClick(View v) {
        onSafeClick(v);
    }

    public void onSafeClick(View v) {
        handleClick(v);
    }

    public void handleClick(View v) {
        onClickView(v);
    }

    public void onClickView(View v) {
    }
}
