/*
 * Fixed-height header for the red packet claim list. It shows a curved arc backdrop with the
 * sender's avatar and name, a message line, a claim-status line and a thin divider.
 * RedPackageRecordView creates it as the list header and later writes the loaded packet data into
 * its public views. onMeasure gives every child a fixed height at full width and reports 255dp in
 * total; onLayout stacks the children using fixed offsets and the bottoms of earlier children.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class RedPackageHeaderView extends FrameLayout {

    private int avatarSize = ViewUtils.dpToPx(24);

    public ArcView arcView;
    private LinearLayout infoRow;
    public ImageView avatarView;
    public TextView titleView;
    public TextView messageView;
    public TextView statusView;
    private View dividerView;

    public RedPackageHeaderView(@NonNull Context context) {
        super(context);

        arcView = new ArcView(context);
        this.addView(arcView);

        infoRow = new LinearLayout(context);
        {
            infoRow.setGravity(Gravity.CENTER);
            infoRow.setOrientation(LinearLayout.HORIZONTAL);

        }
        this.addView(infoRow);

        avatarView = new ImageView(context);
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            avatarView.setLayoutParams(lp);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        infoRow.addView(avatarView);

        titleView = new TextView(context);
        {
            titleView.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
            titleView.setTextColor(0xFFFDE0AF);
            titleView.setTextSize(16);
        }
        infoRow.addView(titleView);

        messageView = new TextView(context);
        {
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextColor(0xFFFDE0AF);
            messageView.setTextSize(12);
        }
        this.addView(messageView);

        statusView = new TextView(context);
        {
            statusView.setTextColor(0xFFB2B1B1);
            statusView.setTextSize(15);
            statusView.setGravity(Gravity.CENTER_VERTICAL);
            statusView.setPadding(ViewUtils.dpToPx(13), 0, 0, 0);

            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(40));
            lp.leftMargin = ViewUtils.dpToPx(10);
            statusView.setLayoutParams(lp);
        }
        this.addView(statusView);

        dividerView = new View(context);
        {
            dividerView.setBackgroundColor(0xFFF4F4F4);
        }
        this.addView(dividerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // With this exact 220dp height and ArcView's 80dp default depth, the filled rectangle ends
        // at 140dp and the curve dips to 180dp at the center.
        ViewUtils.measureExactly(arcView, width, ViewUtils.dpToPx(220));
        ViewUtils.measureExactly(infoRow, width, ViewUtils.dpToPx(40));
        ViewUtils.measureExactly(messageView, width, ViewUtils.dpToPx(30));
        ViewUtils.measureExactly(statusView, width, ViewUtils.dpToPx(40));
        ViewUtils.measureExactly(dividerView, width, ViewUtils.dpToPx(1));

        // The offsets add up within this height: info row 70–110dp, message 110–140dp, status
        // 210–250dp and divider 250–251dp, leaving the last 4dp empty.
        setMeasuredDimension(width, ViewUtils.dpToPx(255));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(arcView, 0, 0);
        ViewUtils.layoutAt(infoRow, (getMeasuredWidth() - infoRow.getMeasuredWidth()) / 2, ViewUtils.dpToPx(70));
        // Each child is placed after the view whose bottom it reads, so the order of these calls
        // matters.
        ViewUtils.layoutAt(messageView, (getMeasuredWidth() - messageView.getMeasuredWidth()) / 2, infoRow.getBottom());
        // The 70dp gap puts the status line below the lowest point of the arc's curve, at 180dp.
        ViewUtils.layoutAt(statusView, 0, messageView.getBottom() + ViewUtils.dpToPx(70));
        ViewUtils.layoutAt(dividerView, ViewUtils.dpToPx(15), statusView.getBottom());
    }
}
