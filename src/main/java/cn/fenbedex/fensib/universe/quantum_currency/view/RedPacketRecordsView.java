/*
 * Shows a red packet's details together with the list of people who claimed it. The constructor
 * builds a title bar and a vertical WaRecycleView whose rows are WaItemQuantumCurrencyView and
 * whose header is a RedPacketHeaderView, then fetches the packet once. The HTTP callback turns
 * each claim record into a PacketInfo, appends the records to the list adapter, and fills the
 * header with the sender, the message, the current user's claimed amount and a claimed-count
 * summary. Layout is a 48dp title bar with the list filling the rest of the height.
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

import cn.fenbedex.fensib.AppConfig;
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

public class RedPacketRecordsView extends FrameLayout {
    private CenteredTitleBar titleBar;
    private WaRecycleView<PacketInfo> recordList;
    private RedPacketHeaderView headerView;
    /**
     * Collects every parsed claim record; the whole list is handed to the adapter after parsing.
     */
    private List<PacketInfo> records;

    /**
     * updateId and photo are used only to build the request; all views, including headerView, must
     * exist before the fetch starts at the end.
     */
    public RedPacketRecordsView(@NonNull Context context, long updateId, int photo) {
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

        titleBar.getRightTvView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs back handling first and then shows a new RedPacketRecordView with
                        // the value 2 passed through, the same as the open-header screen.
                        AppUiManager.getInstance().handleBack();
                        RedPacketRecordView recordView = new RedPacketRecordView(getContext(), 2);
                        AppUiManager.getInstance().showView(recordView);
                    }
                }
        );

        recordList = new WaRecycleView<PacketInfo>(context) {
            @Override
            protected WaBaseRecycleItem<PacketInfo> getItemView(ViewGroup parent, int viewType) {
                // Every row, whatever its viewType, is a new WaItemQuantumCurrencyView bound to
                // one PacketInfo.
                return new WaItemQuantumCurrencyView(getContext());
            }
        };
        recordList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        headerView = new RedPacketHeaderView(context);
        // The header scrolls with the list, and its child views are written directly from the
        // fetch callback.
        recordList.setHeaderView(headerView);
        addView(recordList);

        loadPacketRecords(updateId, photo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The list gets the full height minus the 48dp title bar, so the two fill the view
        // exactly, with no overlap.
        ViewUtils.measureExactly(recordList, width, height - ViewUtils.dpToPx(48));
        ViewUtils.measureExactly(titleBar, width, ViewUtils.dpToPx(48));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(recordList, 0, titleBar.getBottom());
    }

    /**
     * Fetches the packet and its claim records, then updates both the list and the header; nothing
     * is shown beyond the empty header until the response is parsed.
     */
    private void loadPacketRecords(long updateId, int photo) {
        try {
            String url = "https://chatbot.api.example/wallet/token_packet/get?packet_id=" + updateId + "&uid=" + photo;
            HttpClient.get(url, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception error, String jsonData) {
                    // On error or an empty body, the list stays empty and the header keeps its
                    // initial content.
                    if (error != null || TextUtils.isEmpty(jsonData)) return;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // The result, content, sender and each record's user value are read as
                        // text and parsed again, so they may be nested objects or JSON-encoded
                        // strings.
                        JSONObject resultObject = new JSONObject(jsonObject.getString("result"));
                        // Discarded reads still throw JSONException on a missing or mistyped key,
                        // which aborts all updates below.
                        resultObject.getInt("packet_id");
                        int sendUid = resultObject.getInt("sender_uid");
                        resultObject.getInt("receive_uid");
                        int totalCoin = resultObject.getInt("total_coin");
                        int totalUser = resultObject.getInt("total_user");
                        resultObject.getLong("created_at");
                        String content = new JSONObject(resultObject.getString("content"))
                                .getString("text");
                        resultObject.getString("state");
                        resultObject.getString("type");
                        int remainUser = resultObject.getInt("remain_user");
                        int remainCoin = resultObject.getInt("remain_coin");
                        JSONObject userInfo = new JSONObject(resultObject.getString("sender"));

                        //记录
                        int recordCoin = 0;
                        JSONArray recordArray = resultObject.getJSONArray("records");
                        for (int i = 0; i < recordArray.length(); i++) {
                            JSONObject recordObject = recordArray.getJSONObject(i);
                            PacketInfo packetInfo = new PacketInfo();
                            // The row's message field holds the formatted claim time, not a text
                            // message.
                            packetInfo.message = DateFormatter.format(recordObject.getLong("created_at"));
                            packetInfo.amount = recordObject.getInt("coin");
                            int openUid = recordObject.getInt("uid");

                            //当前用户领取的金币数
                            if (AppConfig.getUid() == openUid) {
                                recordCoin = recordObject.getInt("coin");
                            }

                            JSONObject recordUser = new JSONObject(recordObject.getString("user"));
                            PacketInfo.Sender sender = new PacketInfo.Sender();
                            sender.name = recordUser.getString("name");
                            sender.avatar = recordUser.getString("avatar");
                            packetInfo.sender = sender;

                            // If a later record fails to parse, the records already added stay in
                            // the field but never reach the adapter, because addAll is only
                            // reached after the loop.
                            records.add(packetInfo);
                        }

                        recordList.getAdapter().addAll(records);

                        ImageLoader.with(getContext())
                                .load(userInfo.getString("avatar"))
                                .into(headerView.avatar);

                        headerView.nameText.setText(userInfo.getString("name") + "的" + getResources().getString(R.string.quantum_currency)+"红包");
                        headerView.summaryText.setText(content);

                        // A zero or negative claimed amount hides the whole amount row instead of
                        // showing 0.
                        if (recordCoin <= 0) {
                            headerView.amountRow.setVisibility(GONE);
                        } else {
                            headerView.amountRow.setVisibility(VISIBLE);
                            headerView.amountText.setText(recordCoin + "");
                        }

                        //领取的数量/总数量
                        if (AppConfig.getUid() == sendUid) { //自己发的红包
                            // Example: total_user 10, remain_user 3, total_coin 100 and
                            // remain_coin 40 produce a claimed count of 7/10 and a coin total of
                            // 60/100; only the sender sees the coin totals.
                            headerView.statusText.setText("领取"+(totalUser - remainUser) + "/" + totalUser + "个，共" + (totalCoin - remainCoin) + "/" + totalCoin + "个");
                        } else {
                            // Other users see only the claimed count, for example 7/10 with the
                            // numbers above.
                            headerView.statusText.setText("领取"+(totalUser - remainUser) + "/" + totalUser + "个");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
