/*
 * Adds group packets to the private send form by overriding the three hooks the base class reads:
 * getPacketCount and getPacketType feed the create request, and checkInput decides the warning bar
 * and whether a tap on send goes through. The extra rows go into the inherited formLayout. The
 * member count is fetched once, at construction; until it arrives, or if the fetch fails, no
 * member limit applies.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import cn.fenbedex.fensib.universe.red_package.view.RecordSelectListener;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ViewUtils;

/**
 * Sends a crystal packet to a group chat: as PacketSendView, plus how many shares (1 to 100, no
 * more than the group's members, at least one crystal each) and random or equal shares.
 */
public class GroupRedPacketView extends PacketSendView {

    private final EditText countInput;
    private final TextView memberCountText;
    private final TextView modeText;
    private boolean randomMode = true;
    /**
     * Zero means the member count is not known, and checkInput then skips the member limit.
     */
    private long memberCount = 0;

    public GroupRedPacketView(Context context, String room) {
        super(context, 0, room);

        countInput = addInputRow("红包个数", "个", "填写个数");

        memberCountText = new TextView(context);
        memberCountText.setTextSize(12);
        memberCountText.setTextColor(0xFF999999);
        memberCountText.setPadding(ViewUtils.dpToPx(4), ViewUtils.dpToPx(6), 0, 0);
        // Index 1 puts the count label just under the crystal row and above the greeting input the
        // base constructor added; the count row built above already sits after the greeting.
        formLayout.addView(memberCountText, 1);

        modeText = new TextView(context);
        modeText.setTextSize(12);
        modeText.setTextColor(0xFF576B95);
        modeText.setPadding(ViewUtils.dpToPx(4), ViewUtils.dpToPx(6), 0, 0);
        modeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                randomMode = !randomMode;
                showMode();
            }
        });
        formLayout.addView(modeText);
        showMode();
        loadMemberCount();
    }

    public void setCoinPacketCallBack(RecordSelectListener callBack) {
        setCoinCallBack(callBack);
    }

    private void showMode() {
        modeText.setText(randomMode ? "当前为拼手气红包，改为普通红包" : "当前为普通红包，改为拼手气红包");
    }

    @Override
    protected int getPacketCount() {
        return parseCount(countInput);
    }

    @Override
    protected String getPacketType() {
        return randomMode ? "GROUP_RANDOM" : "GROUP_COMMON";
    }

    @Override
    protected String checkInput() {
        // The base constructor calls refreshState, and so this method, before countInput is
        // assigned; returning "" then hides the warning and leaves the button dimmed.
        if (countInput == null) {
            return "";
        }
        // Count problems are checked first and win over amount problems: a count of "150" shows
        // the 100-packet limit even when the amount is empty.
        String amountProblem = super.checkInput();
        int count = getPacketCount();
        if (count < 0) {
            return "请输入整数个红包";
        }
        if (count > 100) {
            return "一次最多可发100个红包";
        }
        if (memberCount > 0 && count > memberCount) {
            return "红包个数不能超过群人数";
        }
        if (countInput.getText().length() > 0 && count == 0) {
            return "至少需要设置1个红包";
        }
        if (amountProblem != null) {
            return amountProblem;
        }
        // An empty count field with a valid amount shows no message but still blocks sending.
        if (count == 0) {
            return "";
        }
        // Each share needs at least one crystal: 3 crystals in 5 packets fails, 5 in 5 passes.
        if (getAmount() < count) {
            return "每个红包至少1个水晶";
        }
        return null;
    }

    private void loadMemberCount() {
        HttpClient.get("https://api.app.example/arena/room/expert/members/count?room=" + room,
                new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String response) {
                        if (e != null || TextUtils.isEmpty(response)) {
                            return;
                        }
                        JSONObject result = ClickGuard.parseJson(response);
                        if (result == null) {
                            return;
                        }
                        // optLong gives 0 when "count" is absent, which leaves the limit off.
                        memberCount = result.optLong("count");
                        // The label and the recheck go through post, which runs them on the view's
                        // UI thread, so a count above the member number now shows its warning.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                memberCountText.setText("本群共" + memberCount + "人");
                                refreshState();
                            }
                        });
                    }
                });
    }
}
