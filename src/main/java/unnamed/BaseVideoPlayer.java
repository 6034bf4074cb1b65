/*
 * Builds a video player view in code and drives its controls from a play state, while the media
 * engine is shared through VideoState, so only the player held in VideoState.current owns
 * playback. Starting releases any other current player, puts in a fresh TextureView and waits for
 * its surface before asking VideoState to prepare. From there, onMediaPrepared, onMediaError,
 * onBuffering and onFinished move the state forward. Each state change goes through setPlayState
 * to onStateChanged, which sets the main views with setVisibilities and starts or cancels the
 * main-thread progress and auto-hide tasks. Fullscreen moves the view itself into the activity
 * content and back.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import java.util.LinkedHashMap;

/**
 * A video player view with its controls built in code: a surface (id surface_container) with the
 * cover picture (thumbImage), a top bar (back button, title), a bottom bar (start button, seek
 * bar, fullscreen button), a thin progress line, and tip texts for seeking, mobile data and
 * replay. Playback is the one shared VideoState; this view shows it while it is
 * VideoState.current.
 * <p>
 * playState: 0 normal, 1 preparing, 3 playing, 5 paused, 6 finished, 7 error; subclasses may set
 * other values. screenMode: 0 in a list, 1 normal, 2 fullscreen.
 */
public class BaseVideoPlayer extends PlayerBase implements View.OnClickListener, View.OnTouchListener {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_FINISHED = 6;
    public static final int STATE_ERROR = 7;
    public static final int SCREEN_FULLSCREEN = 2;

    /**
     * Changed in this class only through setPlayState, so onStateChanged sees the new value.
     * onMediaPrepared, pausePlayback and getCurrentPositionWhenPlaying check it to ignore calls
     * that arrive in the wrong state.
     */
    protected int playState = STATE_NORMAL;
    protected int screenMode = 1;
    /**
     * Source list and index are handed to VideoUtils.getCurrentSource. This stays null until setUp
     * runs, and startPlayback returns at once while it is null.
     */
    protected Object[] dataSources;
    protected int currentIndex;
    /**
     * setUp swaps a null array for an empty one, so extras[0] can be read after a length check.
     */
    protected Object[] extras = new Object[0];
    /** The user agreed to play over mobile data. */
    protected boolean userConfirmed;

    protected boolean isTouching;
    protected float downX;
    protected float downY;
    protected boolean isChangingVolume;
    protected boolean isSeeking;
    protected boolean isChangingBrightness;
    protected long seekStartPosition;
    protected long seekTarget;
    /** The finger travel (pixels) that seeks through the whole video. */
    protected int seekDistance;

    protected FrameLayout surfaceContainer;
    protected ImageView thumbImage;
    protected LinearLayout topBar;
    protected ImageView backView;
    protected TextView titleView;
    protected TextView secondaryView;
    protected FrameLayout controlPanel;
    protected LinearLayout bottomLayout;
    protected ImageView startView;
    protected SeekBar progressBar;
    protected TextView timeView;
    protected ImageView fullScreenView;
    protected ProgressBar bottomProgressBar;
    protected ProgressBar loadingView;
    protected TextView replayView;
    protected TextView netWarningView;
    protected TextView tipView;
    protected ProgressBar loadingProgress;
    protected ProgressBar volumeProgress;
    protected ProgressBar speedProgress;

    private TextureView textureView;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    /**
     * Main-thread handler that runs both repeating tasks below. cancelPending removes both, and
     * the window attach and detach callbacks restart and stop them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Refreshes the seek bar, progress line and time text, and reposts itself every 300 ms only
     * while playState is STATE_PLAYING, so the loop ends by itself on pause, finish or error.
     * Percent uses integer math: 45000 ms of 180000 ms gives 25, and a zero duration gives 0
     * instead of dividing by zero.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playState == STATE_PLAYING) {
                long duration = getDuration();
                long position = getCurrentPositionWhenPlaying();
                int percent = duration > 0 ? (int) (position * 100 / duration) : 0;
                // While isSeeking is set, the seek bar keeps the user's target instead of jumping
                // back to the playing position.
                if (!isSeeking) {
                    progressBar.setProgress(percent);
                }
                bottomProgressBar.setProgress(percent);
                timeView.setText(VideoUtils.formatTime(position) + "/" + VideoUtils.formatTime(duration));
                handler.postDelayed(this, 300);
            }
        }
    };
    /**
     * Runs 3000 ms after scheduleHideControls. If still playing, it hides the bars, start button,
     * spinner, cover and replay tip, leaving only the thin progress line.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (playState == STATE_PLAYING) {
                setVisibilities(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
            }
        }
    };

    public BaseVideoPlayer(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * Installs the engine for every player at once, since the controller lives on the shared
     * VideoState instance.
     */
    public static void setMediaInterface(VideoState.MediaInterface mediaInterface) {
        VideoState.getInstance().audioController = mediaInterface;
    }

    /**
     * True only when some player is current and the shared controller reports playing.
     */
    public static boolean isPlaying() {
        return VideoState.current != null && VideoState.getInstance().audioController.isPlaying();
    }

    /** Pauses the shared playback, whichever player shows it. */
    public static void pauseAll() {
        if (VideoState.current instanceof BaseVideoPlayer) {
            ((BaseVideoPlayer) VideoState.current).pausePlayback();
        }
    }

    /**
     * Converts dp to pixels with rounding: 40 dp at density 2.75 gives 110 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Shared look of the centred tips. Each starts GONE and is shown by the code that needs it.
     */
    private TextView tip(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x99000000);
        view.setPadding(dp(12), dp(6), dp(12), dp(6));
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    public void setupViews(Context context) {
        setBackgroundColor(Color.BLACK);
        // A swipe across the full screen width maps to the whole video.
        seekDistance = getResources().getDisplayMetrics().widthPixels;

        surfaceContainer = new FrameLayout(context);
        // The id lets onClick and onTouch tell taps on the picture from taps on the buttons.
        surfaceContainer.setId(R.id.surface_container);
        surfaceContainer.setOnClickListener(this);
        surfaceContainer.setOnTouchListener(this);
        addView(surfaceContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumbImage = new ImageView(context);
        thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added after the surface, so the cover draws over the video until a state hides it.
        addView(thumbImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backView = new ImageView(context);
        backView.setId(R.id.back);
        backView.setImageResource(R.drawable.back_normal);
        backView.setOnClickListener(this);
        topBar.addView(backView, new LinearLayout.LayoutParams(dp(40), dp(40)));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        topBar.addView(titleView);
        secondaryView = new TextView(context);
        secondaryView.setTextColor(0xccffffff);
        secondaryView.setTextSize(12);
        secondaryView.setPadding(dp(8), 0, 0, 0);
        topBar.addView(secondaryView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48), Gravity.TOP));

        controlPanel = new FrameLayout(context);
        bottomLayout = new LinearLayout(context);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.setBackgroundColor(0x66000000);
        startView = new ImageView(context);
        // The start button takes its id from the support library's R, and onClick matches on that
        // same id.
        startView.setId(android.support.v4.R.id.start);
        startView.setImageResource(R.mipmap.play_icon_tip);
        startView.setOnClickListener(this);
        bottomLayout.addView(startView, new LinearLayout.LayoutParams(dp(40), dp(40)));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(12);
        bottomLayout.addView(timeView);
        progressBar = new SeekBar(context);
        // Runs 0 to 100 as a percentage of the duration, the same scale progressTask writes.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the time text here; progressTask's own setProgress calls
                // arrive with fromUser false.
                if (fromUser) {
                    // The preview time is duration times progress over 100: progress 40 on a
                    // 150000 ms video shows 60000 ms.
                    timeView.setText(VideoUtils.formatTime(getDuration() * progress / 100) + "/" + VideoUtils.formatTime(getDuration()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress and auto-hide tasks, so they neither move the bar under the
                // finger nor hide the controls mid-drag.
                cancelPending();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek is sent only while media is loaded (playing or paused); in other states
                // the drag just moves the bar. The progress loop is restarted either way, but it
                // ends on its first run unless playing.
                if (playState == STATE_PLAYING || playState == STATE_PAUSE) {
                    VideoState.seekTo(getDuration() * seekBar.getProgress() / 100);
                }
                startProgressTimer();
            }
        });
        bottomLayout.addView(progressBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fullScreenView = new ImageView(context);
        fullScreenView.setId(R.id.fullscreen);
        fullScreenView.setOnClickListener(this);
        bottomLayout.addView(fullScreenView, new LinearLayout.LayoutParams(dp(40), dp(40)));
        controlPanel.addView(bottomLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(44)));
        addView(controlPanel, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44), Gravity.BOTTOM));

        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgressBar.setMax(100);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.BOTTOM));

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        replayView = tip(context);
        replayView.setText("重新播放");
        replayView.setOnClickListener(this);
        addView(replayView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        netWarningView = tip(context);
        netWarningView.setText("正在使用移动网络播放");
        addView(netWarningView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        tipView = tip(context);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        loadingProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        volumeProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        speedProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The three bars start GONE. onSeekChanged and onSpeedChanged show the seek and speed
        // bars, and endTouch hides all three.
        for (ProgressBar bar : new ProgressBar[]{loadingProgress, volumeProgress, speedProgress}) {
            bar.setMax(100);
            bar.setVisibility(GONE);
            addView(bar, new LayoutParams(dp(120), dp(4), Gravity.CENTER));
        }
        // The first look matches showIdleState: top bar, start button and cover visible.
        setVisibilities(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    /** Sets one source list: the first element a LinkedHashMap of name to URL; extras start with the title. */
    public void setUp(Object[] dataSources, int currentIndex, int screenMode, Object... extras) {
        // If this player is already current with the same source (compared as strings), playback
        // and state are left untouched, so binding the same item again does not restart the video.
        if (VideoState.current == this && this.dataSources != null
                && String.valueOf(VideoUtils.getCurrentSource(this.dataSources, this.currentIndex))
                .equals(String.valueOf(VideoUtils.getCurrentSource(dataSources, currentIndex)))) {
            return;
        }
        // Any other change while this player owns playback releases it first, so the shared engine
        // does not keep playing a source this view no longer shows.
        if (VideoState.current == this) {
            releasePlayer();
        }
        this.dataSources = dataSources;
        this.currentIndex = currentIndex;
        this.screenMode = screenMode;
        this.extras = extras == null ? new Object[0] : extras;
        // Only a String first extra becomes the title; otherwise the old title text stays.
        if (this.extras.length > 0 && this.extras[0] instanceof String) {
            titleView.setText((String) this.extras[0]);
        }
        setPlayState(STATE_NORMAL);
    }

    /** One URL with a screen mode and extras (the title first). */
    public void updateUi(String url, int screenMode, Object[] extras) {
        // Wraps the URL in a one-entry map under URL_KEY_DEFAULT, matching the form setUp expects
        // for the source list at index 0.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("URL_KEY_DEFAULT", url);
        setUp(new Object[]{map}, 0, screenMode, extras);
    }

    public void setPlayState(int state) {
        playState = state;
        onStateChanged(state);
    }

    /** Updates the controls for the new playState. */
    public void onStateChanged(int changedState) {
        // Each case sets the seven views in setVisibilities order. PREPARING shows the spinner,
        // PLAYING starts the progress loop and the 3000 ms auto-hide, and the other listed states
        // cancel both tasks. Unknown values change no views, but the start icon below still
        // updates.
        switch (changedState) {
            case STATE_NORMAL:
                cancelPending();
                showIdleState();
                break;
            case STATE_PREPARING:
                setVisibilities(VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                break;
            case STATE_PLAYING:
                setVisibilities(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                startProgressTimer();
                scheduleHideControls();
                break;
            case STATE_PAUSE:
                cancelPending();
                setVisibilities(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                break;
            case STATE_FINISHED:
                cancelPending();
                setVisibilities(VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
                // Forced to 100 because the last progressTask run may have stopped short of the
                // end.
                bottomProgressBar.setProgress(100);
                break;
            case STATE_ERROR:
                cancelPending();
                setVisibilities(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                break;
            default:
                break;
        }
        // Playing shows the wave icon; every other state shows the play icon.
        startView.setImageResource(changedState == STATE_PLAYING ? R.drawable.wave_circle_normal : R.mipmap.play_icon_tip);
    }

    /** Top bar, bottom bar, start button, loading spinner, cover, progress line, replay tip. */
    public void setVisibilities(int top, int bottom, int start, int loading, int thumb, int bottomProgress, int replay) {
        topBar.setVisibility(top);
        controlPanel.setVisibility(bottom);
        startView.setVisibility(start);
        loadingView.setVisibility(loading);
        thumbImage.setVisibility(thumb);
        bottomProgressBar.setVisibility(bottomProgress);
        replayView.setVisibility(replay);
    }

    public void showIdleState() {
        setVisibilities(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    /** Starts the shared playback for this player's source, on a fresh surface. */
    public void startPlayback() {
        if (dataSources == null) {
            return;
        }
        // Only one player owns the shared engine, so another current player is released and set
        // back to normal before this one takes over.
        if (VideoState.current != null && VideoState.current != this) {
            VideoState.current.releasePlayer();
        }
        VideoState.current = this;
        // Preparing is not started here. It waits for the new TextureView's surface, in the
        // listener set by prepareLayout.
        prepareLayout();
        setPlayState(STATE_PREPARING);
        // The mobile-data notice is shown, but playback goes on; userConfirmed is not read here.
        if (!VideoUtils.isWifi(getContext())) {
            netWarningView.setVisibility(VISIBLE);
        }
    }

    /** Puts a new TextureView into the surface; playback is prepared once its surface exists. */
    public void prepareLayout() {
        // The old TextureView is dropped, so each start works on a fresh surface.
        if (textureView != null) {
            surfaceContainer.removeView(textureView);
        }
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The surface can arrive after another player became current or after this one was
                // released. Preparing only while still current and preparing keeps a stale surface
                // from taking the engine.
                if (VideoState.current == BaseVideoPlayer.this && playState == STATE_PREPARING) {
                    VideoState.getInstance().prepare(getContext(),
                            VideoUtils.getCurrentSource(dataSources, currentIndex), surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The media scales to the view by itself.
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returns false for the surface VideoState holds, so under the TextureView
                // contract that texture is not released by the view. Any other surface is
                // released.
                return VideoState.getInstance().getSurfaceTexture() != surface;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Frames are drawn by the TextureView itself.
            }
        });
        surfaceContainer.addView(textureView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    void onMediaPrepared() {
        // A prepared callback that arrives after a release or error is ignored, so the engine is
        // not started for a view that no longer wants it.
        if (playState != STATE_PREPARING) {
            return;
        }
        VideoState.getInstance().audioController.start();
        setPlayState(STATE_PLAYING);
    }

    void onMediaError(int what, int extra) {
        // The error codes are not used; every error shows the same tip, and the error state
        // cancels the timers.
        setPlayState(STATE_ERROR);
        tipView.setText("视频加载失败");
        tipView.setVisibility(VISIBLE);
    }

    void onBuffering(int percent) {
        // The buffer percent goes to the progress line's secondary track, on the same 0 to 100
        // scale.
        bottomProgressBar.setSecondaryProgress(percent);
    }

    /** Starts playing when nothing plays in this player yet. */
    public void startPlayer() {
        // Normal, error and finished need a fresh start, paused resumes, and preparing or playing
        // are left alone.
        if (playState == STATE_NORMAL || playState == STATE_ERROR || playState == STATE_FINISHED) {
            startPlayback();
        } else if (playState == STATE_PAUSE) {
            resumeFromPause();
        }
    }

    public void resumeFromPause() {
        // If another player took the engine while this one was paused, resuming would control the
        // wrong media, so a full start is done instead.
        if (VideoState.current != this) {
            startPlayback();
            return;
        }
        VideoState.getInstance().audioController.start();
        setPlayState(STATE_PLAYING);
    }

    public void pausePlayback() {
        // Ignored unless this player owns the engine and is playing, so pauseAll has no effect
        // when nothing plays here.
        if (VideoState.current == this && playState == STATE_PLAYING) {
            VideoState.getInstance().audioController.pause();
            setPlayState(STATE_PAUSE);
        }
    }

    public void showMobileDataDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage("您当前正在使用移动网络，继续播放将消耗流量")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before starting, though startPlayback itself does not
                        // read it.
                        userConfirmed = true;
                        startPlayback();
                    }
                })
                .setNegativeButton("停止播放", null)
                .show();
    }

    public long getCurrentPositionWhenPlaying() {
        // Other players, and states without loaded media, report 0 instead of reading the shared
        // engine, which may belong to another view.
        if (VideoState.current != this || (playState != STATE_PLAYING && playState != STATE_PAUSE)) {
            return 0;
        }
        return VideoState.getInstance().audioController.getCurrentPosition();
    }

    public long getDuration() {
        // Gives 0 when another player owns the engine; progressTask then shows 0 percent.
        return VideoState.current == this ? VideoState.getInstance().audioController.getDuration() : 0;
    }

    /** Shows the seek target while the finger moves. */
    public void onSeekChanged(float finger, String seekText, long newPosition, String durationText, long duration) {
        tipView.setText(seekText + "/" + durationText);
        tipView.setVisibility(VISIBLE);
        loadingProgress.setVisibility(VISIBLE);
        // Same percentage as progressTask: newPosition 30000 of duration 120000 gives 25, and a
        // zero duration gives 0.
        loadingProgress.setProgress(duration > 0 ? (int) (newPosition * 100 / duration) : 0);
    }

    public void onSpeedChanged(float speedPercent, int nowSpeed) {
        speedProgress.setVisibility(VISIBLE);
        // The float is cut to an int, so 49.9 shows as 49; nowSpeed is not used.
        speedProgress.setProgress((int) speedPercent);
    }

    /** After a gesture ends: the seek tip and bars go away. */
    public void endTouch() {
        tipView.setVisibility(GONE);
        loadingProgress.setVisibility(GONE);
        volumeProgress.setVisibility(GONE);
        speedProgress.setVisibility(GONE);
    }

    public void resetTouchState() {
        // All four gesture flags are cleared together, so the next gesture starts with no mode
        // chosen.
        isTouching = false;
        isSeeking = false;
        isChangingVolume = false;
        isChangingBrightness = false;
    }

    public void toggleControls() {
        // The bottom control panel decides whether the controls count as shown; the top bar and
        // start button follow it.
        boolean shown = controlPanel.getVisibility() == VISIBLE;
        // Only playing and paused toggle; other states keep their own look.
        if (playState == STATE_PLAYING || playState == STATE_PAUSE) {
            // The progress line is the opposite of the controls: shown when they hide, hidden when
            // they show.
            setVisibilities(shown ? INVISIBLE : VISIBLE, shown ? INVISIBLE : VISIBLE, shown ? INVISIBLE : VISIBLE,
                    INVISIBLE, INVISIBLE, shown ? VISIBLE : INVISIBLE, INVISIBLE);
            // Auto-hide is armed only when the controls were just shown.
            if (!shown) {
                scheduleHideControls();
            }
        }
    }

    private void scheduleHideControls() {
        // Removing first keeps a single pending hide, so each call restarts the 3000 ms wait.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000);
    }

    private void startProgressTimer() {
        // Removing first keeps a single progress loop; a second post would update twice every 300
        // ms.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /** Stops the pending progress and control-hiding tasks. */
    public void cancelPending() {
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(hideControlsTask);
    }

    /** Controls back to the state's default look. */
    public void resetPlayerView() {
        endTouch();
        netWarningView.setVisibility(GONE);
        // Running onStateChanged again with the current state restores that state's default views
        // and timers.
        onStateChanged(playState);
    }

    public void resetPlayerState() {
        resetTouchState();
        seekStartPosition = 0;
        seekTarget = 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The start button pauses while playing; otherwise it goes through startPlayer to start or
        // resume.
        if (id == android.support.v4.R.id.start) {
            if (playState == STATE_PLAYING) {
                pausePlayback();
            } else {
                startPlayer();
            }
        } else if (v == replayView) {
            // The replay tip has no id, so it is matched by reference. It restarts through
            // startPlayback with a new surface.
            startPlayback();
        } else if (id == R.id.fullscreen) {
            // The same button enters or leaves fullscreen, depending on screenMode.
            if (screenMode == SCREEN_FULLSCREEN) {
                exitFullscreen();
            } else {
                enterFullscreen();
            }
        } else if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.surface_container) {
            toggleControls();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the picture cancels a pending auto-hide. Returning false lets the click still
        // reach onClick, which toggles the controls.
        if (v.getId() == R.id.surface_container && event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(hideControlsTask);
        }
        return false;
    }

    /** Moves this player over the whole activity in landscape. */
    public void enterFullscreen() {
        Activity activity = VideoUtils.getActivity(getContext());
        // Fullscreen needs an activity and a parent to come back to; if already fullscreen,
        // nothing happens.
        if (activity == null || screenMode == SCREEN_FULLSCREEN || !(getParent() instanceof ViewGroup)) {
            return;
        }
        // Parent, index and layout params are saved so exitFullscreen can put the view back in the
        // same slot.
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        int oldMode = screenMode;
        // Removed before being added to the activity content, since a view can have only one
        // parent.
        normalParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        screenMode = SCREEN_FULLSCREEN;
        VideoUtils.setOrientation(activity, 0);
        // keepScreenOn 1 keeps the screen on, and the previous screen mode goes along as the extra
        // argument.
        onScreenChanged(dataSources, 1, VISIBLE, oldMode);
    }

    /** Puts this player back where it was before fullscreen. */
    public void exitFullscreen() {
        if (screenMode != SCREEN_FULLSCREEN) {
            return;
        }
        Activity activity = VideoUtils.getActivity(getContext());
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (normalParent != null) {
            // The index is capped at the parent's child count in case the parent lost children
            // meanwhile: a saved index 3 with 2 children left adds the view at 2.
            normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalParams);
        }
        screenMode = 1;
        if (activity != null) {
            VideoUtils.setOrientation(activity, 1);
        }
        // keepScreenOn 0 lets the screen turn off again.
        onScreenChanged(dataSources, 0, VISIBLE);
    }

    /** After the screen mode changed: keeps the screen on while fullscreen. */
    public void onScreenChanged(Object[] sources, int keepScreenOn, int visibility, Object... args) {
        // Only the value 1 turns keep-screen-on on; sources and the extra args are not used here.
        setKeepScreenOn(keepScreenOn == 1);
        topBar.setVisibility(visibility);
    }

    public void onBackPressed() {
        if (screenMode == SCREEN_FULLSCREEN) {
            exitFullscreen();
        }
    }

    /** Played to the end. */
    public void onFinished() {
        setPlayState(STATE_FINISHED);
    }

    @Override
    public void releasePlayer() {
        // Timers stop first, so progressTask does not read the engine while it is reset.
        cancelPending();
        // Only the owner resets the shared engine; a player that is not current just clears its
        // own surface and state.
        if (VideoState.current == this) {
            VideoState.getInstance().reset();
        }
        // The surface goes away so the next start builds a new one in prepareLayout.
        if (textureView != null) {
            surfaceContainer.removeView(textureView);
            textureView = null;
        }
        setPlayState(STATE_NORMAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Timers cancelled on detach, such as while the view moves into or out of fullscreen, are
        // restarted when it returns while still playing.
        if (playState == STATE_PLAYING) {
            startProgressTimer();
            scheduleHideControls();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No tasks are left to touch the views after they leave the window; the shared playback
        // itself is not paused here.
        cancelPending();
    }
}
