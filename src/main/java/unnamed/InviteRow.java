/*
 * Draws an invite row: an icon at left, a title with a subtitle beneath it, an arrow at right, and
 * optional divider lines above and below. The caller sets the texts and icon with setContent and
 * the lines with setTopLines and setBottomLine. onMeasure fixes the row height from the icon size,
 * and onLayout centers the text block and the arrow within that height.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
public class InviteRow extends FrameLayout {

    private int padding;
    private View topLine;
    private ImageView icon;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView arrowView;
    private View bottomLine;

    /**
     * iconSize also sets the row height. With padding 16 on each side, the row is 16 * 2 + 40 = 72
     * in dpToPx units.
     */
    private int iconSize;
    private int arrowSize;
    private int rightPadding;

    /**
     * Stays null until setBottomLine(true, …) is called. onLayout treats null as false, so the
     * line is then full width.
     */
    private Boolean showBottomLine;

    public InviteRow(@NonNull Context context) {
        super(context);

        this.setBackgroundColor(Color.WHITE);
        padding = ViewUtils.dpToPx(16);
        rightPadding = ViewUtils.dpToPx(12);
        iconSize = ViewUtils.dpToPx(40);
        arrowSize = ViewUtils.dpToPx(18);

        topLine = new View(context);
        topLine.setBackgroundColor(UiUtils.getNavigationColor());
        this.addView(topLine);

        icon = new ImageView(context);
        // This icon and the two texts below stay as set here if setContent is never called.
        icon.setBackgroundResource(R.drawable.icon_todolist_create);
        this.addView(icon);

        titleView = new TextView(context);
        titleView.setText("邀请微信好友");
        titleView.setTextSize(16);
        titleView.setTextColor(0xFF191919);
        this.addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setText("呼唤你的微信朋友");
        subtitleView.setTextColor(0xFF9D9D9D);
        subtitleView.setTextSize(12);
        this.addView(subtitleView);

        arrowView = new ImageView(context);
        arrowView.setBackgroundResource(R.drawable.icon_arrow_right);
        this.addView(arrowView);

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(UiUtils.getNavigationColor());
        this.addView(bottomLine);
    }

    /**
     * id is a drawable resource, applied as the icon's background.
     */
    public void setContent(String title, String subTitle, int id) {
        titleView.setText(title);
        subtitleView.setText(subTitle);
        icon.setBackgroundResource(id);
    }

    public void setTopLines(boolean show) {
        if (show) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
    }

    /**
     * When show is false, the second argument is ignored and showBottomLine keeps whatever value
     * it had before.
     */
    public void setBottomLine(boolean show, boolean isShowBottomLine) {
        if (show) {
            bottomLine.setVisibility(View.VISIBLE);
            showBottomLine = isShowBottomLine;
        } else {
            bottomLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(topLine, width, ViewUtils.dpToPx(0.5f));

        ViewUtils.measureExactly(icon, iconSize, iconSize);

        // Text width is what is left after three paddings, the icon, the arrow and the right
        // padding. For a 360-wide row: 360 - 48 - 40 - 18 - 12 = 242.
        int restWidth = width - 3 * padding - icon.getMeasuredWidth()
                - arrowSize - rightPadding;
        // Height spec 0 (UNSPECIFIED) lets each text pick its own height within that width.
        titleView.measure(MeasureSpec.makeMeasureSpec(restWidth, MeasureSpec.AT_MOST), 0);
        subtitleView.measure(MeasureSpec.makeMeasureSpec(restWidth, MeasureSpec.AT_MOST), 0);

        ViewUtils.measureExactly(arrowView, arrowSize, arrowSize);

        ViewUtils.measureExactly(bottomLine, width, ViewUtils.dpToPx(0.5f));

        setMeasuredDimension(width, padding * 2 + icon.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(topLine, 0, 0);

        int iconL = padding;
        int iconT = padding;
        ViewUtils.layoutAt(icon, iconL, iconT);

        int textL = iconL + icon.getMeasuredWidth() + padding;
        // Title and subtitle are centered as one block. For a 72-tall row with a 22-tall title and
        // a 16-tall subtitle, textT = (72 - 22 - 16) / 2 = 17.
        int textT = (getMeasuredHeight() - titleView.getMeasuredHeight()
                - subtitleView.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(titleView, textL, textT);
        // The subtitle starts at the title's bottom edge, which is valid only after the title was
        // laid out on the line above.
        ViewUtils.layoutAt(subtitleView, textL, titleView.getBottom());

        // The bottom line occupies the row's last pixels, mirroring the top line at 0.
        int bottomTop = getMeasuredHeight() - bottomLine.getMeasuredHeight();
        // Only an explicit true insets the line to start at textL, under the text.
        if (Boolean.TRUE.equals(showBottomLine)) {
            ViewUtils.layoutAt(bottomLine, textL, bottomTop);
        } else {
            ViewUtils.layoutAt(bottomLine, 0, bottomTop);
        }


        int arrowL = getMeasuredWidth() - arrowView.getMeasuredWidth() - rightPadding;
        // The arrow is centered vertically. For a 72-tall row and an 18 arrow, its top is (72 -
        // 18) / 2 = 27.
        int arrowT = (getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(arrowView, arrowL, arrowT);
    }
}
