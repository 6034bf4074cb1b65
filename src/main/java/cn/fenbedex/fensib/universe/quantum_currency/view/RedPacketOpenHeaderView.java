/*
 * Builds the screen shown after a red packet is opened. The constructor stacks a title bar, a
 * coloured arc background, a sender row, a message line and an amount row with a coin icon, then
 * starts one HTTP fetch. The amount text comes straight from the constructor argument. The fetch
 * callback fills in only the sender avatar, the sender name line and the message. onMeasure gives
 * each child a fixed height at full width, and onLayout stacks them from the top, each placed
 * relative to the bottom of the child above it.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.red_package.view.ArcView;
import cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView;

import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.CenteredTitleBar;
import unnamed.ViewUtils;

public class RedPacketOpenHeaderView extends FrameLayout {
    private CenteredTitleBar titleBar;
    private ArcView backgroundView;
    private LinearLayout infoLayout;
    private ImageView senderAvatarView;
    private TextView senderNameView;
    private TextView messageView;
    private LinearLayout amountLayout;
    private ImageView coinIconView;
    /**
     * Holds coinNumber from the constructor; the fetch never changes it, and being public, outside
     * code can replace it.
     */
    public TextView amountView;

    /**
     * 30dp converted to pixels, used as both sides of the square sender avatar.
     */
    private int avatarSize;

    /**
     * updateId and photo are used only to build the request, and coinNumber only for the amount
     * text; all children must exist before loadPacket runs at the end, because its callback writes
     * into them.
     */
    public RedPacketOpenHeaderView(@NonNull Context context, long updateId, int photo, int coinNumber) {
        super(context);

        setBackgroundColor(Color.WHITE);

        avatarSize = ViewUtils.dpToPx(30);

        titleBar = new CenteredTitleBar(context);
        titleBar.setTitle("");
        titleBar.setArrowColor(true);
        // The right-hand label is the quantum currency string resource followed by a fixed text
        // suffix.
        titleBar.setRightText(getResources().getString(R.string.quantum_currency) + "记录");
        titleBar.setRightTextColor(Color.WHITE);
        titleBar.setBackgroundColor(0xff9452f3);
        addView(titleBar);

        titleBar.getRightTvView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the app-wide back handling first and only then shows a new
                // RedPacketRecordView, passing the value 2 through unchanged.
                AppUiManager.getInstance().handleBack();
                RedPacketRecordView recordView = new RedPacketRecordView(getContext(), 2);
                AppUiManager.getInstance().showView(recordView);
            }
        });

        backgroundView = new ArcView(context);
        backgroundView.setBgColor(0xff9452f3);
        addView(backgroundView);

        infoLayout = new LinearLayout(context);
        infoLayout.setGravity(Gravity.CENTER);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(infoLayout);

        senderAvatarView = new ImageView(context);
        senderAvatarView.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
        senderAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        infoLayout.addView(senderAvatarView);

        senderNameView = new TextView(context);
        senderNameView.setTextColor(Color.WHITE);
        senderNameView.setTextSize(18);
        senderNameView.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        infoLayout.addView(senderNameView);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(13);
        addView(messageView);

        amountLayout = new LinearLayout(context);
        amountLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Bottom gravity lines the number and the coin icon up along the row's bottom edge, and
        // the pair is centred horizontally because the row is measured at full width.
        amountLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(amountLayout);

        amountView = new TextView(context);
        amountView.setTextColor(Color.WHITE);
        amountView.setTextSize(44);
        amountView.setGravity(Gravity.TOP);
        amountView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        amountView.setText(coinNumber + "");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8dp right margin is the gap between the number and the coin icon that follows it.
        layoutParams.rightMargin = ViewUtils.dpToPx(8);
        amountLayout.addView(amountView,layoutParams);

        coinIconView = new ImageView(context);
        coinIconView.setImageResource(R.drawable.ic_crystal_coin);
        // The icon is fixed at 24dp by 40dp regardless of the drawable's own size.
        amountLayout.addView(coinIconView, new ViewGroup.LayoutParams(ViewUtils.dpToPx(24), ViewUtils.dpToPx(40)));

        loadPacket(updateId, photo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes exactly the size in the specs, whatever their mode; the children's
        // fixed heights below do not affect it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(titleBar, width, ViewUtils.dpToPx(48));
        ViewUtils.measureExactly(backgroundView, width, ViewUtils.dpToPx(300));
        // infoLayout and messageView are measured at full width, so the centring arithmetic in
        // onLayout yields a left of 0; the visible centring comes from their CENTER gravity.
        ViewUtils.measureExactly(infoLayout, width, ViewUtils.dpToPx(40));
        ViewUtils.measureExactly(messageView, width, ViewUtils.dpToPx(30));
        ViewUtils.measureExactly(amountLayout, width, ViewUtils.dpToPx(48));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The arc starts directly under the 48dp title bar, so layoutAt must already have
        // positioned titleBar for getBottom to be valid.
        ViewUtils.layoutAt(backgroundView, 0, titleBar.getBottom());

        //info
        int infoLeft = (getMeasuredWidth() - infoLayout.getMeasuredWidth()) / 2;
        // Example: the arc top is 48dp, so the sender row spans 64dp to 104dp.
        int infoTop = backgroundView.getTop() + ViewUtils.dpToPx(16);
        ViewUtils.layoutAt(infoLayout, infoLeft, infoTop);

        //messageTv
        int messageLeft = (getMeasuredWidth() - messageView.getMeasuredWidth()) / 2;
        int messageTop = infoLayout.getBottom();
        ViewUtils.layoutAt(messageView, messageLeft, messageTop);

        //amount.
        int amountTop = messageView.getBottom() + ViewUtils.dpToPx(32);
        ViewUtils.layoutAt(amountLayout,0,amountTop);
    }

    /**
     * Fetches the packet details asynchronously and fills in the sender avatar, name and message
     * when the response arrives; until then those views stay empty.
     */
    private void loadPacket(long updateId, int photo) {
        try {
            String url = "https://chatbot.api.example/wallet/token_packet/get?packet_id=" + updateId + "&uid=" + photo;
            HttpClient.get(url, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception error, String jsonData) {
                    // On a network error or an empty body, the view keeps only what the
                    // constructor set.
                    if (error != null || TextUtils.isEmpty(jsonData)) return;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // The result value is read as text and parsed again, so it can be either a
                        // nested object or a JSON-encoded string.
                        JSONObject resultObject = new JSONObject(jsonObject.getString("result"));
                        // These reads discard their values, but each one throws JSONException if
                        // its key is missing or has the wrong type, which skips every view update
                        // below.
                        resultObject.getInt("packet_id");
                        resultObject.getInt("sender_uid");
                        resultObject.getInt("receive_uid");
                        resultObject.getString("total_coin");
                        resultObject.getInt("total_user");
                        resultObject.getLong("created_at");
                        // The message text is nested one level down, inside the content object.
                        String content = new JSONObject(resultObject.getString("content"))
                                .getString("text");
                        resultObject.getString("state");
                        resultObject.getString("type");
                        JSONObject userInfo = new JSONObject(resultObject.getString("sender"));

                        ImageLoader.with(getContext())
                                .load(userInfo.getString("avatar"))
                                .into(senderAvatarView);

                        // The name line is the sender's name, a fixed joining character, the
                        // currency string resource and a fixed packet suffix.
                        senderNameView.setText(userInfo.getString("name") + "的" + getResources().getString(R.string.quantum_currency)+"红包");
                        messageView.setText(content);

                    } catch (JSONException e) {
                        // A parse failure is only logged, and the views keep whatever they showed
                        // before.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
