/*
 * Shows the other party's name, a status line and an avatar for a call, styled and placed
 * according to whether the session is video or audio. The session is read fresh from the hosting
 * WaRTCRoomActivity during construction, measure, layout and updateStatus, so the context must be
 * that activity. Construction fixes text sizes, colours and gravity by type. Measure fixes this
 * view's height and the avatar's square size, and layout places the three children. updateStatus
 * fills their text and image from the session's users.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

/**
 * 文字、头像信息
 */
public class CallerInfoView extends ViewGroup {
    private TextView nameText;
    private TextView statusText;

    private ImageView avatarView;

    public CallerInfoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Styling is chosen once here from the type at construction time; a later type change alters
     * measure and layout but not these text styles.
     */
    private void initViews() {
        nameText = new TextView(getContext());
        statusText = new TextView(getContext());

        avatarView = new ImageView(getContext());

        RtcSession session = ((WaRTCRoomActivity) getContext()).getSession();

        if (session.isVideo()) {
            nameText.setTextSize(30);
            nameText.setTextColor(Color.WHITE);
            nameText.setGravity(Gravity.LEFT);

            statusText.setTextSize(14);
            statusText.setTextColor(Color.WHITE);
            statusText.setGravity(Gravity.LEFT);

        } else if (session.isAudio()) {
            nameText.setTextSize(22);
            nameText.setTextColor(Color.WHITE);
            nameText.setGravity(Gravity.CENTER);

            statusText.setTextSize(14);
            statusText.setTextColor(Color.LTGRAY);
            statusText.setGravity(Gravity.CENTER);
        }

        addView(nameText);
        addView(statusText);

        addView(avatarView);
    }

    /**
     * The height spec passed in is ignored: height comes from the session type (dpToPxRounded of
     * 80 for video, 280 for audio), while width follows the width spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RtcSession session = ((WaRTCRoomActivity) getContext()).getSession();

        if (session.isVideo()) {
            measureVideo(widthMeasureSpec);
        } else if (session.isAudio()) {
            measureAudio(widthMeasureSpec);
        }
    }

    private void measureVideo(int widthMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = ViewUtils.dpToPxRounded(80);

        ViewUtils.setSquareSize(avatarView, ViewUtils.dpToPxRounded(80));

        // A spec of 0 is UNSPECIFIED with size 0, so both text views take their natural text size,
        // which layout reads back for centring and stacking.
        nameText.measure(0, 0);
        statusText.measure(0, 0);

        setMeasuredDimension(width, height);
    }

    private void measureAudio(int widthMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = ViewUtils.dpToPxRounded(280);

        ViewUtils.setSquareSize(avatarView, ViewUtils.dpToPxRounded(90));

        nameText.measure(0, 0);
        statusText.measure(0, 0);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        RtcSession session = ((WaRTCRoomActivity) getContext()).getSession();

        if (session.isVideo()) {
            layoutVideoHeader();
        } else if (session.isAudio()) {
            layoutAudioHeader();
        }
    }

    /**
     * The avatar sits at the top-left corner, with name and status in a column to its right that
     * starts dpToPxRounded(12) past the avatar's width. The name is dpToPxRounded(8) down, and the
     * status is dpToPxRounded(12) below the name's bottom.
     */
    private void layoutVideoHeader() {
        //avatar
        int x = 0;
        int y = 0;
        ViewUtils.layoutAt(avatarView, x, y);

        //name
        x = avatarView.getMeasuredWidth() + ViewUtils.dpToPxRounded(12);
        y = ViewUtils.dpToPxRounded(8);
        ViewUtils.layoutAt(nameText, x, y);

        //status
        y = y + nameText.getMeasuredHeight() + ViewUtils.dpToPxRounded(12);
        ViewUtils.layoutAt(statusText, x, y);
    }

    private void layoutAudioHeader() {
        //avatar
        int x = 0;
        int y = 0;

        // Each child is centred on its own measured width; for example, a view 1080 wide with a
        // 270-wide avatar puts the avatar at x = 405. y then stacks the avatar, a 30-unit gap, the
        // name, a 12-unit gap and the status.
        x = (getMeasuredWidth() - avatarView.getMeasuredWidth()) / 2;
        ViewUtils.layoutAt(avatarView, x, y);

        x = (getMeasuredWidth() - nameText.getMeasuredWidth()) / 2;
        y += avatarView.getMeasuredHeight() + +ViewUtils.dpToPxRounded(30);

        ViewUtils.layoutAt(nameText, x, y);

        x = (getMeasuredWidth() - statusText.getMeasuredWidth()) / 2;
        y += nameText.getMeasuredHeight() + +ViewUtils.dpToPxRounded(12);

        ViewUtils.layoutAt(statusText, x, y);
    }

    /**
     * Outgoing waiting is tested before incoming waiting, so if the own uid is both source and
     * target, the target user is shown. Only the TALKING branch clears the status text, and it
     * keeps the name and avatar set earlier; any other state leaves all three children as they
     * were.
     */
    public void updateStatus() {
        RtcSession session = ((WaRTCRoomActivity) getContext()).getSession();

        if (session.isOutgoingWaiting()) {
            RtcUser targetUser = session.getTargetUser();

            nameText.setText(targetUser.getName());
            statusText.setText("正在等待对方接受邀请...");

            // Both waiting branches load the avatar with the same dpToPxRounded(80) and
            // dpToPxRounded(4) values, whichever type's layout is active.
            ImageLoadUtil.loadImageWithSize(avatarView, targetUser.getAvatar(), ViewUtils.dpToPxRounded(80), ViewUtils.dpToPxRounded(4));
        } else if (session.isIncomingWaiting()) {
            RtcUser sourceUser = session.getSourceUser();

            nameText.setText(sourceUser.getName());

            if (session.isVideo()) {
                statusText.setText("邀请你进行视频通话.");
            } else if (session.isAudio()) {
                statusText.setText("邀请你进行语音通话.");
            }

            ImageLoadUtil.loadImageWithSize(avatarView, sourceUser.getAvatar(), ViewUtils.dpToPxRounded(80), ViewUtils.dpToPxRounded(4));
        } else if (session.isTalking()) {
            statusText.setText("");
        }
    }


}
