/*
 * Shows a full-screen overlay for opening a red packet: a card with the sender's avatar and name,
 * the wish text, a round open button, an optional link to the claim list and a close button. The
 * constructor uses type and isExpired to decide whether the button and the link start out visible.
 * Tapping open posts the packet id and uid with HttpClient. A failed reply switches the card to
 * its sold-out state; a successful one notifies the hosting context, opens RedPacketListView and
 * detaches this overlay. onMeasure and onLayout size and place every child at fixed dp offsets
 * from the card.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.chat.room.ui.item.ListenerHub;

import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.ViewUtils;

public class RedPacketOpenView extends FrameLayout{

    private LinearLayout headerLayout;
    private ImageView backgroundView;
    private ImageView avatarView;
    private TextView titleView;
    private TextView wishView;
    private TextView openButton;
    private TextView detailView;
    private ImageView closeView;

    private int iconSize;

    public RedPacketOpenView(@NonNull Context context, final long packetId, final int uid, String avatar, String nickname, String wishes, final String type, boolean isExpired) {
        super(context);
        setBackgroundColor(0x80000000);

        iconSize = ViewUtils.dpToPx(24);

        //背景
        backgroundView  = new ImageView(context);
        backgroundView.setBackgroundResource(R.drawable.red_packet_bg);
        addView(backgroundView);
        // Returning true consumes every touch on the card, so taps on its empty area stop here;
        // children added after it are drawn above it and still get their touches first.
        backgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(headerLayout);

        avatarView = new ImageView(context);
        ImageLoader.with(context).load(avatar).into(avatarView);
        avatarView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerLayout.addView(avatarView);

        titleView = new TextView(context);
        titleView.setTextColor(0xfffde0af);
        titleView.setTextSize(14);
        titleView.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        titleView.setText(nickname + "的红包");
        headerLayout.addView(titleView);

        wishView = new TextView(context);
        wishView.setGravity(Gravity.CENTER);
        wishView.setTextColor(0xfffde0af);
        wishView.setTextSize(20);
        wishView.setMaxLines(2);
        wishView.setEllipsize(TextUtils.TruncateAt.END);
        wishView.setText(wishes);
        addView(wishView);

        openButton = new TextView(context);
        openButton.setGravity(Gravity.CENTER);
        openButton.setTextSize(32);
        openButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        openButton.setText("开");
        openButton.setTextColor(0xfff45d4d);
        openButton.setBackground(ContextCompat.getDrawable(context, R.drawable.red_packet_button));
        addView(openButton);
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a request; the button is hidden only when a failure reply
                // arrives, and the whole view is detached on success.
                grabRedPacket(packetId, uid);
            }
        });

        detailView = new TextView(context);
        detailView.setTextSize(14);
        detailView.setTextColor(0xfffde0af);
        detailView.setGravity(Gravity.CENTER);
        addView(detailView);
        detailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().detachView(RedPacketOpenView.this);
                RedPacketListView view = new RedPacketListView(getContext(), packetId, uid);
                AppUiManager.getInstance().showView(view);

            }
        });
        // Only "random" shows the link at first, but a failed grab later makes it visible for any
        // type.
        if ("random".equals(type)) {
            detailView.setVisibility(VISIBLE);

        } else {
            detailView.setVisibility(GONE);

        }

        // An expired packet shows no open button; if its type is also not "random", it shows
        // neither the button nor the link, only the header and the wish.
        if (isExpired) {
            detailView.setText("查看大家的手气 >");
            openButton.setVisibility(GONE);
        } else {
            detailView.setText("查看领取详情 >");
            openButton.setVisibility(VISIBLE);
        }

        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.red_packet_close);
        addView(closeView);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().detachView(RedPacketOpenView.this);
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

        // The card is a fixed 370dp tall and 60dp narrower than the parent, so the child positions
        // in onLayout do not depend on the parent's height.
        ViewUtils.measureExactly(backgroundView, width - ViewUtils.dpToPx(30) * 2, ViewUtils.dpToPx(370));
        ViewUtils.measureExactly(headerLayout, width, ViewUtils.dpToPx(40));
        ViewUtils.measureExactly(wishView, width - ViewUtils.dpToPx(40) * 2, ViewUtils.dpToPx(50));
        ViewUtils.measureExactly(openButton, ViewUtils.dpToPx(90), ViewUtils.dpToPx(90));
        // The link spans the full width and is placed at x = 0, so its centered gravity, not the
        // layout, centers the text.
        ViewUtils.measureExactly(detailView, width, ViewUtils.dpToPx(20));

        ViewUtils.measureExactly(closeView, ViewUtils.dpToPx(30), ViewUtils.dpToPx(30));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With the card's top at 145dp and its height at 370dp, its bottom is at 515dp; every
        // child below is placed from that edge, so the card must be laid out first. The header
        // goes at 145 + 85 = 230dp.
        ViewUtils.layoutAt(backgroundView, ViewUtils.dpToPx(30), ViewUtils.dpToPx(145));

        ViewUtils.layoutAt(headerLayout, (getMeasuredWidth() - headerLayout.getMeasuredWidth()) / 2, backgroundView.getTop() + ViewUtils.dpToPx(85));

        // The 50dp wish box ends 66dp above the card's bottom, so it starts at 515 - 50 - 66 =
        // 399dp.
        ViewUtils.layoutAt(wishView,(getMeasuredWidth() - wishView.getMeasuredWidth()) / 2, backgroundView.getBottom() - wishView.getMeasuredHeight() - ViewUtils.dpToPx(66));
        // The 90dp button starts at 515 - 90 - 130 = 295dp and ends at 385dp, which leaves 14dp
        // above the wish text.
        ViewUtils.layoutAt(openButton,(getMeasuredWidth() - openButton.getMeasuredWidth()) / 2, backgroundView.getBottom() - openButton.getMeasuredHeight() - ViewUtils.dpToPx(130));

        // The 20dp link starts at 515 - 20 - 20 = 475dp, and the close button goes 30dp below the
        // card, at 545dp.
        ViewUtils.layoutAt(detailView, 0, backgroundView.getBottom() - detailView.getMeasuredHeight() - ViewUtils.dpToPx(20));

        ViewUtils.layoutAt(closeView, (getMeasuredWidth() - closeView.getMeasuredWidth()) / 2, backgroundView.getBottom() + ViewUtils.dpToPx(30));
    }

    /**
     * Posts a JSON body with packet_id and uid, then updates this view from the reply inside the
     * callback; if building the body throws a JSONException, it is only printed and nothing is
     * sent.
     */
    private void grabRedPacket(final long packetId, final int uid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("packet_id", packetId);
            obj.put("uid", uid);
            String url = "https://chatbot.api.example" + "/wallet/red_packet/grab";
            HttpClient.post(url, obj.toString(), new HttpClient.Callback() {
                @Override
                public void done(Exception e, String result) {
                    // On a network error or empty body a toast says so and the open button stays,
                    // so the user can tap again.
                    if (e != null || TextUtils.isEmpty(result)) {
                        AppUiManager.getInstance().showWarningToast("网络异常，请稍后重试");
                        return;
                    }

                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // The reply is nested: the top object holds "result", which holds "error",
                        // which holds "err_code". Each level is read with getString and parsed
                        // again, and a missing member throws to the catch below.
                        JSONObject response = new JSONObject(resultObj.getString("result"));
                        JSONObject serviceObj = new JSONObject(response.getString("error"));
                        String errCode = serviceObj.getString("err_code");

                        // Any err_code other than the string "0" gets the same sold-out state: the
                        // button is hidden, the wish text is replaced and the link appears with
                        // the list text, whatever the type.
                        if (!"0".equals(errCode)) {//抢红包失败
                            openButton.setVisibility(GONE);
                            wishView.setText("手慢了，红包派完了");
                            detailView.setVisibility(VISIBLE);
                            detailView.setText("查看大家的手气 >");

                        } else {
                            JSONObject redPacketObj = new JSONObject(response.getString("red_packet"));
                            // This shadows the packetId parameter, so the list opens with the id
                            // from the response, read as a long.
                            long packetId = redPacketObj.getLong("packet_id");

                            // If the context is a ListenerHub, it is notified with a null argument
                            // before the list opens; other contexts are skipped.
                            if (getContext() instanceof ListenerHub) {
                                ((ListenerHub) getContext()).notifyListeners(null);
                            }

                            RedPacketListView listView = new RedPacketListView(getContext(), packetId, uid);
                            AppUiManager.getInstance().showView(listView);
                            AppUiManager.getInstance().detachView(RedPacketOpenView.this);
                        }



                    } catch (JSONException ex) {
                        // A reply that fails to parse is only printed, so the view stays as it
                        // was.
                        ex.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
