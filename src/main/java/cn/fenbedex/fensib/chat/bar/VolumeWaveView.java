/*
 * Draws an animated voice-volume indicator that keeps redrawing itself: each onDraw ends in
 * refresh, which schedules the next frame. The constructor sets mode to 0, which equals idleMode,
 * so the view draws a thin horizontal band and eight phase-shifted sine paths; the bar branch
 * draws scrolling rectangles instead. setVolume raises a target amplitude. updateWave or
 * advanceOffset then moves the current amplitude toward that target frame by frame and lets it
 * fall back to 10.
 */
package cn.fenbedex.fensib.chat.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.fenbedex.fensib.R;
import unnamed.ViewUtils;

public class VolumeWaveView extends View {

    /**
     * A mode equal to activeMode selects the bar drawing; any other value selects the wave
     * drawing.
     */
    private final int idleMode = 0x0;
    private final int activeMode = 0x1;

    // ==============================
    // wave mode props
    // ==============================
    private int fillColor = 0xff000000;
    private int strokeColor = 0xff000000;
    private float fillHeight = 4.f;
    private Paint fillPaint;
    private Paint strokePaint;
    private int volumeScale = 4; //录音音量范围25音量单位，动画效果100单位
    private float maxVolume = 100.f;
    /**
     * Subtracted inside each sine; updateWave adds 1.5 per update, which shifts all paths
     * together.
     */
    private float phase = 0.f;
    private boolean volumeActive = false;
    private float waveFactor = 1.f;
    /**
     * Current swing in pixels; 10 is its floor, and the bar drawing treats exactly 10 as adding no
     * extra height.
     */
    private float amplitude = 10;
    private int step = 1; //采样步长
    private float targetAmplitude = 1.f;
    // ==============================

    // ==============================
    // bar mode props
    // ==============================
    private long offset = 50; // initial horizontal offset in px
    private float barWidth = 25.f;
    private float gap = 5.f;
    private float barHeight = 4.f;
    private long lastFrameTime = 0;
    /**
     * Minimum milliseconds between wave updates; draws in between reuse the current phase and
     * amplitude.
     */
    private int frameInterval = 90;
    private List<Rect> rects;
    // ==============================

    List<Path> wavePaths = null;
    private int mode = idleMode;

    public VolumeWaveView(Context context) {
        super(context);

        this.setBackgroundColor(0x99ffffff);

        this.mode = 0; // wave mode

        this.strokeColor = ViewUtils.getColorCompat(R.color.color_main_voice);

        // With maxVolume 20 and volumeScale 4, setVolume ignores volumes of 3 or less, since the
        // threshold is 20 * 4 / 25 = 3.2.
        this.maxVolume = 20.f;
        this.volumeScale = 4;

        if (this.mode == activeMode) {
            // bar mode
            this.barWidth = ViewUtils.dpToPx(25);
            this.gap = ViewUtils.dpToPx(5);
            this.barHeight = ViewUtils.dpToPx(4);
        } else {
            // wave mode
            this.fillColor = ViewUtils.getColorCompat(R.color.color_main_voice);
            this.fillHeight = ViewUtils.dpToPx(1);
            this.frameInterval = 90;
            this.step = 1;
            this.wavePaths = new ArrayList<>();
            // One path per wave line; drawWaveLines draws the last one opaque and fades the
            // others.
            for (int i = 0; i < 8; i ++) {
                this.wavePaths.add(new Path());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.mode == activeMode) {
            this.drawBars(canvas);
        } else {
            this.drawWave(canvas);
            this.drawWaveLines(canvas);
        }

        // refresh based on current mode
        refresh();
    }

    private void drawWave(Canvas canvas) {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setColor(fillColor);
            fillPaint.setAntiAlias(true);
        }
        canvas.save();
        // A band fillHeight thick, centered on the vertical middle and spanning the full width.
        canvas.drawRect(0, (getHeight()/2) - fillHeight / 2.f, getWidth(), getHeight()/2 + fillHeight / 2.f, fillPaint);
        canvas.restore();
    }

    private void drawWaveLines(Canvas canvas) {
        updateWave();

        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
        }
        canvas.save();
        // startX is the vertical center line that every path oscillates around.
        int startX = getHeight()/2;
        for (int i=0; i<wavePaths.size(); i++) {
            wavePaths.get(i).reset();
            wavePaths.get(i).moveTo(getWidth(), getHeight()/2);
        }
        // Walks from right to left in steps of step pixels. waveFactor is the envelope 4A(i/w)(1 -
        // i/w), which is zero at both edges and equals the amplitude A mid-width. For example, w =
        // 400 and i = 200 give 4A * 0.5 * 0.5 = A.
        for (float i = (getWidth() - 1);i >= 0; i -= step) {
            waveFactor = (amplitude*4*i/getWidth()) - (amplitude*4*i*i/getWidth()/getWidth());
            for (int n = 1;n <= wavePaths.size();n ++) {
                float v = waveFactor * (float) Math.sin((i - Math.pow(1.22, n)) * Math.PI / 180 - phase);
                // The vertical offset is v(2n - 15)/8 with eight paths, so path 1 swings at -1.625
                // times the sine (inverted) and path 8 at only 0.125 times.
                wavePaths.get(n-1).lineTo(i, startX + (2 * n * v / wavePaths.size()) - (15 * v / wavePaths.size()));
            }
        }
        for (int i = 0;i < wavePaths.size(); i++) {
            // Earlier paths get alpha i*130/8, so path 0 gets 0 and is skipped by the check below.
            if (i == wavePaths.size() - 1) {
                strokePaint.setAlpha(255);
            } else {
                strokePaint.setAlpha(i * 130 / wavePaths.size());
            }
            if (strokePaint.getAlpha() > 0) {
                canvas.drawPath(wavePaths.get(i), strokePaint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制音量动画
     */
    private void drawBars(Canvas canvas) {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
        }
        if (rects == null) {
            rects = new LinkedList<Rect>();
        }
        int matrix = (int)(gap + barWidth); //每个音量竖条偏移量

        // With the defaults the pitch is 30px and offset grows by 6 per frame, so the remainder
        // falls below 6 once per pitch and one bar is added then. Starting from offset 50: 50
        // gives 20, 56 gives 26, and 62 gives 2, which adds a bar.
        if (offset % matrix < 6) {
            Rect rect;
            // The bar is built at -offset, and the translate by offset below puts the newest bar
            // just off the left edge. Older bars therefore move right as offset grows. Height
            // grows by the amplitude once it leaves its floor of 10.
            rect = new Rect((int)(-barWidth - 10 - offset + offset % matrix),
                    (int)(getHeight() / 2 - barHeight / 2 - (amplitude == 10 ? 0 : amplitude / 2)),
                    (int)(-10 - offset + offset % matrix),
                    (int)(getHeight() / 2 + barHeight / 2 + (amplitude == 10 ? 0 : amplitude / 2)));
            // Keeps roughly as many bars as fit across the width plus two, dropping the oldest.
            if (rects.size() > getWidth() / (gap + barWidth) + 2) {
                rects.remove(0);
            }
            rects.add(rect);
        }

        canvas.translate(offset, 0);
        for (int i = rects.size() - 1;i >= 0;i --) {
            canvas.drawRect(rects.get(i), strokePaint);
        }
        advanceOffset();
    }

    public void setVolume(int volume) {
        /*控制音量下限*/
        if (volume > maxVolume * volumeScale / 25) {
            volumeActive = true;
            // Reaching maxVolume gives half the view height; with height 200, volume 10 gives 200
            // * 10 / 2 / 20 = 50.
            targetAmplitude = getHeight() * volume / 2 / maxVolume;
        }
    }

    private void updateWave() {
        // The first call starts the clock. Later calls advance only after frameInterval ms have
        // passed, so phase and amplitude change at most about every 90ms whatever the draw rate.
        if (lastFrameTime == 0) {
            lastFrameTime = System.currentTimeMillis();
            phase += 1.5;
        } else if (System.currentTimeMillis() - lastFrameTime > frameInterval) {
            lastFrameTime = System.currentTimeMillis();
            phase += 1.5;
        } else {
            return;
        }

        // While a setVolume is pending and the amplitude is below the target, it grows by
        // height/30 per update. After that, volumeActive clears and the amplitude shrinks by
        // height/30, or by height/60 when it is smaller than that, down to the floor of 10.
        if (amplitude < targetAmplitude && volumeActive) {
            amplitude += getHeight() / 30;
        } else {
            volumeActive = false;
            if (amplitude <= 10) {
                amplitude = 10;
            } else if (amplitude < getHeight() / 30) {
                amplitude -= getHeight() / 60;
            } else {
                amplitude -= getHeight() / 30;
            }
        }
    }

    private void advanceOffset() {
        // Uses the same amplitude easing as updateWave, but runs on every bar frame with no
        // interval check.
        offset += 6; //偏移量 = 移动速度
        if (amplitude < targetAmplitude && volumeActive) {
            amplitude += getHeight() / 30;
        } else {
            volumeActive = false;
            if (amplitude <= 10) {
                amplitude = 10;
            } else if (amplitude < getHeight() / 30) {
                amplitude -= getHeight() / 60;
            } else {
                amplitude -= getHeight() / 30;
            }
        }
    }

    public void refresh() {
        // Bar mode schedules a frame every 30ms. Wave mode invalidates at once and leaves the
        // pacing to updateWave's interval.
        if (this.mode == activeMode) {
            postInvalidateDelayed(30);
        } else {
            invalidate();
        }
    }
}
