/*
 * Single-row footer for a stream card: an optional tag on the left, a one-line title after it, and
 * a time pinned to the right. setTexts toggles the tag and sets the title, while the item view
 * writes timeView directly. onMeasure sizes the time first and the tag next, then gives the title
 * whatever width is left. onLayout places the three views in that same left-to-right order.
 */
package cn.fenbedex.fensib.universe.main.stream;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.StringUtils;
import unnamed.ViewUtils;

/**
 * 群聊卡片底view
 */

public class WaGroupStreamDetailView extends FrameLayout {

    public TextView tagView;
    public TextView titleView;
    public TextView timeView;

    /**
     * Spacing in pixels used by measure and layout: reserved twice against the width, once between
     * tag and title, and once after the time at the right edge.
     */
    private int padding = ViewUtils.dp(10);

    public WaGroupStreamDetailView(@NonNull Context context) {
        super(context);


        tagView = new TextView(context);
        // This local shadows the 10 dp field, so the tag's inner padding is 2 dp vertical and 4 dp
        // horizontal, separate from the spacing used in onMeasure and onLayout.
        int padding = ViewUtils.dp(2);
        tagView.setPadding(padding * 2, padding, padding * 2, padding);
        tagView.setTextColor(0xFFE8A050);
        tagView.setTextSize(12);
        tagView.setBackgroundResource(R.drawable.wmt_recommend_label_shape);
        // Hidden until setTexts receives a non-empty tag; measure and layout skip it while it is
        // GONE.
        tagView.setVisibility(GONE);
        tagView.setMaxLines(1);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        addView(tagView);


        titleView = new TextView(context);
        titleView.setTextSize(14);
        titleView.setTextColor(0xFFA5A5A5);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setTextColor(0xFFA5A5A5);
        timeView.setGravity(Gravity.RIGHT);
        timeView.setMaxLines(1);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        addView(timeView);
    }

    public void setTexts(String title, String tag) {
        // An empty tag hides the label, so onMeasure gives its width and its gap to the title.
        if (StringUtils.isEmpty(tag)) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setVisibility(VISIBLE);
            tagView.setText(tag);
            tagView.requestLayout();
        }

        titleView.setText(title);
        titleView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int curWidth = width - 2 * padding;

        // Measured with unspecified specs, so the time keeps its natural width and is subtracted
        // before the tag or title get any space.
        timeView.measure(0, 0);
        curWidth -= timeView.getMeasuredWidth();

        if (tagView.getVisibility() == VISIBLE) {
            // The tag may take at most half the width; longer text is ellipsized at the end on a
            // single line.
            tagView.measure(MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.AT_MOST), 0);
            // The time is always subtracted; tag and one gap only when the tag shows. E.g. width 600,
            // padding 30, tag 150, time 90: 600 - 60 - 150 - 90 - 30 = 270.
            curWidth = curWidth - tagView.getMeasuredWidth() - padding;
        }
        // Clamp so that a wide time plus tag leaves the title at zero width rather than a negative
        // exact spec.
        if (curWidth < 0) {
            curWidth = 0;
        }


        titleView.measure(MeasureSpec.makeMeasureSpec(curWidth, MeasureSpec.EXACTLY), 0);
        // Height is the taller of the title and 14 dp, and of the tag when it shows, so an empty
        // title still keeps the row from collapsing.
        int curHeight = Math.max(titleView.getMeasuredHeight(), ViewUtils.dp(14));
        setMeasuredDimension(width, tagView.getVisibility() == VISIBLE ? Math.max(curHeight, tagView.getMeasuredHeight()) : curHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
       int curLeft = 0;

        // Layout mirrors measurement: the tag starts at x 0 and the title follows after the tag
        // plus one gap, each centered vertically.
        if (tagView.getVisibility() == VISIBLE) {
            ViewUtils.layoutCenterVertical(tagView, this, curLeft);
            curLeft += tagView.getMeasuredWidth() + padding;
        }

        ViewUtils.layoutCenterVertical(titleView, this, curLeft);
        // The time is right-aligned on its own, ending one gap before the right edge, regardless
        // of how wide the title ended up.
        curLeft = getMeasuredWidth() - padding - timeView.getMeasuredWidth();
        ViewUtils.layoutCenterVertical(timeView, this, curLeft);
    }


}
