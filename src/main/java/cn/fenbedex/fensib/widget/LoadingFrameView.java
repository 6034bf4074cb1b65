/*
 * Lays out a 30dp icon with a 22dp spinner centred over it, sizing the frame to the icon.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.ViewUtils;

/**
 * An icon with a spinner centered over it; the spinner animates while the view is attached.
 */
public class LoadingFrameView extends FrameLayout
{
    private CountdownRing spinner;
    private ImageView icon;

    public void stopAnimating()
    {
        spinner.pause();
    }

    public void startAnimating()
    {
        spinner.resume();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the frame takes the icon's measured size.
        ViewUtils.setSquareSize(spinner, ViewUtils.dpToPxRounded(22));
        ViewUtils.setSquareSize(icon, ViewUtils.dpToPxRounded(30));
        setMeasuredDimension(icon.getMeasuredWidth(), icon.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The spinner is centred in the frame, and the icon sits at the top-left corner.
        ViewUtils.layoutAt(spinner, (getMeasuredWidth() - spinner.getMeasuredWidth()) / 2, (getMeasuredHeight() - spinner.getMeasuredHeight()) / 2);
        ViewUtils.layoutAt(icon, 0, 0);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        stopAnimating();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startAnimating();
    }

    protected LoadingFrameView(Context context) {
        super(context);
    }
}
