package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * A tappable label with an icon beside its text (a compound drawable); it dims while pressed.
 */
public class IconTextButton extends TextView {

    public IconTextButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(ViewUtils.dpToPx(4));
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? 0.6f : 1f);
    }
}
