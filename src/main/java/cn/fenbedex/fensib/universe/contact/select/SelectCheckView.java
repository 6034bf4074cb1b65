/*
 * An ImageView acting as a check box: a click calls toggle, which flips the state only while
 * enabled, and applyState picks one of three images and reports the new state to the
 * VisibilityListener.
 */
package cn.fenbedex.fensib.universe.contact.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.fensib.R;

import unnamed.ViewClickListener;

public class SelectCheckView extends ImageView {

    private boolean enabled = true;
    private boolean selected = false;
    private VisibilityListener listener;

    public SelectCheckView(@NonNull Context context) {
        super(context);

        setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                toggle();
            }
        });

        setDidSelect(false);
    }

    public void toggle() {
        if (!enabled) {
            return;
        }

        setDidSelect(!selected);
    }

    public void setOnSelectChangedListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public void setIsEnabledSelect(boolean state) {
        this.enabled = state;
    }

    public void setDidSelect(boolean state) {
        applyState(state, false);
    }

    /**
     * Selected and enabled shows the accent check, selected but disabled the faded check,
     * unselected the empty box. The listener hears only when enabled and not silent, so a disabled
     * view can be set from code without callbacks.
     */
    public void applyState(boolean state, boolean silent) {
        selected = state;
        if (selected) {
            if (enabled) {
                setImageResource(R.drawable.check_accent);
            } else {
                setImageResource(R.drawable.check_alpha);
            }
        } else {
            setImageResource(R.drawable.check_empty);
        }

        if (!enabled) {
            return;
        }
        if (silent) {
            return;
        }
        if (listener != null) {
            listener.onVisibilityChanged(selected);
        }
    }
}
