/*
 * Full-screen call screen that owns the two video containers, the caller info view, the timer text
 * and each control button it creates, and arranges them by session type and state. The session is
 * read from the hosting WaRTCRoomActivity on every measure and layout pass, so the layout method
 * that runs follows the session's current state. applyCallState is the entry point for a state
 * change: it sets the visibilities for waiting, invited or talking, refreshes the caller info,
 * starts the timer when talking, and resets the speaker. The timer reschedules itself every 500 ms
 * until stopTimer clears startTime.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiniu.droid.rtc.QNSurfaceView;

import unnamed.ViewUtils;

/**
 * 音视频聊天时屏幕
 */
public class RtcRoomView extends ViewGroup {

    /**
     * Fills the view while a video call is not talking; during video talking it shrinks to a
     * quarter-size preview at the top-right.
     */
    private VideoContainer localVideo;
    /**
     * Fills the view during video talking and is the quarter-size one before that; the audio apply
     * methods keep it INVISIBLE.
     */
    private VideoContainer remoteVideo;

    private CallerInfoView callerView;
    private TextView timerText;

    private SwitchToVoiceButton switchToVoiceButton;
    /**
     * Shown in the video waiting and invited states, while switchToVoiceButton appears only in the
     * video talking row.
     */
    private VoiceSwitchView switchToVoiceView;
    private HangUpButton hangupButton;
    private AnswerButton answerButton;
    private SwitchCameraButton cameraSwitchButton;

    /**
     * The left slot of the three-button row in the audio waiting and talking layouts.
     */
    private MuteButton muteButton;
    private HandsFreeButton handsFreeButton;


    //tick timer
    private long startTime = 0;
    /**
     * talkingDuration holds the milliseconds since startTime as of the last tick. A startTime of 0
     * means the timer is stopped, and stopTimer leaves talkingDuration at its last value.
     */
    private long talkingDuration = 0;

    public RtcRoomView(Context context) {
        super(context);
        initViews();
    }
    /**
     * Add order sets drawing order for ordinary views: the video containers are added first, so
     * the caller info, buttons and timer are drawn over them.
     */
    private void initViews() {
        callerView = new CallerInfoView(getContext());

        localVideo = new VideoContainer(getContext());
        remoteVideo = new VideoContainer(getContext());


        timerText = new TextView(getContext());

        switchToVoiceButton = new SwitchToVoiceButton(getContext());
        switchToVoiceView = new VoiceSwitchView(getContext());
        hangupButton = new HangUpButton(getContext());
        answerButton = new AnswerButton(getContext());
        cameraSwitchButton = new SwitchCameraButton(getContext());

        muteButton = new MuteButton(getContext());
        handsFreeButton = new HandsFreeButton(getContext());

        timerText.setTextSize(16);
        timerText.setTextColor(Color.WHITE);

        addView(localVideo);
        addView(remoteVideo);
        addView(callerView);
        addView(hangupButton);
        addView(answerButton);
        addView(switchToVoiceButton);
        addView(switchToVoiceView);
        addView(cameraSwitchButton);
        addView(timerText);
        addView(muteButton);
        addView(handsFreeButton);

    }

    /**
     * Every child is measured on each pass, visible or not, so any layout method can read any
     * measured size. The caller view is given the full width and dpToPxRounded(80) exactly,
     * although CallerInfoView sets its own height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(callerView, viewWidth, ViewUtils.dpToPxRounded(80));

        // 0 is an UNSPECIFIED spec, so these children report their natural size.
        timerText.measure(0, 0);
        switchToVoiceButton.measure(0, 0);
        switchToVoiceView.measure(0, 0);
        hangupButton.measure(0, 0);
        answerButton.measure(0, 0);
        cameraSwitchButton.measure(0, 0);
        muteButton.measure(0, 0);
        handsFreeButton.measure(0, 0);

        RtcSession session = ((WaRTCRoomActivity) getContext()).getSession();
        //根据会话类型measure下面的内容
        if (session.isVideo()) {
            // During video talking, the remote feed fills the view and the local one is a quarter
            // in each direction (e.g. 1080×1920 gives a 270×480 preview); before talking, the two
            // swap.
            if (session.isTalking()) {
                ViewUtils.measureExactly(remoteVideo, viewWidth, viewHeight);
                ViewUtils.measureExactly(localVideo, viewWidth / 4, viewHeight / 4);
            } else {
                ViewUtils.measureExactly(localVideo, viewWidth, viewHeight);
                ViewUtils.measureExactly(remoteVideo, viewWidth / 4, viewHeight / 4);
            }
        } else if (session.isAudio()) {
            // Audio calls size both containers to the full view; the local one is laid out as the
            // background, and the apply methods keep the remote one INVISIBLE.
            ViewUtils.measureExactly(remoteVideo, viewWidth, viewHeight);
            ViewUtils.measureExactly(localVideo, viewWidth, viewHeight);
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Each pass re-reads the session; a state other than INIT, waiting or TALKING, or a type other
     * than VIDEO or AUDIO, positions nothing. Children that a branch skips keep their last
     * position, and whether they show is decided by the apply methods' visibility settings.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        RtcSession session = ((WaRTCRoomActivity) getContext()).getSession();

        if (session.isVideo()) {
            if (session.isInit()) {
                layoutLocalVideo();
            } else if (session.isOutgoingWaiting()) {
                layoutVideoWaiting();
            } else if (session.isIncomingWaiting()) {
                layoutVideoInvited();
            } else if (session.isTalking()) {
                layoutVideoTalking();
            }
        } else if (session.isAudio()) {
            if (session.isInit()) {
                layoutAudioInit();
            } else if (session.isOutgoingWaiting()) {
                layoutAudioWaiting();
            } else if (session.isIncomingWaiting()) {
                layoutAudioInvited();
            } else if (session.isTalking()) {
                layoutAudioTalking();
            }
        }

    }

    /**
     * Used for the INIT state of a video call: only the local container is positioned, filling the
     * view.
     */
    public void layoutLocalVideo() {
        //本地视频全屏
        ViewUtils.layoutAt(localVideo, 0, 0);
    }

    /**
     * Caller info goes dpToPxRounded(16) in from the top-left. Hang-up is centred with its bottom
     * dpToPxRounded(18) above the bottom edge, and the voice switch is centred above it with a
     * dpToPxRounded(24) gap.
     */
    private void layoutVideoWaiting() {
        ViewUtils.layoutAt(localVideo, 0, 0);

        //callerView
        int x = ViewUtils.dpToPxRounded(16);
        int y = ViewUtils.dpToPxRounded(16);

        ViewUtils.layoutAt(callerView, x, y);

        //切到语音button
        x = (getMeasuredWidth() - switchToVoiceView.getMeasuredWidth()) / 2;
        // Counting up from the bottom, the 18-unit margin, hang-up height, 24-unit gap and the
        // switch's own height give the switch's top.
        y = getMeasuredHeight() - ViewUtils.dpToPxRounded(18) - hangupButton.getMeasuredHeight() - ViewUtils.dpToPxRounded(24) - switchToVoiceView.getMeasuredHeight();

        ViewUtils.layoutAt(switchToVoiceView, x, y);

        //挂断button
        x = (getMeasuredWidth() - hangupButton.getMeasuredWidth()) / 2;
        y = getMeasuredHeight() - ViewUtils.dpToPxRounded(18) - hangupButton.getMeasuredHeight();

        ViewUtils.layoutAt(hangupButton, x, y);
    }

    /**
     * Hang-up goes bottom-left and answer goes bottom-right, each inset dpToPxRounded(24) from its
     * side and dpToPxRounded(18) from the bottom.
     */
    private void layoutVideoInvited() {
        ViewUtils.layoutAt(localVideo, 0, 0);

        //callerView
        int x = ViewUtils.dpToPxRounded(16);
        int y = ViewUtils.dpToPxRounded(16);

        ViewUtils.layoutAt(callerView, x, y);


        //hangupButton
        x = ViewUtils.dpToPxRounded(24);
        y = getMeasuredHeight() - ViewUtils.dpToPxRounded(18) - hangupButton.getMeasuredHeight();

        ViewUtils.layoutAt(hangupButton, x, y);

        //answerButton
        x = getMeasuredWidth() - ViewUtils.dpToPxRounded(24) - answerButton.getMeasuredWidth();
        y = getMeasuredHeight() - ViewUtils.dpToPxRounded(18) - answerButton.getMeasuredHeight();

        ViewUtils.layoutAt(answerButton, x, y);

        //border button
        x = getMeasuredWidth() - ViewUtils.dpToPxRounded(34) - switchToVoiceView.getMeasuredWidth();
        // Reuses the answer button's top as y, so the voice switch sits dpToPxRounded(24) above
        // the answer button, inset dpToPxRounded(34) from the right edge.
        y = y - ViewUtils.dpToPxRounded(24) - switchToVoiceView.getMeasuredHeight();

        ViewUtils.layoutAt(switchToVoiceView, x, y);
    }

    /**
     * The remote feed is laid out first as the full-screen background. The local preview goes to
     * the top-right, the timer is centred dpToPxRounded(136) above the bottom, and the three
     * buttons form a centred row along the bottom.
     */
    private void layoutVideoTalking() {
        //remote 全屏 位于最下层
        ViewUtils.layoutAt(remoteVideo, 0, 0);

        //local 占用右上角小的图片
        int x = getMeasuredWidth() - localVideo.getMeasuredWidth() - ViewUtils.dpToPxRounded(16);
        int y = ViewUtils.dpToPxRounded(12);

        ViewUtils.layoutAt(localVideo, x, y);

        //timerText
        x = (getMeasuredWidth() - timerText.getMeasuredWidth()) / 2;
        y = getMeasuredHeight() - ViewUtils.dpToPxRounded(136) - timerText.getMeasuredHeight();

        ViewUtils.layoutAt(timerText, x, y);

        // Row width is three times switchToVoiceButton's width plus two dpToPxRounded(32) gaps, so
        // the centring holds when the three buttons measure the same width. For example, a 1080
        // view with 200-wide buttons and 96-pixel gaps starts the row at (1080 - 792) / 2 = 144,
        // then 440 and 736.
        x = (getMeasuredWidth() - (switchToVoiceButton.getMeasuredWidth() * 3 + ViewUtils.dpToPxRounded(32) * 2)) / 2;
        y = getMeasuredHeight() - switchToVoiceButton.getMeasuredHeight() - ViewUtils.dpToPxRounded(8);

        ViewUtils.layoutAt(switchToVoiceButton, x, y);

        x = x + switchToVoiceButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(32);

        ViewUtils.layoutAt(hangupButton, x, y);

        x = x + hangupButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(32);

        ViewUtils.layoutAt(cameraSwitchButton, x, y);
    }

    /**
     * Audio INIT positions only the local container, at full size from the top-left.
     */
    private void layoutAudioInit() {
        ViewUtils.layoutAt(localVideo, 0, 0);
    }

    /**
     * The row is mute, hang-up and speaker from left to right, centred with the same arithmetic as
     * the video talking row; the caller info is centred dpToPxRounded(80) from the top.
     */
    private void layoutAudioWaiting() {
        ViewUtils.layoutAt(localVideo, 0, 0);

        //callerView 水平居中
        int x = (getMeasuredWidth() - callerView.getMeasuredWidth()) / 2;
        int y = ViewUtils.dpToPxRounded(80);

        ViewUtils.layoutAt(callerView, x, y);

        // 三个button的起始位置
        x = (getMeasuredWidth() - (muteButton.getMeasuredWidth() * 3 + ViewUtils.dpToPxRounded(32) * 2)) / 2;
        y = getMeasuredHeight() - muteButton.getMeasuredHeight() - ViewUtils.dpToPxRounded(8);

        ViewUtils.layoutAt(muteButton, x, y);

        x = x + muteButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(32);

        ViewUtils.layoutAt(hangupButton, x, y);

        x = x + hangupButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(32);

        ViewUtils.layoutAt(handsFreeButton, x, y);
    }

    /**
     * Hang-up and answer take the same corner positions as in the video invited layout, without
     * the voice switch, and the caller info is centred dpToPxRounded(80) from the top.
     */
    private void layoutAudioInvited() {
        ViewUtils.layoutAt(localVideo, 0, 0);

        //callerView
        int x = (getMeasuredWidth() - callerView.getMeasuredWidth()) / 2;
        int y = ViewUtils.dpToPxRounded(80);

        ViewUtils.layoutAt(callerView, x, y);

        //hangupButton
        x = ViewUtils.dpToPxRounded(24);
        y = getMeasuredHeight() - ViewUtils.dpToPxRounded(18) - hangupButton.getMeasuredHeight();

        ViewUtils.layoutAt(hangupButton, x, y);

        //answerButton
        x = getMeasuredWidth() - ViewUtils.dpToPxRounded(24) - answerButton.getMeasuredWidth();
        y = getMeasuredHeight() - ViewUtils.dpToPxRounded(18) - answerButton.getMeasuredHeight();

        ViewUtils.layoutAt(answerButton, x, y);
    }

    /**
     * Combines the audio waiting arrangement with the timer text centred dpToPxRounded(136) above
     * the bottom edge.
     */
    private void layoutAudioTalking() {
        ViewUtils.layoutAt(localVideo, 0, 0);

        //callerView
        int x = (getMeasuredWidth() - callerView.getMeasuredWidth()) / 2;
        int y = ViewUtils.dpToPxRounded(80);

        ViewUtils.layoutAt(callerView, x, y);


        //timerText
        x = (getMeasuredWidth() - timerText.getMeasuredWidth()) / 2;
        y = getMeasuredHeight() - ViewUtils.dpToPxRounded(136) - timerText.getMeasuredHeight();

        ViewUtils.layoutAt(timerText, x, y);

        x = (getMeasuredWidth() - (muteButton.getMeasuredWidth() * 3 + ViewUtils.dpToPxRounded(32) * 2)) / 2;
        y = getMeasuredHeight() - muteButton.getMeasuredHeight() - ViewUtils.dpToPxRounded(8);

        ViewUtils.layoutAt(muteButton, x, y);

        x = x + muteButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(32);

        ViewUtils.layoutAt(hangupButton, x, y);

        x = x + hangupButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(32);

        ViewUtils.layoutAt(handsFreeButton, x, y);
    }

    //*****************************************
    //* 视频流处理
    //*****************************************
    public void showLocalVideo() {
        localVideo.show();
    }

    public QNSurfaceView getLocalVideoSurfaceView() {
        return localVideo.getVideoSurfaceView();
    }

    public void showRemoteVideo() {
        remoteVideo.show();
    }

    public QNSurfaceView getRemoteVideoSurfaceView() {
        return remoteVideo.getVideoSurfaceView();
    }

    /**
     * Releases the surfaces of both the local and the remote container together.
     */
    public void releaseVideoSurfaces() {
        localVideo.getVideoSurfaceView().release();
        remoteVideo.getVideoSurfaceView().release();
    }

    //*****************************************
    //* UI层处理
    //*****************************************

    private void refreshCallerInfo() {
        callerView.updateStatus();
    }


    /**
     * Video shows the local preview behind the caller info, with hang-up, answer and the voice
     * switch; audio keeps the local container visible but hides its surface. Both branches hide
     * the remote container, timer, talking-row voice button and camera switch.
     */
    public void applyInvitedLayout(RtcSession session) {
        if (session.isVideo()) {
            callerView.setVisibility(VISIBLE);

            localVideo.setVisibility(VISIBLE);
            localVideo.show();

            remoteVideo.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.INVISIBLE);

            switchToVoiceButton.setVisibility(View.INVISIBLE);
            switchToVoiceView.setVisibility(View.VISIBLE);

            hangupButton.setVisibility(View.VISIBLE);
            answerButton.setVisibility(VISIBLE);

            cameraSwitchButton.setVisibility(View.INVISIBLE);

        } else if (session.isAudio()) {
            callerView.setVisibility(VISIBLE);

            localVideo.setVisibility(VISIBLE);
            localVideo.hide();

            remoteVideo.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.INVISIBLE);

            switchToVoiceButton.setVisibility(View.INVISIBLE);
            switchToVoiceView.setVisibility(View.INVISIBLE);

            hangupButton.setVisibility(View.VISIBLE);
            answerButton.setVisibility(VISIBLE);

            cameraSwitchButton.setVisibility(View.INVISIBLE);
        }
        refreshCallerInfo();
    }

    /**
     * Used for outgoing waiting; it matches the invited layout except that the answer button is
     * hidden.
     */
    public void applyWaitingLayout(RtcSession session) {
        if (session.isVideo()) {

            callerView.setVisibility(VISIBLE);

            localVideo.setVisibility(VISIBLE);
            localVideo.show();

            remoteVideo.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.INVISIBLE);

            switchToVoiceButton.setVisibility(View.INVISIBLE);
            switchToVoiceView.setVisibility(View.VISIBLE);

            hangupButton.setVisibility(View.VISIBLE);

            answerButton.setVisibility(View.INVISIBLE);
            cameraSwitchButton.setVisibility(View.INVISIBLE);

        } else if (session.isAudio()) {
            callerView.setVisibility(VISIBLE);

            localVideo.setVisibility(VISIBLE);
            localVideo.hide();

            remoteVideo.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.INVISIBLE);

            switchToVoiceButton.setVisibility(View.INVISIBLE);
            switchToVoiceView.setVisibility(View.INVISIBLE);

            hangupButton.setVisibility(View.VISIBLE);
            answerButton.setVisibility(View.INVISIBLE);
            cameraSwitchButton.setVisibility(View.INVISIBLE);
        }
        refreshCallerInfo();
    }


    /**
     * Video talking shows both feeds, the timer and the three-button row, and hides the caller
     * info; audio talking keeps the caller info and timer. Both branches call startTimer, which
     * keeps counting from an earlier start if stopTimer has not run.
     */
    public void applyTalkingLayout(RtcSession session) {
        if (session.isVideo()) {
            callerView.setVisibility(View.INVISIBLE);

            localVideo.setVisibility(VISIBLE);
            localVideo.show();

            remoteVideo.setVisibility(View.VISIBLE);
            remoteVideo.show();

            timerText.setVisibility(View.VISIBLE);

            switchToVoiceButton.setVisibility(VISIBLE);
            switchToVoiceView.setVisibility(View.INVISIBLE);

            hangupButton.setVisibility(View.VISIBLE);

            answerButton.setVisibility(View.INVISIBLE);
            cameraSwitchButton.setVisibility(View.VISIBLE);

            // Makes the local preview's surface draw on top of the window, so the small preview
            // stays visible over the full-screen remote surface.
            localVideo.setOnTop(true);
        } else if (session.isAudio()) {
            callerView.setVisibility(VISIBLE);

            localVideo.setVisibility(VISIBLE);
            localVideo.hide();

            remoteVideo.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.VISIBLE);

            switchToVoiceButton.setVisibility(View.INVISIBLE);
            switchToVoiceView.setVisibility(View.INVISIBLE);

            hangupButton.setVisibility(View.VISIBLE);
            answerButton.setVisibility(View.INVISIBLE);
            cameraSwitchButton.setVisibility(View.INVISIBLE);
        }
        refreshCallerInfo();
        startTimer();
    }

    /**
     * Outgoing waiting is checked before incoming waiting. In INIT or any other state no
     * visibility changes, but the speaker is still reset.
     */
    public void applyCallState(RtcSession session) {
        if (session.isOutgoingWaiting()) {
            applyWaitingLayout(session);
        } else if (session.isIncomingWaiting()) {
            applyInvitedLayout(session);
        } else if (session.isTalking()) {
            applyTalkingLayout(session);
        }

        handsFreeButton.resetSpeaker();
    }

    public long getTalkingDuration() {
        return talkingDuration;
    }

    /**
     * The first call records startTime from elapsedRealtime, which wall-clock changes do not
     * affect. Each call then updates talkingDuration and the text, and schedules another run 500
     * ms later. Each scheduled run checks startTime before rescheduling, so stopTimer ends the
     * chain at the next tick.
     */
    public void startTimer() {
        long v = SystemClock.elapsedRealtime();

        if (startTime == 0)
            startTime = v;

        talkingDuration = v - startTime;

        timerText.setText(formatDuration());

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startTime == 0) {
                    return;
                }

                startTimer();
            }
        }, 500);
    }

    /**
     * Only clears startTime: the pending tick sees 0 and stops, and the next startTimer counts
     * from zero again.
     */
    public void stopTimer() {
        startTime = 0;
    }

    /**
     * Drops the milliseconds, then splits the seconds. 125000 ms gives 125 s, h = 0, m = 2, s = 5
     * and "02:05"; 3725000 ms gives h = 1, m = 2, s = 5 and "01:02:05". Hours appear only from one
     * hour up.
     */
    private String formatDuration() {
        int t = (int) (talkingDuration / 1000);

        int h = t / 3600;
        int m = (t - h * 3600) / 60;
        int s = t % 60;

        if (h == 0) {
            return String.format("%02d:%02d", m, s);
        }

        return String.format("%02d:%02d:%02d", h, m, s);
    }
}
