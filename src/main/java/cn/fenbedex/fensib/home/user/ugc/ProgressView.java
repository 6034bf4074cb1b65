/*
 * Switches between two states, progress and retry. setProgress (and reset, which is
 * setProgress(0)) enters the progress state, and showRetry enters the retry state. In the progress
 * state, onDraw draws the ring from the progress field and the label carries the percentage. In
 * the retry state the ring is skipped, and a tap resets the view to 0% before calling the retry
 * listener with null.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import unnamed.ViewUtils;

/**
 * Dim overlay over an uploading attachment: a ring and the percentage while it uploads, and
 * "上传失败 点击重试" once it failed; a tap on that hands on to the retry listener.
 */
public class ProgressView extends FrameLayout {

    private final TextView label;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private float progress;
    private boolean retryShown;
    private ExceptionCallback retryListener;

    public ProgressView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default, so without this the ring would never be drawn.
        setWillNotDraw(false);
        setBackgroundColor(0x80000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ViewUtils.dpToPx(3));
        ringPaint.setColor(Color.WHITE);

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(12);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!retryShown) {
                    return;
                }
                // Reset before calling the listener, so the overlay already shows 0% and ignores
                // further taps while the new upload starts.
                reset();
                if (retryListener != null) {
                    retryListener.onResult(null);
                }
            }
        });
        reset();
    }

    public void setRetryListener(ExceptionCallback listener) {
        this.retryListener = listener;
    }

    /**
     * Progress in percent, 0 to 100.
     */
    public void setProgress(float percent) {
        retryShown = false;
        // Clamped to 0–100, and the label shows a whole number. For example, 45.7 shows 45% while
        // the arc covers 45.7%. Any progress update also leaves the retry state.
        progress = Math.max(0, Math.min(100, percent));
        label.setText((int) progress + "%");
        invalidate();
    }

    public void showRetry() {
        retryShown = true;
        // Also makes the overlay visible, so the failure text shows even if the overlay had been
        // hidden.
        setVisibility(VISIBLE);
        label.setText("上传失败\n点击重试");
        invalidate();
    }

    /**
     * Back to the start of an upload: 0% and no retry offer.
     */
    public void reset() {
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (retryShown) {
            return;
        }
        // The ring's radius is a quarter of the shorter side, centred in the view; a 200x120 view
        // gets a radius of 30. A view that is not yet sized has radius 0 and draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A faint full circle forms the track. The bright arc starts at the top (-90°) and sweeps
        // clockwise 3.6° per percent, so 25% covers 90°. Alpha is set back to full before the arc
        // because both use the same paint.
        ringPaint.setAlpha(80);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        ringPaint.setAlpha(255);
        canvas.drawArc(ringRect, -90, 360 * progress / 100f, false, ringPaint);
    }
}
