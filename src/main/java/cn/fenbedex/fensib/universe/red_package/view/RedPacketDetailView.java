/*
 * Shows a red packet's details together with the list of who claimed it: a red title bar, an arc
 * banner with the sender's avatar, name and greeting, a summary line, a divider and a vertical
 * list of claim records. The constructor builds the children and calls loadDetail, which requests
 * the packet with the user's token. Its callback fills in the header, writes the summary, and
 * turns each entry of records into a TransactionRecord that is handed to the list's adapter.
 * onMeasure gives the header parts fixed dp heights and the list whatever height remains. onLayout
 * stacks title, banner, summary, divider and list, with the avatar row and greeting placed over
 * the banner.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormatter;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.CenteredTitleBar;
import unnamed.TransactionExtra;
import unnamed.TransactionRecord;
import unnamed.ViewUtils;

/**
 * 红包详情列表
 */
public class RedPacketDetailView extends FrameLayout {

    private CenteredTitleBar titleBar;
    private ArcView banner;
    private LinearLayout avatarRow;
    private ImageView avatarView;
    private TextView senderName;
    private TextView greetingText;
    private TextView summaryText;
    private View dividerView;

    private int iconSize;
    private WaRecycleView<TransactionRecord> recordList;
    /**
     * Left inset in pixels (10dp). It is used as the summary's left margin, and it both narrows
     * and shifts the divider.
     */
    private int marginSize;


    public RedPacketDetailView(@NonNull Context context,int uid,long packetId) {
        super(context);

        setBackgroundColor(0xffffffff);
        iconSize = ViewUtils.dpToPx(24);

        marginSize = ViewUtils.dpToPx(10);
        // Created before loadDetail runs, so the callback always has a list to add to.
        records = new ArrayList<>();

        titleBar = new CenteredTitleBar(context);
        titleBar.setTitle("");
        titleBar.setArrowColor(false);

        titleBar.setRightText("红包记录");
        titleBar.setRightTextColor(0xfffde0af);
        titleBar.setBackgroundColor(0xfff45d4d);

        addView(titleBar);

        // As in the other red packet screens, handleBack comes first, then a new record view built
        // with 0 is shown.
        titleBar.getRightTvView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().handleBack();
                RedPacketRecordView view = new RedPacketRecordView(getContext() ,0);
                AppUiManager.getInstance().showView(view);
            }
        });



        // Unlike RedPacketConsumedView, no setBgColor call is made here, so the banner keeps
        // ArcView's own default colour.
        banner = new ArcView(context);
        addView(banner);

        avatarRow = new LinearLayout(context);
        avatarRow.setGravity(Gravity.CENTER);
        avatarRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(avatarRow);

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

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


        summaryText = new TextView(context);
        summaryText.setTextColor(0xff868082);
        summaryText.setTextSize(13);
        summaryText.setGravity(Gravity.CENTER_VERTICAL);
        summaryText.setPadding(ViewUtils.dpToPx(13), 0, 0, 0);

        // The 40dp height matches what onMeasure gives the summary; the 13dp padding set above
        // indents the text within it.
        LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(40));

        layoutParams.leftMargin = marginSize;
        summaryText.setLayoutParams(layoutParams);

        addView(summaryText);

        dividerView = new View(context);
        dividerView.setBackgroundColor(0xfff4f4f4);

        addView(dividerView);


        // Anonymous subclass that tells the list which row view to create: every view type gets a
        // WaItemRedPackageView bound to TransactionRecord items.
        recordList = new WaRecycleView<TransactionRecord>(context) {
            @Override
            protected WaBaseRecycleItem<TransactionRecord> getItemView(ViewGroup parent, int viewType) {
                return new WaItemRedPackageView(getContext());
            }
        };

        // Vertical and not reversed, so rows appear in the order the server lists the records.
        recordList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        addView(recordList);


        // Called last, after the list and every header view exist, because the callback writes
        // into all of them.
        loadDetail(packetId,uid);
    }

    /**
     * Every child gets a fixed dp height except the list. The list is given the space left below
     * the divider.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, w, ViewUtils.dpToPx(48));


        ViewUtils.measureExactly(banner, w, ViewUtils.dpToPx(220));

        ViewUtils.measureExactly(avatarRow, w, ViewUtils.dpToPx(40));

        ViewUtils.measureExactly(greetingText, w, ViewUtils.dpToPx(30));

        ViewUtils.measureExactly(summaryText, w, ViewUtils.dpToPx(40));

        // Narrowed by marginSize and later placed at x = marginSize, so the divider runs from the
        // left inset to the right edge.
        ViewUtils.measureExactly(dividerView, w - marginSize, ViewUtils.dpToPx(1));


        // avatarRow and greetingText are not subtracted because they sit inside the banner.
        // Example at 3 px per dp with h = 1920: 1920 − 144 − 660 − 120 − 3 = 993 px for the list.
        // Math.max stops a short parent from producing a negative height.
        int listHeight = h - titleBar.getMeasuredHeight() - banner.getMeasuredHeight()
                - summaryText.getMeasuredHeight() - dividerView.getMeasuredHeight();
        ViewUtils.measureExactly(recordList, w, Math.max(0, listHeight));

        setMeasuredDimension(w, h);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        ViewUtils.layoutAt(titleBar, 0, 0);

        ViewUtils.layoutAt(banner, 0, titleBar.getBottom());

        // Positions in dp with the 48dp title: banner 48 to 268, avatar row 88 to 128, greeting
        // 128 to 158, summary 268 to 308, divider 308 to 309, and the list from 309 down.
        ViewUtils.layoutAt(avatarRow, (getMeasuredWidth() - avatarRow.getMeasuredWidth()) / 2,
                banner.getTop() + ViewUtils.dpToPx(40));

        ViewUtils.layoutAt(greetingText, (getMeasuredWidth() - greetingText.getMeasuredWidth()) / 2,
                avatarRow.getBottom() );

        ViewUtils.layoutAt(summaryText, 0, banner.getBottom());

        ViewUtils.layoutAt(dividerView,marginSize,summaryText.getBottom());

        ViewUtils.layoutAt(recordList,0,dividerView.getBottom());
    }

    /**
     * Holds every record the callback builds; this same list object is what gets passed to the
     * adapter's addAll.
     */
    private List<TransactionRecord> records;
    // 加载红包详情
    private void loadDetail(long packetId,int uid){
        // Same request as the opened-packet screen, plus the user's token as a query parameter.
        // Both catch blocks only print the stack trace, so a failure leaves the header, summary
        // and list empty.
        try {
            HttpClient.request(
                    "https://api.redpacket-service.example/wallet/red_packet/get?packet_id="+packetId+"&uid="+uid+"&token="+AppConfig.getUserToken(),
                    new HttpClient.HttpCallback() {
                        @Override
                        public void done(Exception exception, String response) {
                            if (exception == null && !TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject obj = new JSONObject(response);

                                    JSONObject detail =  new JSONObject(obj.getString("result"));

                                    // All of these reads must succeed before any view changes;
                                    // total_user and total_money are used later in the summary
                                    // text.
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
                                    senderName.setText(sender.getString("name") + "的红包");
                                    greetingText.setText(contentText);

                                    //当有列表数据时
                                    final JSONArray records_list =  detail.getJSONArray("records");
                                    // Example: total_user 5 and total_money "10.00" with three
                                    // entries give "5个红包共10.00元" and three rows. An empty array
                                    // gives "该红包已过期。已领取0/5个，共0.00/10.00元" and no rows.
                                    if(records_list.length() > 0) {
                                        summaryText.setText(total_user + "个红包共" + total_money + "元");
                                        JSONObject detail_item;
                                        for (int i = 0; i < records_list.length(); i++) {
                                            detail_item  = records_list.getJSONObject(i);
                                            final TransactionRecord transactionRecord = new TransactionRecord();
                                            // Each row's remark is that entry's own created_at
                                            // formatted by DateFormatter. Its amount is the money
                                            // field, and its counterpart is the claimer's name and
                                            // avatar from the nested user object.
                                            transactionRecord.remark = DateFormatter.formatDate(detail_item.getLong("created_at"));
                                            transactionRecord.amount = detail_item.getDouble("money");
                                            JSONObject user= new JSONObject(detail_item.getString("user"));
                                            TransactionExtra.Counterpart counterpart = new TransactionExtra.Counterpart();
                                            counterpart.name = user.getString("name");
                                            counterpart.avatar = user.getString("avatar");
                                            transactionRecord.counterpart = counterpart;
                                            // Rows are only collected here, and the adapter
                                            // receives them once, after the loop. An exception on
                                            // a later entry therefore means the adapter gets none,
                                            // while records keeps the entries already read.
                                            records.add(transactionRecord);

                                        }
                                        //记录列表不为空时
                                        recordList.getAdapter().addAll(records);
                                    }else{
                                        //没有领取记录时
                                        summaryText.setText("该红包已过期。已领取0/" + total_user + "个，共0.00/" + total_money + "元");
                                    }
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
