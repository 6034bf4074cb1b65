/*
 * Shows a red-packet card overlay for one packet and lets the user grab it or view its claims. The
 * constructor builds the views and uses packetMode and amountViewEnable to decide whether the open
 * button and the detail link appear. Pressing the open button runs grabPacket, which posts the
 * packet id and uid. Depending on the reply's error code, it either switches the card to a "too
 * late" state or replaces the card with a record view. Measure and layout use fixed dp sizes
 * anchored to the background image.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.chat.room.ui.item.ListenerHub;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.ViewUtils;

public class PacketCardView extends FrameLayout {

    private ImageView backgroundView;
    private LinearLayout infoLayout;
    private TextView nameText;
    private TextView titleText;
    private TextView openButton;
    private TextView detailText;
    private ImageView closeButton;
    private ImageView avatar;

    private int padding;

    /**
     * packetId and uid are not kept in fields; the click listeners capture them from the
     * constructor's parameters.
     */
    public PacketCardView(@NonNull Context context, long packetId, int uid, String avatarUrl, String name, String title, String packetMode, boolean amountViewEnable) {
        super(context);

        setBackgroundColor(0x80000000);

        padding = ViewUtils.dpToPx(30);

        backgroundView = new ImageView(context);
        backgroundView.setBackgroundResource(R.drawable.bg_packet_card);
        addView(backgroundView);

        infoLayout = new LinearLayout(context);
        infoLayout.setGravity(Gravity.CENTER);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(infoLayout);

        avatar = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding, padding);
        avatar.setLayoutParams(params);
        ImageLoader.with(context).load(avatarUrl).into(avatar);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        infoLayout.addView(avatar);

        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(17);
        nameText.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        nameText.setText(name + "的" + getResources().getString(R.string.quantum_currency) + "红包");
        infoLayout.addView(nameText);

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(20);
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setText(title);
        addView(titleText);


        openButton = new TextView(context);
        openButton.setGravity(Gravity.CENTER);
        openButton.setTextSize(32);
        openButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        openButton.setText("开");
        openButton.setTextColor(Color.WHITE);
        openButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_open_packet));
        addView(openButton);

        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                grabPacket(packetId, uid);
            }
        });

        detailText = new TextView(context);
        detailText.setTextSize(14);
        detailText.setTextColor(Color.WHITE);
        detailText.setGravity(Gravity.CENTER);
        addView(detailText);

        detailText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is detached before the records list is shown, so the list replaces the
                // card rather than stacking over it.
                AppUiManager.getInstance().detachView(PacketCardView.this);

                RedPacketRecordsView recordsView = new RedPacketRecordsView(getContext(), packetId, uid);
                AppUiManager.getInstance().showView(recordsView);
            }
        });

        // The detail link is visible only for the "random" mode. Any other mode, including null,
        // hides it whatever text is set below.
        if ("random".equals(packetMode)) {
            detailText.setVisibility(View.VISIBLE);
        } else {
            detailText.setVisibility(View.GONE);
        }

        // amountViewEnable puts the card in a results state: the link reads as everyone's luck and
        // the open button is hidden. Otherwise the button shows and the link points to claim
        // details. With "random" and false, both the button and the link are visible.
        if (amountViewEnable) {
            detailText.setText("查看大家的手气 >");
            openButton.setVisibility(View.GONE);
        } else {
            detailText.setText("查看领取详情 >");
            openButton.setVisibility(View.VISIBLE);
        }

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.btn_close_packet);
        addView(closeButton);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().detachView(PacketCardView.this);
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
        // The background is the full width minus 30dp on each side and a fixed 444dp tall. In the
        // expired and timeout overlays the background stretches with the overlay's height instead.
        ViewUtils.measureExactly(backgroundView, width - ViewUtils.dpToPx(30) * 2,
                ViewUtils.dpToPx(444));
        // infoLayout and detailText are measured at full width, so centering them or placing them
        // at x=0 gives the same left edge.
        ViewUtils.measureExactly(infoLayout, width, ViewUtils.dpToPx(40));
        ViewUtils.measureExactly(titleText, width - ViewUtils.dpToPx(40) * 2, ViewUtils.dpToPx(50));
        ViewUtils.measureExactly(openButton, ViewUtils.dpToPx(90), ViewUtils.dpToPx(90));
        ViewUtils.measureExactly(detailText, width, ViewUtils.dpToPx(20));
        ViewUtils.measureExactly(closeButton, ViewUtils.dpToPx(30), ViewUtils.dpToPx(30));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The background sits 80dp from the top and is 444dp tall, so its bottom is at 524dp.
        // infoLayout starts 160dp below the background's top, at 240dp.
        ViewUtils.layoutAt(backgroundView, ViewUtils.dpToPx(30), ViewUtils.dpToPx(80));
        ViewUtils.layoutAt(infoLayout, (getMeasuredWidth() - infoLayout.getMeasuredWidth()) /2,
                backgroundView.getTop() + ViewUtils.dpToPx(160));
        // Open button top = 524 - 90 - 130 = 304dp, above the title.
        ViewUtils.layoutAt(openButton, (getMeasuredWidth() - openButton.getMeasuredWidth()) / 2,
                backgroundView.getBottom() - openButton.getMeasuredHeight() - ViewUtils.dpToPx(130));
        // Title top = 524 - 50 - 60 = 414dp, so the title sits below the open button and ends 60dp
        // above the card's bottom.
        ViewUtils.layoutAt(titleText, (getMeasuredWidth() - titleText.getMeasuredWidth()) / 2,
                backgroundView.getBottom() - titleText.getMeasuredHeight() - ViewUtils.dpToPx(60));
        // Detail link top = 524 - 20 - 20 = 484dp. The close button follows 20dp below the card,
        // at 544dp.
        ViewUtils.layoutAt(detailText, 0, backgroundView.getBottom() - detailText.getMeasuredHeight()
                - ViewUtils.dpToPx(20));
        ViewUtils.layoutAt(closeButton, (getMeasuredWidth() - closeButton.getMeasuredWidth()) / 2,
                backgroundView.getBottom() + ViewUtils.dpToPx(20));
    }

    /**
     * Sends the grab request and updates the card from the reply. The body is {packet_id, uid}. A
     * JSONException while building the body stops before any request is sent.
     */
    private void grabPacket(long packetId, int uid) {
        JSONObject body = new JSONObject();
        try {
            body.put("packet_id", packetId);
            body.put("uid", uid);

            HttpClient.post("https://api.service.example" + "/wallet/token_packet/grab", body.toString(),
                    new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    // A transport error or an empty reply only shows a retry toast. The card is
                    // unchanged and the button can be pressed again.
                    if (e != null || TextUtils.isEmpty(result)) {
                        Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        JSONObject response = new JSONObject(result);
                        // result and error are each JSON strings nested inside their parent, so
                        // each is parsed again. A missing key throws and ends in the catch below.
                        JSONObject rst = new JSONObject(response.getString("result"));
                        JSONObject error = new JSONObject(rst.getString("error"));

                        String err_code = error.getString("err_code");
                        // Any err_code other than the string "0" is shown as the packet being
                        // fully taken. The open button is hidden, the title changes, and the link
                        // is forced visible even in non-random modes.
                        if (!"0".equals(err_code)) {
                            openButton.setVisibility(View.GONE);

                            titleText.setText("手慢了，红包派完了");

                            detailText.setVisibility(View.VISIBLE);
                            detailText.setText("查看大家的手气 >");

                        } else {
                            JSONObject packet = new JSONObject(rst.getString("token_packet"));

                            // This local packetId shadows the parameter. It is the id read back
                            // from the server's token_packet, and the record view is opened with
                            // it.
                            long packetId = packet.getLong("packet_id");

                            // Listeners registered on the hosting context are notified with a null
                            // argument after a successful grab. Contexts that are not a
                            // ListenerHub are skipped.
                            if (getContext() instanceof ListenerHub) {
                                ((ListenerHub) getContext()).notifyListeners(null);
                            }

                            RedPacketRecordView view = new RedPacketRecordView(getContext(), packetId, uid);
                            AppUiManager.getInstance().showView(view);

                            // The record view is shown first, then the card is detached.
                            AppUiManager.getInstance().detachView(PacketCardView.this);
                        }

                    } catch (JSONException e1) {
                        // A malformed reply is only logged, and the card keeps its current state.
                        e1.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
