/*
 * Draws an HSV colour picker as a horizontal hue bar above a saturation/value panel, and turns
 * touch and trackball input into a colour. Hue, saturation and value are held as floats and
 * converted with Color.HSVToColor whenever a listener is told or getColor is called. onSizeChanged
 * computes both bar rectangles and clears the cached shaders, which onDraw then rebuilds. The hit
 * tests and the point conversions all read those rectangles. A touch gesture is bound to the bar
 * where it started, and each change is reported through OnColorChangedListener and redrawn.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择器view
 */

public class ColorPickerView extends View {

    private Paint hueStrokePaint;
    private Paint huePaint;
    private Paint svPaint;
    private Paint trackerPaint;
    private Paint borderPaint;
    private Paint thumbPaint;

    private Shader hueShader;
    private Shader svWhiteShader;
    private Shader svHueShader;

    private int barGap;
    private int hueBarHeight;
    private int svBarHeight;
    private int thumbRadius;
    private int trackerWidth;
    private int trackerOverhang;

    private float hue;
    private float saturation;
    private float value;

    private RectF bounds;

    private RectF svRect;
    private RectF hueRect;

    private int dragMode;

    private Point touchPoint;
    private OnColorChangedListener colorListener;

    private int borderColor;
    private int borderWidth;

    private int sliderTrackerColor;

    protected ColorPickerView() {
        super(null);
    }

    /**
     * Returns 361 fully saturated, full-value colours for hues 360 down to 0. The gradient
     * therefore runs from hue 360 at the left to hue 0 at the right, which matches hueToPoint and
     * pointToHue.
     */
    private int[] buildHueColors() {
        int[] ret = new int[361];
        int i = 0;
        for (int x = ret.length - 1; x >= 0; x--, i++) {
            ret[i] = Color.HSVToColor(new float[]{x, 1f, 1f});
        }
        return ret;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs on every event, so a scrolling parent cannot take over a drag inside the picker.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball motion adjusts the bar chosen by the last touch. In dragMode 0, saturation
        // rises to the right and value upward by 1/50 per unit, so saturation 0.5 with dx 5
        // becomes 0.6. Both results are clamped to 0..1.
        float dx = event.getX();
        float dy = event.getY();

        boolean update = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                switch (dragMode) {
                    case 0:
                        float newSarturation = saturation + dx / 50f;
                        float newValue = value - dy / 50f;

                        if (newSarturation < 0) {
                            newSarturation = 0;
                        } else if (newSarturation > 1f) {
                            newSarturation = 1f;
                        }

                        if (newValue < 0) {
                            newValue = 0;
                        } else if (newValue > 1f) {
                            newValue = 1f;
                        }

                        saturation = newSarturation;
                        value = newValue;
                        update = true;
                        break;
                    case 1:
                        // Moving down lowers the hue by 10 degrees per unit, clamped to 0..360.
                        // For example, hue 359 with dy 0.5 becomes 354.
                        float newHue = hue - dy * 10f;

                        if (newHue < 0) {
                            newHue = 0;
                        } else if (newHue > 360f) {
                            newHue = 360f;
                        }

                        hue = newHue;
                        update = true;
                        break;
                }

                break;
        }

        if (update) {
            if (colorListener != null) {
                colorListener.onColorChanged(Color.HSVToColor(new float[]{
                        hue, saturation, value
                }));
            }
            invalidate();
            return true;
        }

        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean update = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point decides which bar owns the whole gesture, because handleTouch
                // hit-tests touchPoint, not the current position.
                touchPoint = new Point((int) event.getX(), (int) event.getY());
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                // touchPoint is cleared before handleTouch runs, so the up event itself changes
                // nothing and the colour stays as set by the last move.
                touchPoint = null;
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                update = handleTouch(event);
                break;
        }

        if (update) {
            if (colorListener != null) {
                colorListener.onColorChanged(Color.HSVToColor(new float[]{
                        hue, saturation, value
                }));
            }
            invalidate();
            return true;
        }

        // Touches that start outside both bars fall through to the default handling.
        return super.onTouchEvent(event);
    }

    /**
     * The hue bar is tested first. Because the start point is tested, a drag that began on a bar
     * keeps driving it after leaving it, and the converters clamp the current position to that
     * bar. dragMode is also what later trackball input acts on.
     */
    private boolean handleTouch(MotionEvent event) {
        if (touchPoint == null) {
            return false;
        }

        int startX = touchPoint.x;
        int startY = touchPoint.y;
        float[] result;
        boolean update = false;

        if (hueRect.contains(startX, startY)) {
            dragMode = 1;
            hue = pointToHue(event.getX());
            update = true;
        } else if (svRect.contains(startX, startY)) {
            dragMode = 0;
            result = pointToSv(event.getX(), event.getY());
            saturation = result[0];
            value = result[1];
            update = true;
        }

        return update;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w =  MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed by the bar sizes: three gaps (above the hue bar, between the bars
        // and below the panel) plus both bar heights. The width follows the spec.
        int h = barGap * 3 + hueBarHeight + svBarHeight;

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new RectF();

        // bounds is the area inside the padding, inset by one barGap on every side. The hue bar is
        // laid out first because layoutSvRect reads hueRect.bottom.
        bounds.left = barGap + getPaddingLeft();
        bounds.right = w - barGap - getPaddingRight();
        bounds.top = barGap + getPaddingTop();
        bounds.bottom = h - barGap - getPaddingBottom();

        layoutHueRect();
        layoutSvRect();

        // Clearing these makes the next onDraw rebuild them at the new coordinates. svHueShader is
        // rebuilt on every draw anyway, because it depends on the hue.
        hueShader = null;
        svWhiteShader = null;

    }

    private void layoutHueRect() {
        float l = bounds.left;
        float t = bounds.top;
        float b = t + hueBarHeight;
        float r = bounds.right;

        hueRect = new RectF(l, t, r, b);
    }

    private void layoutSvRect() {
        float l = bounds.left;
        float t = hueRect.bottom + barGap;
        float b = t + svBarHeight;
        float r = bounds.right;

        svRect = new RectF(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing when the padding and gaps leave no room.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        drawHueBar(canvas);
        drawSvPanel(canvas);
    }

    private void drawHueBar(Canvas canvas) {
        RectF rc = hueRect;

        borderPaint.setColor(borderColor);

        // The border rectangle is borderWidth larger on every side and is drawn before the bar, so
        // the bar covers its middle.
        canvas.drawRect(rc.left - borderWidth, rc.top - borderWidth, rc.right + borderWidth, rc.bottom + borderWidth, borderPaint);

        // The hue shader is built on the first draw after each size change and reused afterwards,
        // with the endpoints hueRect had at that time.
        if (hueShader == null) {
            hueShader = new LinearGradient(rc.left, rc.top, rc.right, rc.top, buildHueColors(), null, Shader.TileMode.CLAMP);
            huePaint.setShader(hueShader);
        }

        canvas.drawRect(rc, huePaint);

        Point p = hueToPoint(hue);

        RectF r = new RectF();
        // The tracker is a rounded rectangle trackerWidth wide, centred on the hue's x and
        // extending trackerOverhang above and below the bar.
        r.left = p.x - trackerWidth / 2;
        r.right = p.x + trackerWidth / 2;
        r.top = rc.top - trackerOverhang;
        r.bottom = rc.bottom + trackerOverhang;

        canvas.drawRoundRect(r, 2, 2, trackerPaint);
    }

    private void drawSvPanel(Canvas canvas) {
        RectF rc = svRect;

        borderPaint.setColor(borderColor);

        canvas.drawRect(rc.left - borderWidth, rc.top - borderWidth, rc.right + borderWidth, rc.bottom + borderWidth, borderPaint);

        // This white-to-black vertical gradient depends only on the rectangle, so it stays cached
        // until the next size change.
        if (svWhiteShader == null) {
            svWhiteShader = new LinearGradient(rc.left, rc.top, rc.left, rc.bottom, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
        }

        int rgb = Color.HSVToColor(new float[]{
                hue, 1f, 1f
        });

        // Multiplying the white-to-hue horizontal gradient with the vertical one gives white at
        // top-left, the pure hue at top-right and black along the bottom, matching svToPoint.
        svHueShader = new LinearGradient(rc.left, rc.top, rc.right, rc.top, 0xffffffff, rgb, Shader.TileMode.CLAMP);

        ComposeShader shader = new ComposeShader(svWhiteShader, svHueShader, PorterDuff.Mode.MULTIPLY);

        svPaint.setShader(shader);

        canvas.drawRect(rc, svPaint);

        Point p = svToPoint(saturation, value);

        // Two concentric circles mark the current saturation and value: a black one with the
        // radius reduced by 1 dp, then the light one at full radius.
        thumbPaint.setColor(0xff000000);
        canvas.drawCircle(p.x, p.y, thumbRadius - ViewUtils.dpToPx(1), thumbPaint);

        thumbPaint.setColor(0xffdddddd);
        canvas.drawCircle(p.x, p.y, thumbRadius, thumbPaint);
    }

    private Point hueToPoint(float h) {
        RectF rc = hueRect;
        float width = rc.width();

        Point p = new Point();

        // Hue 0 maps to the right edge and 360 to the left. Example: width 300, left 20 and hue 90
        // give x = 300 - 75 + 20 = 245.
        p.x = (int) (width - (h * width / 360f) + rc.left);
        p.y = (int) rc.top;

        return p;
    }

    private Point svToPoint(float s, float v) {
        RectF rc = svRect;
        float height = rc.height();
        float width = rc.width();

        Point p = new Point();

        // Saturation grows to the right and value grows upward. Example: width 200, height 100,
        // left 10, top 50, s 0.25 and v 0.8 give (60, 70).
        p.x = (int) (s * width + rc.left);
        p.y = (int) ((1f - v) * height + rc.top);

        return p;
    }

    private float[] pointToSv(float x, float y) {
        RectF rc = svRect;
        float width = rc.width();
        float height = rc.height();

        float[] ret = new float[2];

        // Positions outside the panel are clamped to its edges before scaling, so both results
        // stay in 0..1. Example: height 100, top 50 and y 75 give value 1 - 25/100 = 0.75.
        if (x < rc.left) {
            x = 0;
        } else if (x > rc.right) {
            x = width;
        } else {
            x = x - rc.left;
        }

        if (y < rc.top) {
            y = 0;
        } else if (y > rc.bottom) {
            y = height;
        } else {
            y = y - rc.top;
        }

        ret[0] = 1f / width * x;
        ret[1] = 1f - 1f / height * y;

        return ret;
    }

    private float pointToHue(float x) {
        RectF rc = hueRect;
        float width = rc.width();

        if (x < rc.left) {
            x = 0;
        } else if (x > rc.right) {
            x = width;
        } else {
            x = x - rc.left;
        }

        // This is the inverse of hueToPoint. Width 300, left 20 and x 245 give 360 - 225 * 360 /
        // 300 = 90.
        return 360f - (x * 360f / width);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorListener = listener;
    }

    public void setBorderColor(int color){
        borderColor = color;
        invalidate();
    }

    public int getBorderColor(){
        return borderColor;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{
                hue, saturation, value
        });
    }

    public void setColor(int color) {
        setColorAndNotify(color, false);
    }

    /**
     * Replaces all three components with the colour's HSV form. Alpha is not kept, because the
     * listener and getColor rebuild an opaque colour from HSV.
     */
    public void setColorAndNotify(int color, boolean notify) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];

        if (notify && colorListener != null) {
            colorListener.onColorChanged(Color.HSVToColor(new float[]{
                    hue, saturation, value
            }));
        }

        invalidate();
    }

    public void setSliderTrackerColor(int color) {
        sliderTrackerColor = color;
        // trackerPaint draws the hue bar's tracker, so this recolours it directly.
        trackerPaint.setColor(sliderTrackerColor);
        invalidate();
    }

    public int getSliderTrackerColor() {
        return sliderTrackerColor;
    }

    /**
     * Receives an opaque colour, built from the current HSV values, each time input or
     * setColorAndNotify with notify true changes it.
     */
    public static interface OnColorChangedListener {
        public void onColorChanged(int color);
    }

}
