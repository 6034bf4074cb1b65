/*
 * Shows a row with a thin top rule, one ellipsized line of text on the left and a 32dp link icon
 * on the right. Tapping the icon passes the text set by setOrigText, not the shown text, to
 * ClickGuard.copyText. The row is as tall as the taller of the icon and the text.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
/**
 * 拓展：文字消息的 外链图标区 View
 */

public class SourceTextRowView extends FrameLayout {

    private TextView textView;
    private IconButton iconButton;
    private View divider;
    /**
     * Null or empty means the icon tap does nothing.
     */
    private String origText;

    private int iconSize = ViewUtils.dpToPx(32);

    public SourceTextRowView(@NonNull Context context) {
        super(context);

        divider = new View(context);
        divider.setBackgroundColor(UiUtils.getNavigationColor());
        // Added first so the rule is drawn under the text and icon that it overlaps at the top.
        addView(divider);

        textView = new TextView(context);
        textView.setTextSize(12);
        textView.setTextColor(0xFF999999);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        int padding = ViewUtils.dpToPx(6);
        textView.setPadding(padding, 0, padding, 0);
        addView(textView);

        iconButton = new IconButton(context);
        iconButton.setIconSize(16);
        iconButton.setImageResource(R.drawable.article_link_icon);
        iconButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (origText == null || origText.length() == 0)
                    return;
    
                ClickGuard.copyText(getContext(), "link", origText);
            }
        });
        addView(iconButton);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
    
        ViewUtils.measureExactly(iconButton, iconSize, iconSize);
        // The text takes whatever width the icon leaves, e.g. 1080 px minus a 96 px icon gives 984
        // px.
        ViewUtils.measureExactWidth(textView, width - iconButton.getMeasuredWidth());
        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPx(0.5f));
    
        setMeasuredDimension(width, Math.max(iconButton.getMeasuredHeight(), textView.getMeasuredHeight()));
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(divider, 0, 0);
        // The text goes at x = 0 and the icon flush with the right edge, both placed by
        // ViewUtils.alignVertically; the rule is not counted in the row's height.
        ViewUtils.alignVertically(textView, this, 0);
        ViewUtils.alignVertically(iconButton, this, getMeasuredWidth() - iconButton.getMeasuredWidth());
    }

    public void setOrigText(String origText) {
        this.origText = origText;
    }
}
