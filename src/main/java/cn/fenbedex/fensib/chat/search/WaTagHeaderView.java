/*
 * Header card for a tag: the tag name in blue on one line, a fixed subtitle under it, and a
 * SearchResultView pinned at the right and centred vertically. The height is fixed at twice
 * itemHeight, which is 60dp. setTagValue changes the shown name after construction. The listener
 * set here lives in a static field, so it is shared by every instance.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class WaTagHeaderView extends FrameLayout{

    public TextView titleView;
    private TextView subtitleView;
    private String tagName;
    private SearchResultView tagIcon;

    private static TagClickListener tagListener;

    public void setOnTagListener(TagClickListener listener) {
        this.tagListener = listener;
    }


    public WaTagHeaderView(@NonNull Context context, String tagName) {
        super(context);

        setBackgroundColor(0xFFFFFFFF);

        this.tagName = tagName;

        itemHeight =  ViewUtils.dpToPx(30);
        paddingX =  ViewUtils.dpToPx(12);
        paddingRight = ViewUtils.dpToPx(12);

        titleView = new TextView(context);
        titleView.setTextSize(15.0f);
        titleView.setTextColor(0xFF0048A0);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setTextSize(12.0f);
        subtitleView.setTextColor(0xFF808080);
        addView(subtitleView);


        tagIcon = new SearchResultView(context);
        addView(tagIcon);

        titleView.setText(this.tagName);
        subtitleView.setText("新话题");
    }


    public void setTagValue(String tagName) {
        titleView.setText(tagName);
        titleView.requestLayout();
    }

    protected int itemHeight;


    protected int paddingX;
    protected int paddingRight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        titleView.measure(0, 0);
        // The icon is first measured without constraints so that its natural width is known before
        // the text width is derived.
        tagIcon.measure(0, 0);

        // Text width leaves room for the icon, both side paddings and the default padding; for
        // example 360px wide, a 40px icon, a 36px paddingX and a 48px default padding give 360 -
        // 40 - 72 - 48 = 200px.
        int nameWidth = width - tagIcon.getMeasuredWidth() - paddingX * 2 - ViewUtils.getDefaultPadding();

        titleView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST), 0);
        subtitleView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST), 0);

        setMeasuredDimension(width, itemHeight * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = ViewUtils.getDefaultPadding() + paddingX;
        ViewUtils.layoutAt(titleView, x, ViewUtils.dpToPx(10));
        // Both texts start 10dp from the top, with the subtitle placed directly under the title's
        // measured height.
        ViewUtils.layoutAt(subtitleView, x, ViewUtils.dpToPx(10) + titleView.getMeasuredHeight());
        // The icon's right edge sits paddingRight from the view's right, and it is centred
        // vertically by taking half the leftover height.
        ViewUtils.layoutAt(tagIcon, r - l - paddingRight - tagIcon.getMeasuredWidth(), (b - t - tagIcon.getMeasuredHeight()) / 2);
    }
}
