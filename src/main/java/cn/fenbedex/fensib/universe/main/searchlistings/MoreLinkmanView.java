/*
 * Tappable more-contacts row: an icon followed by a label, both vertically centred. The row height
 * is set by the taller of the two plus equal padding above and below. The label can be replaced
 * with setMoreText, and clicks are wired by the owning section.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class MoreLinkmanView extends FrameLayout {

    private TextView textView;
    private ImageView icon;
    private int iconLeftMargin = ViewUtils.dpToPx(21);
    private int iconSize = ViewUtils.dpToPx( 20);
    private int textGap = ViewUtils.dpToPx(6);
    private int verticalPadding = ViewUtils.dpToPx(15);

    public MoreLinkmanView(@NonNull Context context) {
        super(context);
        icon = new ImageView(context);
        icon.setBackgroundResource(R.drawable.wt_liaotian_gengduo);
        addView(icon);

        textView = new TextView(context);
        textView.setTextSize(17);
        textView.setTextColor(0xFF8293A4);
        textView.setText("更多联系人");
        addView(textView);
    }

    public void setMoreText(String title){
        textView.setText(title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(icon, iconSize, iconSize);
        // Label width is what remains after the left margin, the icon and two text gaps; on a 360
        // dp width that is 360 - 21 - 20 - 12 = 307 dp, as an upper bound.
        int textWidth = width - iconLeftMargin - icon.getMeasuredWidth() - textGap * 2;
        textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);
        int text_height = Math.max(icon.getMeasuredHeight(), textView.getMeasuredHeight());
        // Height is max(icon, label) plus 15 dp above and below; a 20 dp icon beside a 24 dp label
        // gives 54 dp.
        setMeasuredDimension(width, text_height + verticalPadding * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.alignVertically(icon, this, iconLeftMargin);
        // The label is placed after the icon's right edge, so the icon must be laid out first.
        ViewUtils.alignVertically(textView, this, icon.getRight() + textGap );
    }
}
