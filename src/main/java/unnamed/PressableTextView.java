/*
 * Draws one line of text 16dp from the left in a row fixed at 50dp high, with a rounded
 * translucent highlight behind it only while the view is pressed. The constructor sets colors and
 * the inset, and refreshTheme sets the same values again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.fenbedex.corelib.core.ui.BaseTextView;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.PaintUtils;

import android.view.View.MeasureSpec;
public class PressableTextView extends BaseTextView {
    protected Paint fillPaint;
    protected RectF backgroundRect = new RectF();
    protected Paint textPaint;
    private int textX;

    public PressableTextView(Context context) {
        super(context);
        leftPadding = 0;
        topPadding = 0;
        rightPadding = 0;
        bottomPadding = 0;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(UiUtils.dpToPx(getContext(), 15));
        fillPaint.setColor(Color.parseColor("#66757575"));
        textPaint.setColor(Color.parseColor("#ffffffff"));
        textX = UiUtils.dpToPx(getContext(), 16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int textWidth = getTextWidth();
        // The width is the larger of the text width and the available width. Example: text 120
        // with spec 360 gives 360. Text 500 gives 500, wider than the spec.
        if (textWidth <= width) {
            textWidth = width;
        }
        setMeasuredDimension(textWidth, UiUtils.dpToPx(getContext(), 50));
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        fillPaint.setColor(Color.parseColor("#66757575"));
        textPaint.setColor(Color.parseColor("#ffffffff"));
        textX = UiUtils.dpToPx(getContext(), 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed()) {
            backgroundRect.set(0.0f, 0.0f, (float) getMeasuredWidth(), (float) getMeasuredHeight());
            // The highlight sits inset 4dp on every side with 2dp corners. Example: at density 3
            // on a 360x150 view, the rect spans 12..348 by 12..138.
            backgroundRect.inset((float) dpToPx(4), (float) dpToPx(4));
            canvas.drawRoundRect(backgroundRect, (float) dpToPx(2), (float) dpToPx(2), fillPaint);
        }
        // PaintUtils derives the baseline from the measured height, so the text's vertical
        // placement follows the 50dp row.
        canvas.drawText(text, textX, PaintUtils.getTextBaseline(getMeasuredHeight(), textPaint), textPaint);
    }

    /**
     * Rounds density times dp. Example: density 2.75 and 4dp give 11.
     */
    protected int dpToPx(int dp) {
        return Math.round(getResources().getDisplayMetrics().density * ((float) dp));
    }
}
