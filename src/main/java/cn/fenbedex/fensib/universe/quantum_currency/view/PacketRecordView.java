/*
 * Displays the claim history of one packet: a title bar on top and a list below it. The list's
 * header summarizes the sender, the message and the claim progress, and each row is one claim. The
 * constructor builds the views and then immediately calls loadPacket, which fetches the packet by
 * id and uid. loadPacket turns each record into a PacketInfo row and fills the header from the
 * same reply. The title bar's right text leaves this screen for a record view.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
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
import unnamed.PacketInfo;
import unnamed.CenteredTitleBar;
import unnamed.ViewUtils;

public class PacketRecordView extends FrameLayout {

    private WaRecycleView<PacketInfo> recordList;
    /**
     * Rows parsed by loadPacket are appended here and then passed to the adapter in one addAll.
     */
    private List<PacketInfo> records;
    private RedPacketSummaryView headerView;
    private RefundNoticeView footerView;
    private CenteredTitleBar titleBar;

    public PacketRecordView(@NonNull Context context, long packetId, int uid) {
        super(context);

        setBackgroundColor(Color.WHITE);

        records = new ArrayList<>();

        titleBar = new CenteredTitleBar(context);
        titleBar.setTitle("");
        titleBar.setArrowColor(true);
        titleBar.setRightText(getResources().getString(R.string.quantum_currency) + "记录");
        titleBar.setRightTextColor(Color.WHITE);
        titleBar.setBackgroundColor(0xff9452f3);
        addView(titleBar);

        titleBar.getRightTvView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // handleBack runs first, so this screen is left before the record view is pushed
                // with showView.
                AppUiManager.getInstance().handleBack();


                RedPacketRecordView view = new RedPacketRecordView(getContext(), 2);
                AppUiManager.getInstance().showView(view);
            }
        });


        recordList = new WaRecycleView<PacketInfo>(context) {
            @Override
            protected WaBaseRecycleItem<PacketInfo> getItemView(ViewGroup parent, int viewType) {
                // Every row uses the same item view; viewType is ignored.
                return new WaItemQuantumCurrencyView(getContext());
            }
        };

        recordList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        headerView = new RedPacketSummaryView(context);
        // The header is attached before loadPacket starts, so the reply can fill headerView's
        // fields directly.
        recordList.setHeaderView(headerView);

        addView(recordList);

        footerView = new RefundNoticeView(getContext());

        loadPacket(packetId, uid);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The title bar is a fixed 48dp and the list takes the remaining height; a 640dp-tall
        // screen gives the list 592dp.
        ViewUtils.measureExactly(titleBar, width, ViewUtils.dpToPx(48));
        ViewUtils.measureExactly(recordList, width, height - ViewUtils.dpToPx(48));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // Placing the list at titleBar.getBottom() depends on the title bar being laid out on the
        // line above.
        ViewUtils.layoutAt(recordList, 0, titleBar.getBottom());
    }

    private void loadPacket(long packetId, int uid) {
        try {
            // packetId and uid are joined into the query string as plain numbers.
            HttpClient.get("https://api.service.example/wallet/token_packet/get?packet_id=" + packetId + "&uid=" + uid, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    // On failure the list stays empty and the header stays unfilled; nothing is
                    // shown to the user.
                    if (e != null || TextUtils.isEmpty(result)) {
                        return;
                    }
                    try {
                        JSONObject response = new JSONObject(result);
                        // result arrives as a nested JSON string and is parsed a second time.
                        JSONObject body = new JSONObject(response.getString("result"));

                        int packetId = body.getInt("packet_id");
                        int senderId = body.getInt("sender_uid");
                        int rUid = body.getInt("receive_uid");
                        int totalCoin = body.getInt("total_coin");
                        int totalUser = body.getInt("total_user");
                        long createdAt = body.getLong("created_at");

                        JSONObject content = new JSONObject(body.getString("content"));
                        String message = content.getString("text");

                        String state = body.getString("state");
                        String type = body.getString("type");
                        int remainUser = body.getInt("remain_user");
                        int remainCoin = body.getInt("remain_coin");


                        JSONObject sender = new JSONObject(body.getString("sender"));
                        JSONArray array = body.getJSONArray("records");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject record = array.getJSONObject(i);

                            PacketInfo info = new PacketInfo();

                            // Each row's message holds the claim time formatted by DateFormatter
                            // and amount holds the coin count. sender holds the claiming user's
                            // name and avatar.
                            info.message = DateFormatter.formatTime(record.getLong("created_at"));
                            info.amount = record.getInt("coin");
                            JSONObject userInfo = new JSONObject(record.getString("user"));

                            PacketInfo.Sender obj = new PacketInfo.Sender();
                            obj.name = userInfo.getString("name");
                            obj.avatar = userInfo.getString("avatar");

                            info.sender = obj;

                            records.add(info);
                        }

                        // A JSONException in any record skips both this addAll and the header
                        // update. Rows parsed before the error stay in records.
                        recordList.getAdapter().addAll(records);

                        ImageLoader.with(getContext()).load(sender.getString("avatar")).into(headerView.avatarView);
                        headerView.nameView.setText(sender.getString("name") + "的" + getResources().getString(R.string.quantum_currency) + "红包");
                        headerView.messageView.setText(message);
                        // Claim progress is totals minus remainders. total_user 10 with
                        // remain_user 3, and total_coin 100 with remain_coin 40, read as 7/10 and
                        // 60/100.
                        headerView.footerText.setText("已领取" + (totalUser - remainUser) + "/" + totalUser + "个，共" +
                                (totalCoin - remainCoin) + "/" + totalCoin +"个");

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
