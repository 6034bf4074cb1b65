/*
 * Single-line text view that scrolls overflowing text as a marquee. Because it always reports
 * itself as focused, the marquee runs without real focus.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private boolean alwaysFocused = true;

    public MarqueeTextView(Context context) {
        super(context);

        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
    }

    @Override
    public boolean isFocused() {
        return alwaysFocused;
    }
}
