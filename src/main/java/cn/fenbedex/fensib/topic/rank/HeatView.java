/*
 * Draws a small icon at the bottom-left with a one-line label to its right, sizing both by hand in
 * onMeasure and placing them in onLayout. The setters change the label's text, colour and size or
 * the icon drawable. alignTextBottom changes where the label sits vertically on later layouts.
 */
package cn.fenbedex.fensib.topic.rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class HeatView extends FrameLayout {

    private ImageView icon;
    private TextView heatText;
    private boolean textAtBottom = false;

    /**
     * Side length of the icon square. The label starts one eighth of it (2dp) past the icon.
     */
    private int iconSize = ViewUtils.dpToPx(16);

    public HeatView(@NonNull Context context) {
        super(context);

        icon = new ImageView(context);
        icon.setBackgroundResource(R.drawable.ic_rank_heat);
        this.addView(icon);

        heatText = new TextView(context);
        heatText.setTextSize(10f);
        heatText.setTextColor(0xFF808080);
        this.addView(heatText);
    }

    public void setHeatValue(int heat) {
        // The label shows a fixed prefix followed by the number.
        heatText.setText("热度 "+heat);
    }

    public void setText(String text) {
        heatText.setText(text);
    }

    public void setTextColor(int color) {
        heatText.setTextColor(color);
    }

    public void setHeatIcon(int icon) {
        this.icon.setBackgroundResource(icon);
    }

    public void alignTextBottom() {
        // One-way switch that only onLayout reads. It does not request a new layout itself.
        textAtBottom = true;
    }

    public void setTextViewSize(int textViewSize) {
        heatText.setTextSize(textViewSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int remainWidth = MeasureSpec.getSize(widthMeasureSpec);
        int remainHeight = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureView(icon, iconSize, iconSize);
        // The label gets the width left over after the icon and its 2dp gap, plus the full height.
        ViewUtils.measureView(heatText, remainWidth - iconSize - iconSize / 8, remainHeight);

        this.setMeasuredDimension(remainWidth, remainHeight);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        ViewUtils.layoutView(icon, 0, this.getMeasuredHeight() - iconSize);
        // The icon's bottom sits on the view's bottom. The label's top is 0 by default, or level
        // with the icon's top once alignTextBottom has run, which is 2dp down in an 18dp-tall
        // view.
        ViewUtils.layoutView(heatText, iconSize + iconSize / 8, !textAtBottom ? 0 : this.getMeasuredHeight() - iconSize);

    }
}
