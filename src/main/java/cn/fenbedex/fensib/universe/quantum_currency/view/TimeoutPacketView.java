/*
 * Shows an overlay for a packet older than 24 hours, saying it can no longer be opened and
 * pointing to the quantum_currency records. Its background, header and message use the same
 * geometry as the expired overlay. It adds a details link that, depending on packetMode, replaces
 * this overlay with PacketRecordView or RedPacketRecordView for the same packetId and uid.
 * Children get fixed sizes first, then positions taken from the background's bounds.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.graphics.Color;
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

public class TimeoutPacketView extends FrameLayout {

    private ImageView backgroundView;
    private LinearLayout infoLayout;
    private TextView nameText;
    private TextView tipText;
    private TextView detailText;
    private ImageView closeButton;
    private ImageView avatar;

    private int padding;

    public TimeoutPacketView(@NonNull Context context, String name, String avatarUrl,
                             long packetId, int uid, String packetMode) {
        super(context);

        setBackgroundColor(0x80000000);

        padding = ViewUtils.dpToPx(30);

        backgroundView = new ImageView(context);
        backgroundView.setBackgroundResource(R.drawable.bg_packet_protrait);
        addView(backgroundView);

        infoLayout = new LinearLayout(context);
        infoLayout.setGravity(Gravity.CENTER);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(infoLayout);

        avatar = new ImageView(context);
        ImageLoader.with(context).load(avatarUrl).into(avatar);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(padding, padding);
        avatar.setLayoutParams(layoutParams);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        infoLayout.addView(avatar);

        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(15);
        nameText.setText(name + "的" + getResources().getString(R.string.quantum_currency) + "红包");
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        infoLayout.addView(nameText);

        tipText = new TextView(context);
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextColor(Color.WHITE);
        tipText.setTextSize(18);
        tipText.setLineSpacing(ViewUtils.dpToPx(8), 1);
        tipText.setPadding(ViewUtils.dpToPx(40), 0, ViewUtils.dpToPx(40), 0);
        tipText.setText("该" + getResources().getString(R.string.quantum_currency) + "红包已超过24小时。如已领取，可在“" +
                getResources().getString(R.string.quantum_currency)+ "记录”中查看。");
        addView(tipText);

        detailText = new TextView(context);
        detailText.setTextColor(Color.WHITE);
        detailText.setTextSize(15);
        detailText.setGravity(Gravity.CENTER);
        detailText.setText("查看领取详情 > ");
        addView(detailText);

        detailText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ClickGuard checks gate navigation; a rejected click does nothing.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ClickGuard.isBlocked(context)) {
                    return;
                }

                // Only "private" and "group_random" lead anywhere. Any other packetMode, including
                // null, leaves the overlay open. In both branches the new view is shown before
                // this one is detached.
                if ("private".equals(packetMode)) {
                    PacketRecordView view = new PacketRecordView(getContext(), packetId, uid);
                    AppUiManager.getInstance().showView(view);
                    AppUiManager.getInstance().detachView(TimeoutPacketView.this);
                } else if ("group_random".equals(packetMode)) {
                    RedPacketRecordView view = new RedPacketRecordView(getContext(), packetId, uid);
                    AppUiManager.getInstance().showView(view);
                    AppUiManager.getInstance().detachView(TimeoutPacketView.this);
                }
            }
        });

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.btn_close_packet);
        addView(closeButton);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().detachView(TimeoutPacketView.this);
            }
        });


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // block the event to bottom.
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The background has 30dp side margins and is 120dp shorter than the overlay, matching the
        // expired overlay.
        ViewUtils.measureExactly(backgroundView, width - padding * 2, height - ViewUtils.dpToPx(120));
        ViewUtils.measureExactly(infoLayout, width - ViewUtils.dpToPx(35) * 2, ViewUtils.dpToPx(40));

        ViewUtils.measureExactly(tipText, width, ViewUtils.dpToPx(60));
        // measure(0, 0) passes an UNSPECIFIED spec, so the link takes its natural text size.
        // onLayout centers the link by that measured width.
        detailText.measure(0, 0);
        ViewUtils.measureExactly(closeButton, ViewUtils.dpToPx(30), ViewUtils.dpToPx(30));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(backgroundView, ViewUtils.dpToPx(30), ViewUtils.dpToPx(40));
        ViewUtils.layoutAt(infoLayout, (getMeasuredWidth() - infoLayout.getMeasuredWidth()) /2, ViewUtils.dpToPx(150));
        ViewUtils.layoutAt(tipText, (getMeasuredWidth() - tipText.getMeasuredWidth()) / 2, infoLayout.getBottom() + ViewUtils.dpToPx(8));
        // The link sits inside the background's bottom edge. For a 640dp-tall overlay the
        // background ends at 560dp, so the link's bottom lands at 540dp.
        ViewUtils.layoutAt(detailText, (getMeasuredWidth() - detailText.getMeasuredWidth()) / 2, backgroundView.getBottom() - detailText.getMeasuredHeight() - ViewUtils.dpToPx(20));

        // The close button sits 20dp under the background: 580–610dp on a 640dp-tall overlay.
        ViewUtils.layoutAt(closeButton, (getMeasuredWidth() - closeButton.getMeasuredWidth()) / 2, backgroundView.getBottom() + ViewUtils.dpToPx(20));

    }
}
