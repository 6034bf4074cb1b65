package cn.fenbedex.corelib.core.ui;

import android.content.Context;

/** A {@link PopupView} with its listener under the name the web views use. */
public class BasePopupView extends PopupView {
    public interface OnPopMenuClickListener extends PopupView.PopMenuClickListener {
    }

    public BasePopupView(Context context) {
        super(context);
    }
}
