/*
 * Shows who claimed a packet. The constructor builds a title bar and a list whose header is a
 * RedPacketHeaderView, then immediately requests the packet from the server. The response callback
 * parses the packet and fills the list with one item per claim record. It then writes the sender,
 * the message, the current user's own share and the claim progress into the header. Measuring
 * gives the title bar a fixed 48dp and the list the remaining height, and layout places the list
 * directly under the bar.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageLoader;
import unnamed.DateFormatter;
import unnamed.HttpClient;
import unnamed.PacketInfo;
import unnamed.CenteredTitleBar;

import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.layoutAt;
import static unnamed.ViewUtils.measureExactly;

/*
 *显示列表红包记录
 */
public class RedPacketRecordView extends FrameLayout {
    private CenteredTitleBar titleBar;
    private WaRecycleView<PacketInfo> recordList;
    private RedPacketHeaderView header;

    /**
     * Collects parsed claims before they are handed to the list adapter in one call. loadRecords
     * is only called from the constructor, so this list is filled once per view.
     */
    private List<PacketInfo> records;
    public RedPacketRecordView(@NonNull Context context, long packetId, int type) {
        super(context);

        setBackgroundColor(Color.WHITE);
        records = new ArrayList<>();

        titleBar = new CenteredTitleBar(context);
        // The title is left empty. The right-hand text is the only label, and it also acts as a
        // button.
        titleBar.setTitle("");
        titleBar.setArrowColor(true);
        titleBar.setRightText(getResources().getString(R.string.red_pack) + "记录");
        titleBar.setRightTextColor(Color.WHITE);
        titleBar.setBackgroundColor(0xff9452f3);
        addView(titleBar);

        // Calls handleBack first, then shows a new record list from the red_package package, built
        // with the fixed argument 2.
        titleBar.getRightTvView().setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUiManager.getInstance().handleBack();
                        cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView recordView =
                                new cn.fenbedex.fensib.universe.red_package.view.record.RedPacketRecordView(getContext(), 2);
                        AppUiManager.getInstance().showView(recordView);
                    }
                });

        // Every row, whatever its view type, is a WaItemQuantumCurrencyView bound to a PacketInfo.
        recordList = new WaRecycleView<PacketInfo>(context) {
            @Override
            protected WaBaseRecycleItem<PacketInfo> getItemView(ViewGroup parent, int viewType) {
                return new WaItemQuantumCurrencyView(getContext());
            }
        };
        recordList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        header = new RedPacketHeaderView(context);
        // The header's split tag is not used on this screen.
        header.splitTag.setVisibility(View.GONE);

        recordList.setHeaderView(header);
        addView(recordList);

        // Called last, so the header and list already exist when the response callback writes to
        // them.
        loadRecords(packetId, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec size is used as is, so the list gets exactly what is left below the 48dp
        // title bar. For example, a 640dp-tall view leaves 592dp for the list.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureExactly(recordList, width, height - dpToPx(48));
        measureExactly(titleBar, width, dpToPx(48));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutAt(titleBar, 0, 0);
        layoutAt(recordList, 0, titleBar.getBottom());
    }



    /**
     * packetId and type become the packet_id and uid query parameters. The outer try only covers
     * starting the request; parse failures are handled inside the callback.
     */
    private void loadRecords(long packetId,int type){
        try {
            HttpClient.get("https://api.service.example/wallet/token_packet/get?packet_id="+packetId+"&uid=" + type, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String s) {
                    // A failed request or an empty body leaves the header and list untouched.
                    if (e == null && !TextUtils.isEmpty(s)) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // Reading nested objects with getString and parsing them again accepts
                            // the value either as a JSON object or as a JSON-encoded string,
                            // because org.json turns a nested object into its JSON text.
                            JSONObject result = new JSONObject(object.getString("result"));
                            // Every key read below must be present with a usable type. A missing
                            // one throws JSONException, which skips the rest, so neither the list
                            // nor the header is updated.
                            int id = result.getInt("packet_id");
                            int send_uid = result.getInt("sender_uid");
                            int receive_uid = result.getInt("receive_uid");
                            int totalCoin = result.getInt("total_coin");
                            int totalUser = result.getInt("total_user");
                            long created_at = result.getLong("created_at");
                            JSONObject contentObject = new JSONObject(result.getString("content"));
                            String content = contentObject.getString("text");
                            String state = result.getString("state");
                            String red_type = result.getString("type");
                            int remain_user = result.getInt("remain_user");
                            int remain_coin = result.getInt("remain_coin");
                            JSONObject sendObject = new JSONObject(result.getString("sender"));
                            JSONArray array = result.getJSONArray("records");
                            // The current user's own claim. It stays 0 if their uid is in no
                            // record; if it appears more than once, the last match wins.
                            int coin = 0;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject r = array.getJSONObject(i);
                                PacketInfo record = new PacketInfo();
                                // message holds the formatted claim time, amount holds the claimed
                                // coins, and sender holds the claimer's name and avatar.
                                record.message = DateFormatter.formatTime(r.getLong("created_at"));
                                record.amount = r.getInt("coin");
                                int uid = r.getInt("uid");
                                if (AppConfig.getUid() == uid)
                                    coin = r.getInt("coin");
                                JSONObject userObject = new JSONObject(r.getString("user"));
                                PacketInfo.Sender sender = new PacketInfo.Sender();
                                sender.name = userObject.getString("name");
                                sender.avatar = userObject.getString("avatar");
                                record.sender = sender;
                                records.add(record);
                            }
                            recordList.getAdapter().addAll(records);
                            ImageLoader.with(getContext()).load(sendObject.getString("avatar")).into(header.avatar);
                            header.nameText.setText(sendObject.getString("name") + "的" + getResources().getString(R.string.red_pack) + "红包");
                            header.summaryText.setText(content);
                            // A zero share, including no claim by this user, hides the amount row
                            // instead of showing 0.
                            if (coin <= 0) {
                                header.amountRow.setVisibility(GONE);
                            }else{
                                header.amountRow.setVisibility(VISIBLE);
                                String amount = coin + "";
                                    header.amountText.setText(amount);
                            }
                            // Only the sender also sees coin progress. Example: totalUser 5,
                            // remain_user 2, totalCoin 100 and remain_coin 40 give
                            // 领取3/5个，共60/100个, while anyone else sees only 领取3/5个.
                            if (AppConfig.getUid() == send_uid)
                                header.statusText.setText("领取" + (totalUser - remain_user) + "/" + totalUser + "个，共" + (totalCoin - remain_coin) + "/" + totalCoin + "个");
                            else
                                header.statusText.setText("领取" + (totalUser - remain_user) + "/" + totalUser + "个");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
