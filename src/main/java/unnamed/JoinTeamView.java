/*
 * Builds a fixed-size invite-code panel and submits the entered code to the team-join endpoint.
 * The constructor attaches each child in drawing order, and onMeasure and onLayout place them at
 * set dp sizes and offsets. Tapping the claim button trims the field and shows a toast when it is
 * empty; otherwise it calls joinTeam with the current uid and the code. joinTeam calls its
 * callback only when the reply's err_code is 0. That callback closes the keyboard and mask, runs
 * onFinish if one is set, and 500 ms later opens an InviteRewardDialog on a new mask.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinTeamView extends FluentViewGroup {
    FluentImageView iconView;
    FluentTextView hintText;
    FluentTextView tipText;
    FluentTextView descText;
    FluentEditText codeInput;
    FluentTextView claimButton;
    FluentTextView noCodeLink;
    /**
     * Optional hook filled through setOnFinish; while it is null, the success path skips it and
     * still queues the reward dialog.
     */
    private Runnable onFinish;

    /**
     * Card address opened by the no-code link, which offers a way in for users who have no code to
     * enter.
     */
    private static final String TEAM_PAGE_URL = "http://portal.example/page/battleteam.html";

    public JoinTeamView(Context context) {
        super(context);

        // The icon is measured to the whole 262x352 dp panel and placed at 0,0. Because it is
        // added first, every later child draws on top of it, so it acts as the panel's backdrop.
        iconView = new FluentImageView(getContext())
                .setFallbackImage(R.drawable.img_invite)
                .attachTo(this);

        hintText = new FluentTextView(getContext())
                .setLabel("输入邀请码")
                .fontSize(11)
                .textColor(0xFFFFFFFF)
                .centerGravity()
                .attachTo(this);

        tipText = new FluentTextView(getContext())
                .setLabel("可获得1000" + getResources().getString(R.string.coin))
                .fontSize(24)
                .textColor(0xFFF5E16D)
                .centerGravity()
                .attachTo(this);

        codeInput = new FluentEditText(getContext())
                .backgroundColorOf(0xFFFFFFFF)
                .cornerRadiusOf(16)
                .hintText("输入邀请码")
                .gravityOf(Gravity.CENTER)
                .hintColor(0xFFCCCCCC)
                .fontSize(14)
                .paddingAll(0)
                .attachTo(this);
        // Input is limited to one line with the number input class. The trimming and the emptiness
        // check happen only when the claim button is tapped.
        codeInput.setSingleLine();
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        descText = new FluentTextView(getContext())
                .setLabel("在好友的邀请信息中可以找到TA的邀请码\n或直接向好友索要")
                .fontSize(9)
                .textColor(0xFFEFAF6F)
                .centerGravity()
                .attachTo(this);

        claimButton = new FluentTextView(getContext())
                .setLabel("领取")
                .fontSize(24)
                .textColor(0xFFFFFFFF)
                .centerGravity()
                .setOnTap(new Runnable() {
                    @Override
                    public void run() {
                        // Trimming makes an all-space entry count as empty and keeps surrounding
                        // spaces out of the request body.
                        String code = codeInput.getText().toString().trim();
                        // The check runs before any request, so an empty field only shows a status
                        // toast and no network call is made.
                        if (ClickGuard.isEmpty(code)) {
                            AppUiManager.getInstance().showStatusToast("请输入邀请码");
                            return;
                        }
                        // onException is used as the success signal here. joinTeam calls it with
                        // null only after a zero err_code, so the Exception argument is never
                        // read.
                        joinTeam(code, new ExceptionCallback() {
                            @Override
                            public void onException(Exception e) {
                                // The keyboard and the current mask are closed before the dialog
                                // is queued. The dialog therefore opens through a new
                                // showMaskContent call rather than inside this panel.
                                AppUiManager.getInstance().hideKeyboard();
                                AppUiManager.getInstance().getHost().hideMaskAnimated();
                                if (onFinish != null) {
                                    onFinish.run();
                                }
                                // The dialog is constructed inside the delayed task, so nothing is
                                // created until the 500 ms have passed.
                                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                                    @Override
                                    public void execute() {
                                        final InviteRewardDialog rewardDialog = new InviteRewardDialog(getContext());
                                        AppUiManager.getInstance().getHost().showMaskContent(rewardDialog, true);
                                    }
                                }, 500L);
                            }
                        });
                    }
                })
                .attachTo(this);

        noCodeLink = new FluentTextView(getContext())
                .setLabel("我还没有邀请码 >")
                .fontSize(12)
                .textColor(0xFFF6E47F)
                .backgroundColorOf(0x99F9DA81)
                .cornerRadiusOf(16)
                .centerGravity()
                .setOnTap(new Runnable() {
                    @Override
                    public void run() {
                        // Without a code, the team page shows the teams to join.
                        AppUiManager.getInstance().openCard(TEAM_PAGE_URL);
                    }
                })
                .attachTo(this);
    }

    /** Runs once a code was accepted and the panel closed. */
    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    /**
     * Builds the body {"uid", "invite_code"} and posts it; the result arrives later in done(), so
     * this method returns before any outcome is known. If building the body throws a
     * JSONException, the trace is printed and no request is sent.
     */
    private void joinTeam(String code, final ExceptionCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", AppConfig.getUid());
            json.put("invite_code", code);

            HttpClient.post("https://chatbot.api.sample-app.example/youliao/team/join/by/invite_code", json.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception exception, String content) {
                    // The raw reply is logged before parsing, so it is recorded even when parsing
                    // later fails.
                    Logger.log("dev : invite: " + content);
                    try {
                        JSONObject json = new JSONObject(content).optJSONObject("result");
                        // A non-zero err_code shows err_msg as a warning and stops. A reply
                        // without "result" throws inside the try, and a warning is shown.
                        if (json.optInt("err_code") != 0) {
                            AppUiManager.getInstance().showWarningToast(json.optString("err_msg"));
                            return;
                        }
                        // This line is reached when err_code is 0, and also when result has no
                        // err_code at all, because optInt returns 0 for a missing key.
                        callback.onException(null);
                    } catch (Exception e) {
                        // Any failure here, including a null or non-JSON reply, shows one generic
                        // retry warning and does not call the callback. The exception argument of
                        // done() is never read; the outcome depends only on content.
                        AppUiManager.getInstance().showWarningToast("网络异常，请稍后重试");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The panel ignores both measure specs and always asks for 262x352 dp via applyDimensions,
        // whatever room the parent offers.
        int width = ViewUtils.dpToPxRounded(262);
        int height = ViewUtils.dpToPxRounded(352);

        iconView.measureExactly(width, height);
        hintText.measureExactly(width, ViewUtils.dpToPxRounded(16));
        tipText.measureExactly(width, ViewUtils.dpToPxRounded(32));
        codeInput.measureExactly(ViewUtils.dpToPxRounded(164), ViewUtils.dpToPxRounded(34));
        descText.measureExactly(width, ViewUtils.dpToPxRounded(32));
        // The claim button is a 64 dp square, and its label is centred inside it.
        claimButton.measureSquare(ViewUtils.dpToPxRounded(64));
        noCodeLink.measureExactly(ViewUtils.dpToPxRounded(160), ViewUtils.dpToPxRounded(24));

        applyDimensions(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        iconView.layoutAt(0, 0);
        // The full-width texts start 6 dp from the left, so their centred text sits 6 dp right of
        // the panel centre. The centred views below add the same 6 dp so that everything stays
        // aligned.
        hintText.layoutAt(ViewUtils.dpToPxRounded(6), ViewUtils.dpToPxRounded(100));
        // hint, tip, input and desc are chained from top to bottom, so a height change in
        // onMeasure moves every view below it. In dp: hint spans 100–116, tip 116–148, input
        // 164–198 and desc 198–230.
        tipText.layoutAt(ViewUtils.dpToPxRounded(6), hintText.getBottom());
        // Horizontal centring plus the 6 dp shift: (262 − 164) / 2 + 6 = 55 dp from the left.
        codeInput.layoutAt((getMeasuredWidth() - codeInput.getMeasuredWidth()) / 2 + ViewUtils.dpToPxRounded(6), tipText.getBottom() + ViewUtils.dpToPxRounded(16));
        descText.layoutAt(ViewUtils.dpToPxRounded(6), codeInput.getBottom());
        // The claim button is pinned at 243 dp rather than chained to desc. It sits 13 dp below
        // desc only while the heights above stay as they are.
        claimButton.layoutAt((getMeasuredWidth() - claimButton.getMeasuredWidth()) / 2 + ViewUtils.dpToPxRounded(6), ViewUtils.dpToPxRounded(243));
        // The link is anchored to the bottom edge: 352 − 24 − 8 puts its top at 320 dp. Its left
        // edge is (262 − 160) / 2 + 6 = 57 dp.
        noCodeLink.layoutAt((getMeasuredWidth() - noCodeLink.getMeasuredWidth()) / 2 + ViewUtils.dpToPxRounded(6), getMeasuredHeight() - noCodeLink.getMeasuredHeight() - ViewUtils.dpToPxRounded(8));
    }
}
