/*
 * Draws a solid background whose bottom edge bulges downward: a filled rectangle covers the top
 * part and a quadratic curve fills the band below it. The curve depth and fill color come from the
 * WaArcView styleable at indices 0 and 1, with defaults of 80dp and a red color, and setBgColor
 * can replace the color. onMeasure stores the size that onDraw then uses, so the shape follows the
 * last exact size the parent gave.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class ArcView extends View {

    private Paint paint;
    private Context context;
    private int viewWidth;
    private int viewHeight;
    /**
     * Depth in pixels of the curved band below the rectangle.
     */
    private int arcHeight;
    private int bgColor;

    public ArcView(Context context) {
        this(context,null);

    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaArcView);
        {
            arcHeight = ta.getDimensionPixelSize(0, ViewUtils.dpToPx(80));
            bgColor = ta.getColor(1, Color.parseColor("#f45d4d"));
        }
        ta.recycle();
        this.context = context;
        paint = new Paint();
    }

    /**
     * Only stores the color; the paint picks it up when onDraw next runs.
     */
    public void setBgColor(int color) {
        this.bgColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawRect(new Rect(0,0,viewWidth,viewHeight - arcHeight),paint);

        // curved bottom edge below the filled rectangle
        Path path = new Path();
        path.moveTo(0,viewHeight - arcHeight);
        // The control point sits at the bottom center, but a quadratic curve only reaches halfway
        // toward it. With a 220dp height and an 80dp arcHeight, the rectangle ends at 140dp and
        // the curve's lowest point is at 140 + 40 = 180dp. drawPath fills the area closed by the
        // curve and the straight line between its two ends.
        path.quadTo(viewWidth/2,viewHeight,viewWidth,viewHeight - arcHeight);
        canvas.drawPath(path,paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Only exact specs update the stored size; in other modes the previous values, which start
        // at 0, are reported.
        if(widthSpecMode == MeasureSpec.EXACTLY){
            viewWidth = widthSpecSize;
        }

        if(heightSpecMode == MeasureSpec.EXACTLY){
            viewHeight = heightSpecSize;
        }

        setMeasuredDimension(viewWidth,viewHeight);
    }
}
