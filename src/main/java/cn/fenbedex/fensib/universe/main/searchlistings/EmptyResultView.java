/*
 * Placeholder shown when a user search returns nothing: one grey message line centred in a
 * full-width block of fixed 178 dp height, placed by both search screens directly under their
 * search bar.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class EmptyResultView extends FrameLayout {
    private int emptyHeight;
    private TextView messageView;

    public EmptyResultView(@NonNull Context context) {
        super(context);
        emptyHeight = ViewUtils.dpToPx(178);
        messageView = new TextView(context);
        messageView.setTextColor(0xFF999999);
        messageView.setTextSize(14);
        messageView.setText("未搜到相关用户");
        addView(messageView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores both the message size and the parent's height spec; the message is
        // measured unconstrained only so that centring in onLayout has a size to work with.
        messageView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(width, emptyHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.centerOn(messageView, this);
    }
}
