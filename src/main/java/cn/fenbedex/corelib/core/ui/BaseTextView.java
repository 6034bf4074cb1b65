package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

/**
 * A light one-line text view drawn with a Paint: the text sits inside leftPadding/topPadding/
 * rightPadding/bottomPadding and is centred vertically. Subclasses may draw it themselves.
 */
public class BaseTextView extends View {
    protected String text = "";
    protected TextPaint paint;
    protected int leftPadding;
    protected int topPadding;
    protected int rightPadding;
    protected int bottomPadding;

    public BaseTextView(Context context) {
        super(context);
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        leftPadding = UiUtils.dpToPx(context, 16);
        rightPadding = leftPadding;
        topPadding = UiUtils.dpToPx(context, 12);
        bottomPadding = topPadding;
        refreshTheme();
    }

    public void setTitle(String title) {
        this.text = title == null ? "" : title;
        requestLayout();
        invalidate();
    }

    /** Width of the text plus the horizontal paddings. */
    public int getTextWidth() {
        return (int) Math.ceil(paint.measureText(text)) + leftPadding + rightPadding;
    }

    /** Resets the text size and colour to the theme's defaults (15 dp, dark grey) and redraws. */
    public void refreshTheme() {
        paint.setTextSize(UiUtils.dpToPx(getContext(), 15));
        paint.setColor(0xFF424242);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int height = fm.descent - fm.ascent + topPadding + bottomPadding;
        setMeasuredDimension(resolveSize(getTextWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int innerHeight = getMeasuredHeight() - topPadding - bottomPadding;
        canvas.drawText(text, leftPadding, topPadding + cn.fenbedex.corelib.core.utils.PaintUtils.getTextBaseline(innerHeight, paint), paint);
    }
}
