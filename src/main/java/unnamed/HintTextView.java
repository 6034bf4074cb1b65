/*
 * A 100dp-tall panel with a hint background that shows one centred message. The text is set in the
 * constructor and can be replaced through setContenxtText.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

public class HintTextView extends FrameLayout {
    private TextView messageView;
    /**
     * Height in pixels (100dp). onMeasure uses it instead of the parent's height spec.
     */
    private int height;

    public HintTextView(@NonNull Context context, String text) {
        super(context);
        setBackgroundResource(R.drawable.hint_bg);
        height = ViewUtils.dpToPx(100);
        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setText(text);
        messageView.setTextColor(0xff333333);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
    }

    public void setContenxtText(String text) {
        messageView.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // AT_MOST width lets a short message keep its natural width so centerOn can centre it. A
        // long message wraps at the full width.
        messageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.centerOn(messageView, this);
    }
}
