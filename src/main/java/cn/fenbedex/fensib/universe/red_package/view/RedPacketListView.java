/*
 * Shows who claimed one red packet: the constructor builds a red title bar above a list whose
 * header is a WalletBalanceView, then fetches the packet's details once over HTTP. The response
 * callback turns each claim into a TransactionRecord and appends it to the records field. It then
 * hands the records to the list adapter, fills the header with the sender's avatar, name and
 * message, and shows the current user's own share and a claimed count. Tapping the title bar's
 * right text opens the record view in mode 0. Request or parse failures only print a stack trace,
 * so the list and header stay empty.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import unnamed.MoneyUtils;
import unnamed.TransactionRecord;
import unnamed.CenteredTitleBar;
import unnamed.TransactionExtra;
import unnamed.ViewUtils;

//红包领取记录列表
public class RedPacketListView extends FrameLayout {
    private CenteredTitleBar titleBar;
    private WaRecycleView<TransactionRecord> recordList;
    private WalletBalanceView headerView;
    /**
     * Collects the claims parsed from the response. It starts empty and is filled only once, since
     * loadPacketDetail is private and called only from the constructor.
     */
    private List<TransactionRecord> records;

    public RedPacketListView(@NonNull Context context, final long packetId, final int uid) {
        super(context);

        setBackgroundColor(0xffffffff);
        records = new ArrayList<>();
        titleBar = new CenteredTitleBar(context);
        titleBar.setTitle("");
        titleBar.setArrowColor(false);

        titleBar.setRightText("红包记录");
        titleBar.setRightTextColor(0xfffde0af);
        titleBar.setBackgroundColor(0xfff45d4d);
        addView(titleBar);

        titleBar.getRightTvView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().handleBack();
                // Mode 0 is the received-packet mode of the record header and item views.
                RedPacketRecordView redPacketRecordView = new RedPacketRecordView(getContext(), 0);
                AppUiManager.getInstance().showView(redPacketRecordView);
            }
        });

        recordList = new WaRecycleView<TransactionRecord>(context) {
            @Override
            protected WaBaseRecycleItem<TransactionRecord> getItemView(ViewGroup parent, int viewType) {
                // Every row, whatever its view type, is a WaItemListRedPackageView bound to one
                // TransactionRecord.
                return new WaItemListRedPackageView(getContext());
            }
        };
        recordList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        headerView = new WalletBalanceView(context);
        // The balance header's extra view is hidden because this screen fills only its avatar,
        // title, message, money and summary views.
        headerView.extraView.setVisibility(View.GONE);
        recordList.setHeaderView(headerView);

        addView(recordList);

        // The fetch starts inside the constructor, and the callback writes into titleBar,
        // recordList and headerView, so they must be created before this call.
        loadPacketDetail(packetId, uid);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The list is given the height left under the 48dp title bar, and onLayout places it there.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, width, ViewUtils.dpToPx(48));
        ViewUtils.measureExactly(recordList, width, height - ViewUtils.dpToPx(48));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The list starts at the title bar's bottom edge, so the bar must be laid out first.
        ViewUtils.layoutAt(recordList, 0, titleBar.getBottom());
    }

    private void loadPacketDetail(long packetId, int uid) {
        try {
            HttpClient.get("https://chatbot.api.example/wallet/red_packet/get?packet_id=" + packetId
                    + "&uid=" + uid, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String response) {
                    // A failed request or an empty body leaves the screen as built, with no rows
                    // and a blank header.
                    if (e != null || TextUtils.isEmpty(response)) {
                        return;
                    }

                    try {
                        JSONObject resultJson = new JSONObject(response);
                        // result arrives as a JSON string inside the outer object, so it is parsed
                        // a second time; content and sender below are nested the same way.
                        JSONObject result = new JSONObject(resultJson.getString("result"));
                        // The local packetId shadows the method parameter, and the records array
                        // below shadows the field, which is why the field is reached through
                        // RedPacketListView.this.
                        int packetId = result.getInt("packet_id");
                        int senderId = result.getInt("sender_uid");
                        int receiveId = result.getInt("receive_uid");
                        double totalMoney = result.getDouble("total_money");
                        int totalUser = result.getInt("total_user");
                        long createdAt = result.getLong("created_at");
                        JSONObject content = new JSONObject(result.getString("content"));
                        String text = content.getString("text");
                        String state = result.getString("state");
                        String type = result.getString("type");
                        int remainUser = result.getInt("remain_user");
                        double remainMoney = result.getDouble("remain_money");
                        JSONObject sender = new JSONObject(result.getString("sender"));
                        JSONArray records = result.getJSONArray("records");
                        // Stays 0 unless a record's uid matches the logged-in user; 0 hides the
                        // money views below.
                        double myReceiveMoney = 0d;
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);

                            TransactionRecord data = new TransactionRecord();
                            data.remark = DateFormatter.formatTime(record.getLong("created_at"));
                            data.amount = record.getDouble("money");

                            int uid = record.getInt("uid");
                            if (AppConfig.getUid() == uid) {
                                // Rounded here because it is shown in the header, while the list
                                // row keeps the unrounded amount.
                                myReceiveMoney = MoneyUtils.round(record.getDouble("money"));
                            }
                            JSONObject user = new JSONObject(record.getString("user"));
                            TransactionExtra.Counterpart counterpart = new TransactionExtra.Counterpart();
                            counterpart.name = user.getString("name");
                            counterpart.avatar = user.getString("avatar");
                            data.counterpart = counterpart;
                            RedPacketListView.this.records.add(data);


                        }
                        // The whole list goes to the adapter in one call after the loop, not row
                        // by row.
                        recordList.getAdapter().addAll(RedPacketListView.this.records);


                        ImageLoader.with(getContext()).load(sender.getString("avatar")).into(headerView.avatarView);

                        headerView.titleView.setText(sender.getString("name") + "的红包");
                        headerView.messageView.setText(text);
                        // A zero share hides the money views, so a user who claimed nothing, or
                        // who is not among the records, sees no amount.
                        if (myReceiveMoney <= 0) {
                            headerView.moneyView.setVisibility(GONE);
                            headerView.moneyHintView.setVisibility(GONE);
                        } else {
                            headerView.moneyView.setVisibility(VISIBLE);
                            headerView.moneyHintView.setVisibility(VISIBLE);
                            headerView.requestLayout();
                            // For a share of 1.5 the text is "1.5 元", length 5: characters 0–4
                            // (the number and the space) get 46sp and the last character, 元, gets
                            // 30sp.
                            String text2 = myReceiveMoney + " 元";
                            Spannable builder = new SpannableString(text2);
                            AbsoluteSizeSpan span = new AbsoluteSizeSpan(46, true);
                            builder.setSpan(span, 0, text2.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            span = new AbsoluteSizeSpan(30, true);
                            builder.setSpan(span, text2.length() - 1, text2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            headerView.moneyView.setText(builder);
                        }

                        // Only the sender sees the money claimed. For example, totalUser 10 and
                        // remainUser 3 give 7 of 10 claimed, and totalMoney 20 with remainMoney
                        // 6.5 adds 13.5 of 20.0.
                        if (AppConfig.getUid() == senderId) {
                            headerView.summaryView.setText("领取" + (totalUser - remainUser) + "/" + totalUser + "个，共"
                                    + MoneyUtils.round(totalMoney - remainMoney) + "/" + totalMoney + "元");
                        } else {
                            headerView.summaryView.setText("领取" + (totalUser - remainUser) + "/" + totalUser + "个");
                        }

                    } catch (JSONException e1) {
                        // A missing key or a malformed nested string stops parsing at that point;
                        // records added before it stay in the field but never reach the adapter.
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Catches what HttpClient.get throws while starting the request; errors inside the
            // callback are handled in done.
            e.printStackTrace();
        }
    }
}
