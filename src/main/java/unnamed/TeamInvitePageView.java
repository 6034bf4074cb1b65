/*
 * Shows a full-screen translucent overlay with a team-invite card that can be saved and shared.
 * TeamInviteCardView has a fixed size of 280x450 dp and starts three independent async loads when
 * constructed: user info fills the small avatar and nickname, the team lookup fills the nested
 * InviteCodeView, and a QR image for joinUrl fills the bottom-right image. Save renders the card
 * via savePoster, dismisses the overlay, and 200 ms later passes the saved path to the share
 * helper. Close only dismisses.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;

import org.json.JSONObject;

public class TeamInvitePageView extends FluentViewGroup {
    FluentView backgroundView;
    FluentTextView saveButton;
    FluentTextView tipText;
    TeamInviteCardView teamCard;
    FluentImageView closeButton;

    /**
     * This address is what the card's QR image is requested for in loadUserInfo.
     */
    String joinUrl = "http://sample-app.example/page/joinapp.html";

    public TeamInvitePageView(Context context) {
        super(context);

        // The root tap handler does nothing, so a tap on the dim area does not dismiss the overlay
        // from here; only the save and close buttons call dismissFeature.
        setOnTap(new Runnable() {
            @Override
            public void run() {

            }
        });

        backgroundView = new FluentView(getContext())
                .backgroundColor(0x66000000)
                .attachTo(this);

        // The card is built by its own constructor rather than a fluent chain, so it is added with
        // addView instead of attachTo.
        teamCard = new TeamInviteCardView(getContext());
        addView(teamCard);

        tipText = new FluentTextView(getContext())
                .setLabel("好友输入战队邀请码，将成为您的战队成员")
                .fontSize(12)
                .textColor(0xFFFFFFFF)
                .backgroundColorOf(0xFFE76C2E)
                .centerGravity()
                .attachTo(this);

        saveButton = new FluentTextView(getContext())
                .setLabel("保存图片")
                .fontSize(15)
                .backgroundColorOf(0xFF117BFD)
                .centerGravity()
                .textColor(0xFFFFFFFF)
                .cornerRadiusOf(16)
                .setOnTap(new Runnable() {
                    @Override
                    public void run() {
                        // The poster is rendered before dismissFeature, while the card is still
                        // attached. The returned path is held final for the delayed task.
                        final String temp = AppUiManager.getInstance().savePoster(teamCard);
                        AppUiManager.getInstance().getHost().dismissFeature(true);
                        // Sharing runs 200 ms after the overlay is dismissed, using the path
                        // captured before dismissal.
                        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                            @Override
                            public void execute() {
                                SocialShareHelper.getInstance().shareImageFile(temp);
                            }
                        }, 200L);
                    }
                })
                .attachTo(this);

        closeButton = new FluentImageView(getContext())
                .setFallbackImage(R.drawable.btn_close)
                .setOnTap(new Runnable() {
                    @Override
                    public void run() {
                        AppUiManager.getInstance().getHost().dismissFeature(true);
                    }
                })
                .attachTo(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        backgroundView.measureExactly(width, height);
        // measure(0, 0) passes UNSPECIFIED specs; the card ignores them and reports its fixed
        // 280x450 dp.
        teamCard.measure(0, 0);
        tipText.measureExactly(width, ViewUtils.dpToPxRounded(28));
        saveButton.measureExactly(ViewUtils.dpToPxRounded(108), ViewUtils.dpToPxRounded(32));
        closeButton.measureSquare(ViewUtils.dpToPxRounded(32));

        applyDimensions(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        backgroundView.layoutAt(0, 0);
        // The tip bar starts below the status bar plus the action bar and spans the full width.
        tipText.layoutAt(0, ViewUtils.getStatusBarHeight() + ViewUtils.getActionBarHeight());
        // The save button sits 16 dp below the card's bottom and the close button 16 dp below the
        // save button, so both move with the card.
        teamCard.center();
        saveButton.layoutAt((getMeasuredWidth() - saveButton.getMeasuredWidth()) / 2, teamCard.getBottom() + ViewUtils.dpToPxRounded(16));
        closeButton.layoutAt((getMeasuredWidth() - closeButton.getMeasuredWidth()) / 2, saveButton.getBottom() + ViewUtils.dpToPxRounded(16));
    }

    class TeamInviteCardView extends FluentViewGroup {
        FluentImageView avatarView;
        FluentImageView dotIcon;
        FluentTextView nicknameText;
        FluentTextView slogan;
        InviteCodeView codeCard;
        FluentImageView maskView;
        FluentTextView downloadText;


        public TeamInviteCardView(Context context) {
            super(context);

            // The background image is measured 2 dp larger than the card and laid out at −1, −1
            // dp, so it overhangs the card by 1 dp on every side.
            avatarView = new FluentImageView(getContext())
                    .loadImage("http://image.sample-app.example/122333_1559444468103.jpg")
                    .setRadius(8)
                    .centerCrop()
                    .attachTo(this);

            dotIcon = new FluentImageView(getContext())
                    .setRadius(18)
                    .attachTo(this);

            nicknameText = new FluentTextView(getContext())
                    .setLabel("文字文字")
                    .fontSize(16)
                    .textColor(0xFFFFFFFF)
                    .centerVertical()
                    .attachTo(this);

            slogan = new FluentTextView(getContext())
                    .setLabel("快来加入我的战队吧~")
                    .fontSize(22)
                    .textColor(0xFFFFFFFF)
                    .centerGravity()
                    .attachTo(this);

            codeCard = new InviteCodeView(getContext());
            addView(codeCard);

            maskView = new FluentImageView(getContext())
                    .backgroundColorOf(0x99000000)
                    .attachTo(this);

            downloadText = new FluentTextView(getContext())
                    .setLabel("下载" + getContext().getString(R.string.app_name))
                    .fontSize(12)
                    .textColor(0xFFFFFFFF)
                    .centerGravity()
                    .attachTo(this);

            // Starting the loads in the constructor means each new card issues all three requests
            // once.
            loadUserInfo();
        }

        /**
         * Three requests run with no ordering between them, and each callback updates only its own
         * views. The code, avatar and QR image can therefore appear in any order.
         */
        private void loadUserInfo(){
            UserManager.getInstance().fetchUserInfo(AppConfig.getUid(), new ResultCallback<WaUserInfoModel>() {
                @Override
                public void onResult(Exception e, WaUserInfoModel data) {
                    Logger.log("dev: user avatar:" + data.mAvatar);
                    dotIcon.loadImage(data.mAvatar);
                    nicknameText.setLabel(data.mNickName);
                }
            });

            loadTeamInfo(AppConfig.getUid(), new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Exception e, JSONObject data) {
                    if (data == null) {
                        return;
                    }
                    // optInt returns 0 for a missing or non-numeric value, so the card then shows
                    // 0. A numeric string is parsed, so "00123" is shown as 123.
                    codeCard.setInviteCode(data.optInt("invite_code"));
                }
            });

            AppUiManager.getInstance().requestQrCode(joinUrl, new ResultCallback<String>() {
                @Override
                public void onResult(Exception e, String data) {
                    // The callback's string is passed straight to loadImage.
                    maskView.loadImage(data);
                }
            });

        }

        /**
         * GETs the team record for the uid and hands the result object to the callback. A reply
         * that cannot be parsed is swallowed, and the callback is never called.
         */
        private void loadTeamInfo(int uid, final ResultCallback<JSONObject> callback) {
            HttpClient.get("https://chatbot.api.sample-app.example/youliao/user/team/get?uid=" + uid, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception exception, String content) {
                    try {
                        // optJSONObject gives null when result is absent; the caller's null check
                        // then skips the update.
                        JSONObject json = new JSONObject(content).optJSONObject("result");
                        callback.onResult(null, json);
                    } catch (Exception e) {
                    }
                }
            });

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The card ignores both measure specs and is always 280x450 dp.
            int width = ViewUtils.dpToPxRounded(280);
            int height = ViewUtils.dpToPxRounded(450);

            avatarView.measureExactly(width + ViewUtils.dpToPxRounded(2), height + ViewUtils.dpToPxRounded(2));
            dotIcon.measureSquare(ViewUtils.dpToPxRounded(36));
            nicknameText.measureExactly(ViewUtils.dpToPxRounded(240), ViewUtils.dpToPxRounded(36));
            slogan.measureExactly(width, ViewUtils.dpToPxRounded(36));
            // Raw pixel counts are passed as specs; InviteCodeView reads them with
            // MeasureSpec.getSize, which yields 211x110 dp.
            codeCard.measure(ViewUtils.dpToPxRounded(211), ViewUtils.dpToPxRounded(110));
            maskView.measureSquare(ViewUtils.dpToPxRounded(64));
            downloadText.measureExactly(ViewUtils.dpToPxRounded(64), ViewUtils.dpToPxRounded(24));

            applyDimensions(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            avatarView.layoutAt(ViewUtils.dpToPxRounded(-1), ViewUtils.dpToPxRounded(-1));
            dotIcon.layoutAt(ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(16));
            nicknameText.layoutAt(dotIcon.getRight() + ViewUtils.dpToPxRounded(8), dotIcon.getTop());
            slogan.layoutAt(0, ViewUtils.dpToPxRounded(110));
            // In dp: x = (280 − 211) / 2 ≈ 34, and y = slogan bottom 146 + 32 = 178, so the code
            // card spans 178–288.
            codeCard.layoutAt((getMeasuredWidth() - codeCard.getMeasuredWidth()) / 2, slogan.getBottom() + ViewUtils.dpToPxRounded(32));
            // In dp: x = 280 − 64 − 16 = 200 and y = 450 − 64 − 32 = 354. The download label then
            // spans 418–442, leaving 8 dp at the bottom.
            maskView.layoutAt(getMeasuredWidth() - maskView.getMeasuredWidth() - ViewUtils.dpToPxRounded(16), getMeasuredHeight() - maskView.getMeasuredHeight() - ViewUtils.dpToPxRounded(32));
            downloadText.layoutAt(maskView.getLeft(), maskView.getBottom());
        }

        /**
         * The invite-code panel: a rounded gradient background, a 40 dp title row at the top, and
         * the code text in large bold type.
         */
        class InviteCodeView extends FluentViewGroup {
            FluentView codeBackground;
            FluentTextView titleText;
            FluentTextView codeText;

            public InviteCodeView(Context context) {
                super(context);

                codeBackground = new FluentView(getContext())
                        .backgroundColor(0xFF2864DF)
                        .cornerRadii(12, 12, 12, 12)
                        .attachTo(this);

                // The background returned from FluentView is a GradientDrawable. setColors
                // replaces the solid 0xFF2864DF fill with a two-stop gradient while keeping the 12
                // dp corners.
                GradientDrawable gd = codeBackground.getBackground();
                gd.setColors(new int[]{0xFF3C58E0, 0xFF832DE4});

                titleText = new FluentTextView(getContext())
                        .setLabel("战队邀请码")
                        .fontSize(14)
                        .textColor(0xCCFFFFFF)
                        .centerVertical()
                        .attachTo(this);
                titleText.paddingDp(16, 0, 16, 0).withLine(1, 0x1AFFFFFF);

                codeText = new FluentTextView(getContext())
                        .fontSize(28)
                        .textColor(0xFFFFFFFF)
                        .boldWeight(900)
                        .centerGravity()
                        .attachTo(this);
            }

            public void setInviteCode(int code){
                // The int is turned into text by string concatenation, so leading zeros cannot
                // appear.
                codeText.setLabel(code + "");
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);

                codeBackground.measureExactly(width, height);
                titleText.measureExactly(width, ViewUtils.dpToPxRounded(40));
                // The code text is as tall as the whole panel but is laid out 16 dp down in
                // onLayout. Its centred text therefore sits 16 dp below the panel centre, and the
                // view extends 16 dp past the panel's bottom.
                codeText.measureExactly(width, height);

                applyDimensions(width, height);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                codeBackground.layoutAt(0, 0);
                titleText.layoutAt(0, 0);
                codeText.layoutAt(0, ViewUtils.dpToPxRounded(16));
            }
        }

    }

}
