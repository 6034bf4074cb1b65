/*
 * Lays out its children in one column that starts at the padding. Each child is measured against
 * the available width minus the padding and the triangle, and the bubble wraps the widest child
 * plus padding and triangle. onDraw fills a single path made of the triangle and the rounded box.
 * The orientation drives both the horizontal offset in onLayout and the side the triangle is drawn
 * on, so setOrientation asks for both a new layout and a redraw.
 */
package cn.fenbedex.fensib.universe.chat.room.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ViewUtils;

/**
 * A chat bubble: a rounded box in the border colour with a small triangle pointing at the sender's
 * avatar. Orientation 0 (horizontal) puts the triangle on the left for received messages, 1
 * (vertical) on the right for sent ones; content inside leaves getTriangleHeight() free on that
 * side.
 */
public class ChatBubbleView extends ViewGroup {

    /**
     * Applied on all four sides when measuring and laying out. Protected, so subclasses can change
     * it.
     */
    protected int mPadding = ViewUtils.dpToPx(12);
    private int orientation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final int triangleHeight = ViewUtils.dpToPx(6);
    /**
     * The triangle's tip is a fixed 14dp from the top, not centred, so it stays level with the
     * avatar however tall the bubble grows.
     */
    private final int triangleTop = ViewUtils.dpToPx(14);
    private final int radius = ViewUtils.dpToPx(6);

    public ChatBubbleView(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(0xffffffff);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    public int getTriangleHeight() {
        return triangleHeight;
    }

    /** The colour the bubble is filled with. */
    public void setBorderColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Height is measured UNSPECIFIED, so the parent's height limit never reaches the
            // children. For example, at 2px per dp with 300px available, each child gets at most
            // 300-12-48=240px of width.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec)
                    - triangleHeight - mPadding * 2), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            width = Math.max(width, child.getMeasuredWidth());
            height += child.getMeasuredHeight();
        }
        // Children are stacked, so heights add up while the width follows the widest child.
        setMeasuredDimension(width + triangleHeight + mPadding * 2, height + mPadding * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With orientation 0 the content moves past the triangle on the left. In the other
        // orientation the triangle's space is simply the extra width on the right.
        int x = mPadding + (orientation == 0 ? triangleHeight : 0);
        int y = mPadding;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        if (orientation == 0) {
            box.set(triangleHeight, 0, w, h);
            // The triangle's base runs along the box edge from 8dp to 20dp down, and its tip
            // points outward at 14dp. Because the triangle lies outside the box, the two shapes do
            // not overlap when filled together.
            path.moveTo(triangleHeight, triangleTop - triangleHeight);
            path.lineTo(0, triangleTop);
            path.lineTo(triangleHeight, triangleTop + triangleHeight);
        } else {
            box.set(0, 0, w - triangleHeight, h);
            path.moveTo(w - triangleHeight, triangleTop - triangleHeight);
            path.lineTo(w, triangleTop);
            path.lineTo(w - triangleHeight, triangleTop + triangleHeight);
        }
        path.close();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // Children are drawn after onDraw, so they appear on top of the filled bubble.
        super.onDraw(canvas);
    }
}
