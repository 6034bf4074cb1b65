/*
 * Shows a grey centred loading caption with a now/total count above a thumbless SeekBar used as a
 * progress bar, the pair centred vertically on white. Callers drive it with setCountText,
 * setProgress and setMax, each of which requests layout of the changed child.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.layoutAt;

public class LoadingProgressView extends FrameLayout {

    private TextView label;
    private SeekBar progressBar;
    private int sidePadding;

    public LoadingProgressView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        sidePadding = dpToPx(30);

        label = new TextView(context);
        label.setTextSize(14);
        label.setTextColor(0xFF999999);
        label.setGravity(Gravity.CENTER);
        addView(label);

        progressBar = new SeekBar(context);
        progressBar.setThumb(null);
        // Shows 30 on a 0–100 scale until a caller sets other values.
        progressBar.setProgress(30);
        progressBar.setMax(100);
        addView(progressBar);
    }

    public void setCountText( int now, int t ){
        label.setText("加载中...（"+now+"/"+t+"）");
        label.requestLayout();
    }

    public void setProgress( int p ){
        progressBar.setProgress(p);
        progressBar.requestLayout();
    }

    public void setMax( int m ){
        progressBar.setMax(m);
        progressBar.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        label.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);

        // The bar is inset 30dp on each side and 20dp tall; the label spans the full width and
        // wraps its height.
        progressBar.measure(MeasureSpec.makeMeasureSpec(w - sidePadding * 2, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(dpToPx(20), MeasureSpec.EXACTLY));

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Top of the block of label, 10dp gap and bar, centred vertically: at 3 pixels per dp in a
        // 1000px view with a 50px label and 60px bar, t = (1000 − 50 − 60 − 30) / 2 = 430, and the
        // bar lands at 430 + 50 + 30 = 510.
        int t = (getMeasuredHeight() - label.getMeasuredHeight() - progressBar.getMeasuredHeight() - dpToPx(10)) / 2;

        layoutAt(label, 0, t);
        int l = sidePadding;
        t += label.getMeasuredHeight() + dpToPx(10);
        layoutAt(progressBar, l, t);
    }
}
