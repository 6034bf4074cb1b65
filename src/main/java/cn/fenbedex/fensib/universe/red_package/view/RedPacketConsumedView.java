/*
 * Shows an opened red packet that the user has received: a red title bar, an arc banner, the
 * sender's avatar and name, the greeting, the amount and a fixed hint. The constructor builds
 * every child and writes the amount from its argument at once. It then starts loadDetail, whose
 * HTTP callback later fills in the avatar, sender name and greeting. onMeasure gives each child a
 * fixed dp height at width w, and onLayout stacks them from the top, with everything below the
 * title drawn over the banner's area. Tapping the title bar's right text leaves this screen for
 * the red packet record view.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.CenteredTitleBar;
import unnamed.ViewUtils;

/**
 * 收到的红包 已开
 */
public class RedPacketConsumedView extends FrameLayout {

    /**
     * Children are kept as fields because onMeasure and onLayout size and place them, and
     * loadDetail writes into avatarView, senderName and greetingText once the request returns.
     */
    private CenteredTitleBar titleBar;
    private ArcView banner;
    private LinearLayout avatarRow;
    private ImageView avatarView;
    private TextView senderName;
    private TextView greetingText;
    private TextView amountText;

    private TextView tipText;
    /**
     * Side of the square avatar: 24dp, converted to pixels once in the constructor.
     */
    private int iconSize;



    public RedPacketConsumedView(@NonNull Context context,long packetId, int uid ,double amount) {
        super(context);

        setBackgroundColor(0xffffffff);
        iconSize = ViewUtils.dpToPx(24);

        titleBar = new CenteredTitleBar(context);
        titleBar.setTitle("");
        titleBar.setArrowColor(false);

        titleBar.setRightText("红包记录");
        titleBar.setRightTextColor(0xfffde0af);
        titleBar.setBackgroundColor(0xfff45d4d);

        addView(titleBar);

        // handleBack is called first and showView second, so leaving this screen is requested
        // before the record view is shown. The record view is always built with 0 as its second
        // argument.
        titleBar.getRightTvView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().handleBack();
                RedPacketRecordView view = new RedPacketRecordView(getContext() ,0);
                AppUiManager.getInstance().showView(view);
            }
        });


        // The banner is added right after the title bar. FrameLayout draws children in the order
        // they were added, so the avatar row and texts added later are painted over it.
        banner = new ArcView(context);
        banner.setBgColor(0xfff45d4d);
        addView(banner);

        avatarRow = new LinearLayout(context);
        avatarRow.setGravity(Gravity.CENTER);
        avatarRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(avatarRow);

        // No image is set here; only loadDetail loads one, so the 24dp slot stays empty until the
        // response arrives or if it fails.
        avatarView = new ImageView(context);


        avatarView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarRow.addView(avatarView);

        senderName = new TextView(context);
        senderName.setTextColor(0xfffde0af);
        senderName.setTextSize(18);
        senderName.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);

        avatarRow.addView(senderName);

        greetingText = new TextView(context);
        greetingText.setGravity(Gravity.CENTER);
        greetingText.setTextColor(0xfffde0af);
        greetingText.setTextSize(13);

        addView(greetingText);

        amountText = new TextView(context);
        amountText.setTextColor(0xfffde0af);
        amountText.setTextSize(28);
        amountText.setGravity(Gravity.CENTER);
        amountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


        // The double is joined using Java's default conversion, so 8.88 gives "8.88 元" and 5 gives
        // "5.0 元". The text always ends in the single character 元.
        String str = amount+" 元";

        Spannable span = new SpannableString(str);
        // The first span covers everything except the last character, and the second covers only
        // that character. For "8.88 元" (length 6), indices 0 to 5 (the number and the space) show
        // at 50dp and index 5 (元) shows at 15dp. Together the two spans cover the whole text, so
        // they take the place of the 28 set above.
        span.setSpan(new AbsoluteSizeSpan(50,true), 0, str.length() -1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(15,true), str.length() -1, str.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        amountText.setText(span);


        addView(amountText);


        tipText = new TextView(context);
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextColor(0xfffde0af);
        tipText.setTextSize(13);

        tipText.setText("已存入零钱，可直接消费 >");
        addView(tipText);


        // The request starts only after every view exists, since the callback writes into
        // avatarView, senderName and greetingText.
        loadDetail(packetId,uid);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // h is taken from the spec as given and used only as this view's own height; no child's
        // height depends on it.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, w, ViewUtils.dpToPx(48));


        ViewUtils.measureExactly(banner, w, ViewUtils.dpToPx(320));

        ViewUtils.measureExactly(avatarRow, w, ViewUtils.dpToPx(40));

        ViewUtils.measureExactly(greetingText, w, ViewUtils.dpToPx(30));

        ViewUtils.measureExactly(amountText, w, ViewUtils.dpToPx(60));

        ViewUtils.measureExactly(tipText, w, ViewUtils.dpToPx(30));



        setMeasuredDimension(w, h);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Positions in dp with the 48dp title: banner 48 to 368, avatar row 78 to 118, greeting
        // 118 to 148, amount 178 to 238 after its 30dp gap, tip 238 to 268. Every element below
        // the title therefore lies inside the banner's area.
        ViewUtils.layoutAt(titleBar, 0, 0);

        ViewUtils.layoutAt(banner, 0, titleBar.getBottom());

        // avatarRow and greetingText were measured with the full width w. The visible centring of
        // their content therefore rests on their own Gravity.CENTER.
        ViewUtils.layoutAt(avatarRow, (getMeasuredWidth() - avatarRow.getMeasuredWidth()) / 2,
                banner.getTop() + ViewUtils.dpToPx(30));

        ViewUtils.layoutAt(greetingText, (getMeasuredWidth() - greetingText.getMeasuredWidth()) / 2,
                avatarRow.getBottom() );

        // The amount starts at x 0 with width w and is centred by its own gravity; the extra 30dp
        // separates it from the greeting.
        ViewUtils.layoutAt(amountText, 0, greetingText.getBottom()+ViewUtils.dpToPx(30));

        ViewUtils.layoutAt(tipText, (getMeasuredWidth() - tipText.getMeasuredWidth()) / 2,amountText.getBottom());
    }

    // 加载红包详情
    private void loadDetail(long packetId, int uid){
        // Both the request call and the JSON handling catch their exceptions and only print them.
        // Any failure leaves the avatar empty and the name and greeting blank, and the user is not
        // told.
        try {
            HttpClient.request(
                    "https://api.redpacket-service.example/wallet/red_packet/get?packet_id="+packetId+"&uid="+uid,
                    new HttpClient.HttpCallback() {
                        @Override
                        public void done(Exception exception, String response) {
                            // Nothing is read when the request reported an exception or the body
                            // is null or empty; TextUtils.isEmpty treats null and empty the same
                            // way.
                            if (exception == null && !TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject obj = new JSONObject(response);

                                    // result is fetched with getString and then parsed again as
                                    // JSON text; content and sender below are read the same way.
                                    JSONObject detail =  new JSONObject(obj.getString("result"));

                                    // Each of these keys must be present with a usable type. If
                                    // one is missing, JSONException is thrown before any view is
                                    // touched, and none of the three views change.
                                    final int packet_id =detail.getInt("packet_id");
                                    final int sender_uid =detail.getInt("sender_uid");
                                    final int receive_uid =detail.getInt("receive_uid");
                                    final String total_money =detail.getString("total_money");
                                    final int total_user =detail.getInt("total_user");
                                    final long created_at = detail.getLong("created_at");
                                    JSONObject contentObj = new JSONObject(detail.getString("content"));
                                    final String contentText = contentObj.getString("text");
                                    final String state = detail.getString("state");
                                    final String type = detail.getString("type");
                                    JSONObject sender = new JSONObject(detail.getString("sender"));

                                    ImageLoader.with(getContext()).load(sender.getString("avatar")).into(avatarView);
                                    // The sender's name gets the suffix 的红包, so a sender named A
                                    // is shown as A的红包.
                                    senderName.setText(sender.getString("name") + "的红包");
                                    greetingText.setText(contentText);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
