/*
 * A danmu bubble built from two children at the same origin: a View carrying a rounded
 * GradientDrawable and a single-line TextView over it. setForegroundStyle sets the text colour
 * (through ViewFinder.applyForegroundStyle, which reads textColorOf) and resets the bubble colour,
 * so setBubbleColor only lasts if it is called after the style, as DanmuLayout does. onMeasure
 * sizes the whole view from the text's natural width at a fixed height, whatever the parent asks
 * for.
 */
package cn.fenbedex.fensib.danmu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * A danmu bubble: a rounded frame with one line of text. The foreground style picks light text on
 * a dark bubble (0) or dark text on a light one (1).
 */
public class DanmuBaseView extends FrameLayout {

    protected final TextView hintView;
    protected final View frameView;
    /**
     * Read only by appear(); DanmuPopup passes false so it can run its own rise-and-fade animation
     * instead.
     */
    protected final boolean animated;
    private int bubbleColor;

    public DanmuBaseView(Context context, boolean animated) {
        super(context);
        this.animated = animated;
        frameView = new View(context);
        addView(frameView);
        hintView = new TextView(context);
        hintView.setSingleLine();
        hintView.setTextSize(14);
        hintView.setGravity(Gravity.CENTER_VERTICAL);
        hintView.setPadding(ViewUtils.dpToPx(12), 0, ViewUtils.dpToPx(12), 0);
        addView(hintView);
        // Gives a new bubble the style-0 look before any caller picks a style.
        setForegroundStyle(0);
    }

    public void setText(String text) {
        hintView.setText(text);
        requestLayout();
    }

    public void setForegroundStyle(int style) {
        ViewFinder.applyForegroundStyle(hintView, style);
        // The colour's top byte is alpha: style 1 gets a mostly opaque white, and every other
        // value, unknown ones too, gets a translucent black.
        bubbleColor = style == 1 ? 0xe6ffffff : 0x99000000;
        applyBubble();
    }

    /** A non-zero colour replaces the style's bubble colour. */
    public void setBubbleColor(int color) {
        if (color != 0) {
            bubbleColor = color;
            applyBubble();
        }
    }

    private void applyBubble() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(bubbleColor);
        background.setCornerRadius(ViewUtils.dpToPx(16));
        frameView.setBackground(background);
    }

    /** Fades the bubble in, when it was made animated. */
    public void appear() {
        if (!animated) {
            return;
        }
        setAlpha(0f);
        animate().alpha(1f).setDuration(400).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = ViewUtils.dpToPx(32);
        // The text is measured with an unspecified width so it keeps its one-line width (its
        // horizontal padding included) at an exact fixed height; that width then becomes the
        // frame's and the view's.
        hintView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int width = hintView.getMeasuredWidth();
        ViewUtils.measureExactly(frameView, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are the same size, so placing both at the top-left lays the text exactly
        // over the frame.
        ViewUtils.layoutAt(frameView, 0, 0);
        ViewUtils.layoutAt(hintView, 0, 0);
    }

    public static int textColorOf(int style) {
        return style == 1 ? 0xff212121 : Color.WHITE;
    }
}
