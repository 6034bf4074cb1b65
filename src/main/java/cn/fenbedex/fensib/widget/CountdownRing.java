/*
 * Draws a loading spinner icon at its intrinsic size, then a stroked arc over it whose length
 * follows the elapsed time on a five-minute scale. Attached rings join a shared static list, so
 * pauseAll and resumeAll can set the paused flag of every live ring together. Detaching removes
 * the ring from the list and cancels its timer when one exists.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.R;

/**
 * 在图标上绘制倒计时圆弧
 */
public class CountdownRing extends View {
    private Drawable icon;
    private float strokeWidth;

    /**
     * Milliseconds on the arc's scale, where 300000 is one full turn.
     */
    private long elapsed;
    private long resumedAt;
    private boolean paused;
    private Paint paint;
    private ValueResultCallback<Long> onUpdate;
    private Timer timer;

    /**
     * Holds only attached rings: each is added on attach and removed on detach.
     */
    public static List<CountdownRing> instances = new ArrayList<>();

    public CountdownRing(Context context) {
        super(context);
        icon = context.getResources().getDrawable(R.drawable.loading_spinner);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
    }

    public static void pauseAll() {
        for (CountdownRing ring : instances) {
            ring.pause();
        }
    }

    public static void resumeAll() {
        for (CountdownRing ring : instances) {
            ring.resume();
        }
    }



    public void setOnUpdate(ValueResultCallback<Long> onUpdate) {
        this.onUpdate = onUpdate;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        // Records the restart time in wall-clock milliseconds.
        resumedAt = System.currentTimeMillis();
        paused = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        icon.draw(canvas);
        
        canvas.save();
        // Rotating back 90 degrees about the icon centre moves the arc's start to twelve o'clock.
        // The sweep is elapsed/300000 × 360 − 360, so 0 ms draws a full ring, 150000 ms half a
        // ring (−180) and 300000 ms nothing. The rectangle is inset by half the stroke to keep the
        // stroke inside the icon.
        canvas.rotate(-90, icon.getIntrinsicWidth() / 2, icon.getIntrinsicHeight() / 2);
        // 5分钟为一整圈
        canvas.drawArc(new RectF(
                strokeWidth / 2, strokeWidth / 2,
                icon.getIntrinsicWidth() - strokeWidth / 2,
                icon.getIntrinsicHeight() - strokeWidth / 2), 0, 1f * elapsed / 300000f * 360 - 360,
                false, paint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        instances.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        instances.remove(this);
        if (timer != null) {
            timer.cancel();
        }
    }
}
