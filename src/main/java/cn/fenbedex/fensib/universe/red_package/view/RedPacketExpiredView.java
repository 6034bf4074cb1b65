/*
 * Builds a full-screen overlay for a red packet that can no longer be opened: a card image with
 * the sender's avatar and name, a fixed notice, a link to the claim details and a close button.
 * The constructor creates and wires every child. onMeasure gives most children exact sizes taken
 * from the parent's size, and onLayout places them, so the two methods must agree. Tapping the
 * link uses the type string to pick a detail view or a list view, shows it through AppUiManager
 * and then detaches this overlay; the close button only detaches it.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

import unnamed.ClickGuard;
import unnamed.ImageLoader;
import unnamed.ViewUtils;

public class RedPacketExpiredView extends FrameLayout{

    private LinearLayout headerLayout;
    private ImageView backgroundView;
    private ImageView avatarView;
    private TextView titleView;
    private TextView messageView;
    private TextView detailView;
    private ImageView closeView;

    private int iconSize;

    /**
     * redUid and uid are passed on to the view that the link opens, nickname and portrait only
     * fill the header, and type picks which view the link opens.
     */
    public RedPacketExpiredView(@NonNull final Context context, String nickname, String portrait, final long redUid, final int uid, final String type) {
        super(context);
        setBackgroundColor(0x80000000);
        iconSize = ViewUtils.dpToPx(24);
        //背景
        backgroundView  = new ImageView(context);
        backgroundView.setBackgroundResource(R.drawable.red_packet_cover);
        addView(backgroundView);

        headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(headerLayout);

        avatarView = new ImageView(context);
        ImageLoader.with(context).load(portrait).into(avatarView);
        avatarView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerLayout.addView(avatarView);

        titleView = new TextView(context);
        titleView.setTextColor(0xffecbe7e);
        titleView.setTextSize(15);
        titleView.setText(nickname + "的红包");
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        headerLayout.addView(titleView);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xffecbe7e);
        messageView.setTextSize(18);
        messageView.setLineSpacing(ViewUtils.dpToPx(8), 1.0f);
        messageView.setPadding(ViewUtils.dpToPx(40), 0, ViewUtils.dpToPx(40), 0);
        messageView.setText("该红包已超过24小时。如已领取，可在“红包记录”中查看。");
        addView(messageView);

        detailView = new TextView(context);
        detailView.setTextColor(0xffecbe7e);
        detailView.setTextSize(15);
        detailView.setGravity(Gravity.CENTER);
        detailView.setText("查看领取详情 > ");
        addView(detailView);
        detailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both guards run before any view is built, so a rejected tap changes nothing on
                // screen.
                if (ClickGuard.isFastClick()) {
                    return;
                }

                if (ClickGuard.isBlocked(context)) {
                    return;
                }

                // Only "private" and "group_random" are handled; any other type, null included,
                // makes the tap do nothing and leaves the overlay open.
                if ("private".equals(type)) {
                    RedPacketDetailView view = new RedPacketDetailView(getContext(), uid, redUid);
                    AppUiManager.getInstance().showView(view);
                    AppUiManager.getInstance().detachView(RedPacketExpiredView.this);

                } else if ("group_random".equals(type)) {
                    RedPacketListView listView = new RedPacketListView(getContext(), redUid, uid);
                    AppUiManager.getInstance().showView(listView);
                    AppUiManager.getInstance().detachView(RedPacketExpiredView.this);

                }
            }
        });

        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.red_packet_close);
        addView(closeView);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().detachView(RedPacketExpiredView.this);
            }
        });

        // consume clicks so they do not reach views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The card loses 30dp on each side and 120dp of height; for a 360dp by 640dp parent it is
        // 300dp by 520dp.
        ViewUtils.measureExactly(backgroundView, width - ViewUtils.dpToPx(30) * 2, height - ViewUtils.dpToPx(120));
        ViewUtils.measureExactly(headerLayout, width - ViewUtils.dpToPx(35) * 2, ViewUtils.dpToPx(40));

        ViewUtils.measureExactly(messageView, width, ViewUtils.dpToPx(60));
        // A spec of 0 is UNSPECIFIED with size 0, so the link is measured at the natural size of
        // its text, which onLayout then centers.
        detailView.measure(0, 0);

        ViewUtils.measureExactly(closeView, ViewUtils.dpToPx(30), ViewUtils.dpToPx(30));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The 30dp left offset matches the 30dp trimmed from each side in onMeasure, which centers
        // the card; a 40dp top plus a height of the parent minus 120dp leaves 80dp below it.
        ViewUtils.layoutAt(backgroundView, ViewUtils.dpToPx(30), ViewUtils.dpToPx(40));
        ViewUtils.layoutAt(headerLayout, (getMeasuredWidth() - headerLayout.getMeasuredWidth()) / 2, ViewUtils.dpToPx(150));
        // This must run after the header is laid out, because the header's bottom is read here;
        // the message starts 8dp under it.
        ViewUtils.layoutAt(messageView,(getMeasuredWidth() - messageView.getMeasuredWidth()) / 2, headerLayout.getBottom() + ViewUtils.dpToPx(8));

        // The link sits 20dp above the card's bottom edge, so the card has to be laid out first.
        ViewUtils.layoutAt(detailView, (getMeasuredWidth() - detailView.getMeasuredWidth()) / 2, backgroundView.getBottom() - detailView.getMeasuredHeight() - ViewUtils.dpToPx(20));

        // The close button hangs 20dp below the card, and with its 30dp height it ends 30dp above
        // the parent's bottom.
        ViewUtils.layoutAt(closeView, (getMeasuredWidth() - closeView.getMeasuredWidth()) / 2, backgroundView.getBottom() + ViewUtils.dpToPx(20));
    }
}
