/*
 * Screen listing who claimed one red packet: a red title bar on top and, below it, a list whose
 * header shows the sender, the message and the claim totals, with one row per claim. The
 * constructor builds the views and then calls loadPacket. loadPacket fetches the packet over HTTP
 * by packet id and user id, turns each claim into a TransactionRecord for the list, and fills the
 * header's public views. Tapping the title bar's right text leaves this screen and opens
 * RedPacketRecordView.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormatter;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.TransactionRecord;
import unnamed.CenteredTitleBar;
import unnamed.TransactionExtra;
import unnamed.ViewUtils;

public class RedPackageRecordView extends FrameLayout {

    private RedPackageHeaderView headerView;
    private CenteredTitleBar titleBar;
    /**
     * Claims parsed from the response; loadPacket appends to this list and then passes the whole
     * list to the adapter.
     */
    private List<TransactionRecord> records;

    private WaRecycleView<TransactionRecord> recordList;

    public RedPackageRecordView(@NonNull Context context, long packetId, int userId) {
        super(context);

        this.setBackgroundColor(0xFFFFFFFF);

        records = new ArrayList<>();

        titleBar = new CenteredTitleBar(context);
        {
            titleBar.setTitle("");
            titleBar.setBackgroundColor(0xFFF45D4D);
            titleBar.setArrowColor(false);
            titleBar.setRightText("红包记录");
            titleBar.setRightTextColor(0xFFFDE0AF);
        }
        this.addView(titleBar);

        titleBar.getRightTvView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handleBack runs before showView, so this screen is left before the record view
                // appears.
                AppUiManager.getInstance().handleBack();
                RedPacketRecordView recordView = new RedPacketRecordView(getContext(), 0);
                AppUiManager.getInstance().showView(recordView);
            }
        });

        // Every row is a WaItemListRedPackageView; viewType is ignored, so all rows share one
        // layout.
        recordList = new WaRecycleView<TransactionRecord>(context) {
            @Override
            protected WaBaseRecycleItem<TransactionRecord> getItemView(ViewGroup parent, int viewType) {
                return new WaItemListRedPackageView(getContext());
            }
        };
        {
            recordList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            headerView = new RedPackageHeaderView(context);
            recordList.setHeaderView(headerView);
        }
        this.addView(recordList);

        // Called last because the response handler writes into recordList and headerView, which
        // must already exist.
        loadPacket(packetId, userId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, width, ViewUtils.dpToPx(48));
        // The list gets the height left under the 48dp title bar and is placed below it.
        ViewUtils.measureExactly(recordList, width, height - ViewUtils.dpToPx(48));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(recordList, 0, titleBar.getBottom());
    }

    private void loadPacket(long packetId, int userId) {
        try {
            String url = "https://api.example/wallet/red_packet/get" + "?packet_id=" + packetId + "&uid=" + userId;
            HttpClient.get(url, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    // When the request fails or the body is empty, nothing changes: the list stays
                    // empty and the header keeps its blank texts.
                    if (e == null && !TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // The result field holds JSON as a string, so it is read with
                            // getString and parsed again. The content, sender and each record's
                            // user fields are nested the same way.
                            JSONObject resultObj = new JSONObject(object.getString("result"));

                            int packetId = resultObj.getInt("packet_id");
                            int senderId = resultObj.getInt("sender_uid");
                            int receiverId = resultObj.getInt("receive_uid");
                            double totalMoney = resultObj.getDouble("total_money");
                            int totalUser = resultObj.getInt("total_user");
                            long createTime = resultObj.getLong("created_at");
                            JSONObject contentObj = new JSONObject(resultObj.getString("content"));
                            String content = contentObj.getString("text");
                            String state = resultObj.getString("state");
                            String type = resultObj.getString("type");
                            int remainUser = resultObj.getInt("remain_user");
                            double remainMoney = resultObj.getDouble("remain_money");

                            JSONObject senderObject = new JSONObject(resultObj.getString("sender"));
                            JSONArray recordObjs = resultObj.getJSONArray("records");
                            // Each entry becomes one row: created_at is formatted into remark,
                            // money becomes amount, and the user's name and avatar become the
                            // counterpart. subtitle is not assigned here.
                            for (int i = 0; i < recordObjs.length(); i++) {
                                TransactionRecord data = new TransactionRecord();
                                JSONObject recordObj = recordObjs.getJSONObject(i);
                                data.remark = DateFormatter.formatTime(recordObj.getLong("created_at"));
                                data.amount = recordObj.getDouble("money");
                                JSONObject userObj = new JSONObject(recordObj.getString("user"));
                                TransactionExtra.Counterpart counterpart = new TransactionExtra.Counterpart();
                                counterpart.name = userObj.getString("name");
                                counterpart.avatar = userObj.getString("avatar");
                                data.counterpart = counterpart;

                                records.add(data);
                            }
                            // The adapter gets the records only after the whole loop succeeds. If
                            // a key is missing, JSONException skips both the list and the header,
                            // although records may already hold the rows parsed before the
                            // failure.
                            recordList.getAdapter().addAll(records);
                            ImageLoader.with(getContext()).load(senderObject.getString("avatar")).into(headerView.avatarView);
                            headerView.titleView.setText(senderObject.getString("name") + "的红包");
                            headerView.messageView.setText(content);
                            // The claimed count is total minus remaining: total_user 5 with
                            // remain_user 2 gives 3/5. The claimed money is subtracted with
                            // BigDecimal, so 0.3 minus 0.1 prints as 0.2 rather than the double
                            // result 0.19999999999999998. The total is appended as a double, so 10
                            // shows as 10.0.
                            headerView.statusView.setText("已领取" + (totalUser - remainUser) + "/" + totalUser + "个，共" + BigDecimal.valueOf(totalMoney).subtract(BigDecimal.valueOf(remainMoney)).toPlainString() + "/" + totalMoney + "元");

                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
