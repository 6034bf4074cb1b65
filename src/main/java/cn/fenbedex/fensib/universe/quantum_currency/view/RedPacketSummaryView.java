/*
 * Draws a fixed-height summary header: a coloured arc with a centred avatar and name row, a
 * message line below them, and a grey footer line with a 1dp divider at the bottom. Its views are
 * filled in from outside, which is why the avatar, name, message, footer and background fields are
 * public. The total height is always 255dp.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.universe.red_package.view.ArcView;

import unnamed.ViewUtils;

public class RedPacketSummaryView extends FrameLayout {
    public ArcView backgroundView;
    private LinearLayout infoLayout;
    public ImageView avatarView;
    public TextView nameView;
    public TextView messageView;
    public TextView footerText;
    private View dividerView;

    /**
     * The field initialiser converts 30dp to pixels before the constructor body runs, so the
     * avatar layout params can use it.
     */
    private int avatarSize = ViewUtils.dpToPx(30);

    public RedPacketSummaryView(@NonNull Context context) {
        super(context);

        backgroundView = new ArcView(context);
        backgroundView.setBgColor(0xff9452f3);
        addView(backgroundView);

        infoLayout = new LinearLayout(context);
        infoLayout.setGravity(Gravity.CENTER);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(infoLayout);

        avatarView = new ImageView(context);
        avatarView.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        infoLayout.addView(avatarView);

        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(18);
        nameView.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        infoLayout.addView(nameView);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(13);
        addView(messageView);

        footerText = new TextView(context);
        footerText.setTextColor(0xff868082);
        footerText.setTextSize(13);
        footerText.setGravity(Gravity.CENTER_VERTICAL);
        footerText.setPadding(ViewUtils.dpToPx(13), 0, 0, 0);
        addView(footerText);

        dividerView = new View(context);
        dividerView.setBackgroundColor(0xfff4f4f4);
        addView(dividerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width from the spec is used; the height spec is ignored, because the view
        // always measures 255dp tall.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(backgroundView, width, ViewUtils.dpToPx(220));
        ViewUtils.measureExactly(infoLayout, width, ViewUtils.dpToPx(40));
        ViewUtils.measureExactly(messageView, width, ViewUtils.dpToPx(30));
        ViewUtils.measureExactly(footerText, width, ViewUtils.dpToPx(30));
        ViewUtils.measureExactly(dividerView, width, ViewUtils.dpToPx(1));
        setMeasuredDimension(width, ViewUtils.dpToPx(255));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(backgroundView, 0, 0);
        // The info row starts 70dp from the top, and the message sits directly under it at 110dp
        // to 140dp; both are measured at full width, so their left is 0 and the centring comes
        // from gravity.
        ViewUtils.layoutAt(infoLayout, (getMeasuredWidth() - infoLayout.getMeasuredWidth()) / 2, ViewUtils.dpToPx(70));
        ViewUtils.layoutAt(messageView, (getMeasuredWidth() - messageView.getMeasuredWidth()) / 2, infoLayout.getBottom());
        // The footer is pinned to the bottom: 255 minus 1 minus 30 puts its top at 224dp, 4dp
        // below the 220dp arc.
        ViewUtils.layoutAt(footerText, 0, getMeasuredHeight() - dividerView.getMeasuredHeight() - footerText.getMeasuredHeight());
        // The divider starts 15dp from the left, directly under the footer, at 254dp, filling the
        // last 1dp of the view.
        ViewUtils.layoutAt(dividerView, ViewUtils.dpToPx(15), footerText.getBottom());
    }
}
