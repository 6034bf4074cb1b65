/*
 * Keeps the typed digits in a StringBuilder capped at length and redraws after each change.
 * onNumber, onDelete and clear report the new text through onChanged. Only the digit that fills
 * the last box also triggers onComplete, right after onChanged. The size follows the box count:
 * width comes from the parent or is 48dp per box, and height is one box wide but at most 56dp.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The boxes of a numeric password: it takes the digits a NumberKeyboard sends (onNumber,
 * onDelete) and draws one box per digit, a dot in each filled box (show type 2) or the digit
 * itself (show type 1). The callback hears every change and, once all boxes are filled, the whole
 * password.
 */
public class PasswordListener extends View {

    public static final int SHOW_DIGITS = 1;
    public static final int SHOW_DOTS = 2;

    public interface Callback {
        void onChanged(String input);

        void onComplete(String input);
    }

    private final StringBuilder input = new StringBuilder();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int length = 6;
    private int showType = SHOW_DOTS;
    private Callback listener;

    public PasswordListener(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(0xffd0d0d0);
        fillPaint.setColor(0xff333333);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setTextSize(20 * density);
        setClickable(true);
    }

    public void setLength(int length) {
        this.length = length;
        // The measured height depends on the box count, so a new layout is needed, not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setShowType(int type) {
        this.showType = type;
        // Only the drawing changes; the size stays the same.
        invalidate();
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public String getInput() {
        return input.toString();
    }

    public void onNumber(String digit) {
        // A null digit, or any digit once every box is filled, is dropped. The input therefore
        // never grows past length, and onComplete fires only on the digit that fills it.
        if (digit == null || input.length() >= length) {
            return;
        }
        input.append(digit);
        invalidate();
        if (listener != null) {
            listener.onChanged(input.toString());
            // With length 6, the sixth digit gives onChanged and then onComplete with the same six
            // characters. Without a listener the digits are still kept.
            if (input.length() == length) {
                listener.onComplete(input.toString());
            }
        }
    }

    public void onDelete() {
        if (input.length() == 0) {
            return;
        }
        input.deleteCharAt(input.length() - 1);
        invalidate();
        if (listener != null) {
            listener.onChanged(input.toString());
        }
    }

    public void clear() {
        input.setLength(0);
        invalidate();
        if (listener != null) {
            listener.onChanged("");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(length * 48 * getResources().getDisplayMetrics().density);
        }
        // E.g. width 1080 px at density 3 with 6 boxes gives a cell of 180. The 56dp cap is 168
        // px, so the height is 168. A length of 0 gives height 0.
        int cell = length > 0 ? width / length : 0;
        setMeasuredDimension(width, Math.min(cell, Math.round(56 * getResources().getDisplayMetrics().density)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (length <= 0) {
            return;
        }
        float cell = (float) getWidth() / length;
        float height = getHeight();
        // Each box is inset by half the stroke width on every side, so the outline stays inside
        // its cell and the view.
        float inset = boxPaint.getStrokeWidth() / 2;
        for (int i = 0; i < length; i++) {
            box.set(i * cell + inset, inset, (i + 1) * cell - inset, height - inset);
            canvas.drawRect(box, boxPaint);
            if (i < input.length()) {
                if (showType == SHOW_DIGITS) {
                    // Shifting by the average of ascent and descent centres the digit vertically
                    // in the box.
                    float baseline = height / 2 - (fillPaint.descent() + fillPaint.ascent()) / 2;
                    canvas.drawText(String.valueOf(input.charAt(i)), box.centerX(), baseline, fillPaint);
                } else {
                    // The dot radius is an eighth of the box's shorter side; 180 by 168 px gives
                    // 21 px.
                    canvas.drawCircle(box.centerX(), box.centerY(), Math.min(cell, height) / 8, fillPaint);
                }
            }
        }
    }
}
