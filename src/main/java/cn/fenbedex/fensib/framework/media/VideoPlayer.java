package cn.fenbedex.fensib.framework.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.CoreLogger;
import cn.fenbedex.corelib.core.utils.DeviceUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

import unnamed.BaseVideoPlayer;
import unnamed.ClickGuard;
import unnamed.ImageCachePolicy;
import unnamed.ImageLoadUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import cn.fenbedex.corelib.core.Logger;
import unnamed.PlayerBase;
import unnamed.ShortVideoSession;
import unnamed.VideoState;
import unnamed.VideoUtils;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

import android.view.View.MeasureSpec;
public class VideoPlayer extends BaseVideoPlayer implements VideoCallback {
    private static float videoBrightness = Float.MIN_VALUE;
    private MediaEventListener eventListener;
    private boolean finished;
    private boolean fullScreenRequested = false;
    private float touchDeltaX = 6;
    private String playUrl;
    private String coverUrl;
    private boolean playRequested = false;
    private String dataSource;
    private String title = "";
    private boolean autoSilence = true;
    private ImageView playIcon;
    private ImageView coverView;
    private ImageView errorView = new ImageView(getContext());
    private float defaultBrightness = Float.MIN_VALUE;

    private MediaHandler handler = new MediaHandler(new ActionCallback() {
        @Override
        public void onAction() {
            VideoPlayer.this.titleView.setVisibility(GONE);
            if (VideoPlayer.this.coverUrl != null) {
                VideoPlayer.this.setCoverImage(VideoPlayer.this.coverUrl);
            }
            if (!ClickGuard.isEmpty(VideoPlayer.this.playUrl)) {
                PlayerBase.currentState = 5;
                VideoPlayer.this.prepare(VideoPlayer.this.playUrl, VideoPlayer.this.title);
                if (VideoPlayer.this.playRequested) {
                    VideoPlayer.this.play();
                }
            }
        }
    });

    public VideoPlayer(Context context) {
        super(context);

        errorView.setBackgroundColor(Color.RED);
        errorView.setVisibility(GONE);
        topBar.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
            }
        });
        addView(errorView);

        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.player_video_progress_img_common));
        bottomProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.player_video_progress_img));

        coverView = new ImageView(context);
        coverView.setVisibility(GONE);
        coverView.setBackgroundColor(Color.BLACK);
        coverView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (ClickGuard.isEmpty(dataSource)) {
                    return;
                }
                AppUiManager.getInstance().openFullCard(dataSource);
            }
        });

        addView(coverView);

        playIcon = new ImageView(context);
        playIcon.setVisibility(GONE);
        playIcon.setImageResource(R.mipmap.play_icon_tip);
        addView(playIcon);

        titleView.setMaxWidth(ViewUtils.getScreenWidth() - ViewUtils.dpToPx(104));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        secondaryView.setVisibility(GONE);
        replayView.setVisibility(GONE);
    }

    @Override
    public void setupViews(Context context) {
        super.setupViews(context);
        bottomLayout.setPadding(bottomLayout.getPaddingLeft(), bottomLayout.getPaddingTop(),
                ViewUtils.dpToPxRounded(16), bottomLayout.getPaddingBottom());
        bottomLayout.getLayoutParams().width += ViewUtils.dpToPxRounded(16);
    }

    public void setAutoSilence(boolean autoSilence) {
        this.autoSilence = autoSilence;
    }

    public void play() {
        titleView.setVisibility(VISIBLE);

        if (playState == 5) {
            setPlayState(4);
            VideoState.release();
            resumeFromPause();
        }


        if (playState == 0) {
            if ((VideoUtils.getCurrentSource(dataSources, currentIndex).toString().startsWith("file") ||
                    VideoUtils.getCurrentSource(dataSources, currentIndex).toString().startsWith("/")) ||
                    VideoUtils.isWifi(getContext()) ||
                    userConfirmed) {

                startPlayback();
                setPlayState(0);

            } else {
                showMobileDataDialog();
            }
        }
    }

    public void setEventListener(MediaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void reset() {
        finished = true;
        errorView.setVisibility(GONE);

        fullScreenView.setVisibility(GONE);
        netWarningView.setVisibility(GONE);
        topBar.setVisibility(GONE);
        this.tipView.setVisibility(GONE);
        setVisibilities(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    @Override
    public void onSeekChanged(float finger, String seekText, long newPosition, String durationText, long duration) {
        super.onSeekChanged(finger, seekText, newPosition, durationText, duration);

        loadingProgress.setProgressDrawable(getResources().getDrawable(R.drawable.player_video_progress_img));
    }

    @Override
    public void onStateChanged(int changedState) {
        super.onStateChanged(changedState);

        volumeProgress.setProgressDrawable(getResources().getDrawable(R.drawable.player_video_progress_img));
    }

    @Override
    public void onSpeedChanged(float speedPercent, int nowSpeed) {
        super.onSpeedChanged(speedPercent, nowSpeed);

        speedProgress.setProgressDrawable(getResources().getDrawable(R.drawable.player_video_progress_img));
    }


    @Override
    public void showIdleState() {
        if (finished) {
            return;
        }
        super.showIdleState();
        coverView.setVisibility(VISIBLE);
        playIcon.setVisibility(VISIBLE);
        if (coverUrl == null) {
            return;
        }

        if (ClickGuard.isMobileNetwork(getContext())) {
            return;
        }

        float thumbSize = DeviceUtils.isHighEndDevice() ? 0.5f : 0.4f;

        ImageLoader.with(getContext()).load(coverUrl).apply(new ImageRequestOptions().diskCacheStrategy(ImageCachePolicy.CACHE_ALL).thumbnail(thumbSize)).into(coverView);

    }

    @Override
    public void onClick(View v) {
        System.out.println("@@onClick() WaQY");
        int i = v.getId();
        if (i == R.id.fullscreen) {
            if (screenMode == 2) {
                //quit fullscreen
                PlayerBase.currentState = 4;
                if (getContext().getResources().getDisplayMetrics().widthPixels < getContext().getResources().getDisplayMetrics().heightPixels) {
                    VideoUtils.setOrientation(getContext(), 0);
                } else {
                    VideoUtils.setOrientation(getContext(), 1);
                }
                PlayerBase.currentState = 14;
                setPlayState(7);
                resetPlayerView();
                resetPlayerState();
                PlayerBase player = ShortVideoSession.getCurrent();
                if (player instanceof VideoPlayer) {
                    ((VideoPlayer) player).coverView.setVisibility(GONE);
                    ((VideoPlayer) player).playIcon.setVisibility(GONE);
                }

                return;
            } else {
                VideoState.getInstance().audioController.setVolume(1, 1);
            }
        }

        if (i == android.support.v4.R.id.start) {  //开始按钮被点击了
            if (playState != 3) {
                requestPlay();
                if (eventListener != null) {
                    eventListener.onEvent(0, null);
                }
            }
        }

        if (i == R.id.back) {//小的返回
            cancelPending();
            VideoState.getInstance().audioController.setVolume(0, 0);
        }


        // a short tap in normal mode switches back with sound on
        if (screenMode == 1 && fullScreenRequested == true) {
            setPlayState(7);
            resetPlayerView();
            VideoState.getInstance().audioController.setVolume(1, 1);
            fullScreenRequested = false;

        }


        super.onClick(v);
    }

    @Override
    public void onScreenChanged(Object[] sources, int keepScreenOn, int visibility, Object... args) {
        super.onScreenChanged(sources, keepScreenOn, visibility, args);
        if (screenMode == 2) {
            this.fullScreenView.setImageResource(R.mipmap.quit_full_screen);
            applyVideoBrightness();
        } else {
            titleView.setText("");
            restoreScreenBrightness();
        }
    }

    @Override
    public void onFinished() {
        if (screenMode == 2) {
            exitFullscreen();
        } else {
            super.onFinished();
        }

        if (eventListener == null) {
            return;
        }

        eventListener.onEvent(1, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(errorView, ViewUtils.dpToPx(32), ViewUtils.dpToPx(32));
        ViewUtils.measureExactly(coverView, parentWidth, parentHeight);
        int playSize = ViewUtils.dpToPxRounded(48);
        ViewUtils.setSquareSize(playIcon, playSize);

        if (finished) {
            ViewUtils.measureExactly(controlPanel, parentWidth - ViewUtils.dpToPx(16), ViewUtils.dpToPx(50));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        ViewUtils.layoutAt(errorView, fullScreenView.getLeft() / 2, fullScreenView.getTop());
        ViewUtils.layoutAt(coverView, 0, 0);
        ViewUtils.centerInParent(playIcon);
        if (finished) {
            ViewUtils.layoutAt(controlPanel, 0, getMeasuredHeight() - progressBar.getMeasuredHeight() - ViewUtils.dpToPx(16));
        }
    }

    /** Takes the source's play and cover addresses as they are already known. */
    public void prepare(String sourceUrl, MediaUrlBuilder urlTuple) {
        onMediaFound(sourceUrl, urlTuple);
    }

    public void prepare(String url, String title) {
        updateUi(url, 1, new Object[]{title});
    }

    public void setCoverImage(String url) {
        CoreLogger.log("pat: video cover: " + url);
        if (ClickGuard.isMobileNetwork(getContext())) {
            return;
        }
        float thumbSize = DeviceUtils.isHighEndDevice() ? 0.5f : 0.4f;

        String targetUrl = url.contains("sinaimg.cn") ? url.replace("/large/", "/bmiddle/") : url;

        ImageLoader.with(this.getContext()).load(targetUrl).apply(new ImageRequestOptions().diskCacheStrategy(ImageCachePolicy.CACHE_ALL).thumbnail(thumbSize).centerCrop()).into(thumbImage);
    }

    public void requestPlay() {
        if (this.screenMode == 0) {
            prepareLayout();
        }
        playRequested = true;
        handler.sendMessage(Message.obtain());
    }

    public void restartIfIdle() {
        try {
            VideoPlayer player = (VideoPlayer) ShortVideoSession.getCurrent();
            if (player.isFullscreen()) {
                return;
            }
            startPlayer();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (autoSilence && screenMode != 2) {
            VideoState.getInstance().audioController.setVolume(0, 0);
        } else {
            VideoState.getInstance().audioController.setVolume(1, 1);
        }
    }

    public void release() {
        releasePlayer();
        ImageLoadUtil.clearImage(thumbImage);
        thumbImage.setImageDrawable(null);
    }

    public boolean isFullscreen() {
        return screenMode == 2;
    }

    @Override
    public void onMediaFound(String sourceUrl, MediaUrlBuilder urlTuple) {
        if (dataSource == null || !dataSource.equals(sourceUrl)) {
            return;
        }

        if (coverUrl == null || !coverUrl.equals(urlTuple.coverUrl) && !ClickGuard.isEmpty(urlTuple.coverUrl)) {
            coverUrl = urlTuple.coverUrl;
        }

        if (playUrl == null || !playUrl.equals(urlTuple.playUrl) && !ClickGuard.isEmpty(urlTuple.playUrl)) {
            playUrl = urlTuple.playUrl;
        }

        MediaLogger.log("robin media +++ onfind " + dataSource + " data : " + urlTuple.toString());
        handler.sendMessage(Message.obtain());
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        System.out.println("@@ onTouch()  WaQY");
        final int id = v.getId();

        float x = event.getX();
        float y = event.getY();

        if (id == R.id.surface_container) {


            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug("JiaoZiVideoPlayer", "onTouch surfaceContainer actionDown [" + this.hashCode() + "] ");
                    isTouching = true;
                    downX = x;
                    downY = y;
                    isChangingVolume = false;
                    isSeeking = false;
                    isChangingBrightness = false;
                    return super.onTouch(v, event);

                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - downX;
                    float deltaY = y - downY;
                    float absDeltaX = Math.abs(deltaX);
                    touchDeltaX = absDeltaX;
                    float absDeltaY = Math.abs(deltaY);

                    if (!isSeeking && !isChangingVolume && !isChangingBrightness) {

                        if (absDeltaX > 80 || absDeltaY > 80) {
                            this.toggleControls();

                            if (absDeltaX >= 80 && playState != 7) {
                                isSeeking = true;
                                seekStartPosition = getCurrentPositionWhenPlaying();
                            }
                        }
                    }

                    if (isSeeking) {
                        long totalTimeDuration = getDuration();
                        seekTarget = (int) (seekStartPosition + (totalTimeDuration * deltaX / seekDistance));
                        if (seekTarget > totalTimeDuration) {
                            seekTarget = totalTimeDuration;
                        }

                        String seekTime = VideoUtils.formatTime(seekTarget);
                        String totalTime = VideoUtils.formatTime(totalTimeDuration);

                        onSeekChanged(deltaX, seekTime, seekTarget, totalTime, totalTimeDuration);
                    }
                    return super.onTouch(v, event);
                default:
                    return super.onTouch(v, event);
            }

            // reached after ACTION_UP
            isTouching = false;
            endTouch();
            if (isSeeking) {
                setPlayState(12);
                VideoState.seekTo(seekTarget);
                long duration = getDuration();
                int progress = (int) (seekTarget * 100 / (duration == 0 ? 1 : duration));
                this.progressBar.setProgress(progress);
            }

            if (touchDeltaX < 5 && this.screenMode == 1) {
                System.out.println("@@FULLSCREEN_CLICK = true deltaX=" + touchDeltaX);
                fullScreenRequested = true;
                touchDeltaX = 6;
            }
            this.resetTouchState();
        }

        return super.onTouch(v, event);
    }

    public void setTitle(String title) {
        if (ClickGuard.isEmpty(title)) {
            return;
        }

        this.title = title;
        prepare("", title);
    }

    public void setDataSource(String dataSource) {
        coverView.setVisibility(GONE);
        playIcon.setVisibility(GONE);
        this.dataSource = dataSource;
        playUrl = null;

        ImageLoadUtil.clearImage(thumbImage);
        thumbImage.setImageDrawable(null);
        prepare("", "");
    }

    public void muteAudio() {
        VideoState.getInstance().audioController.setVolume(0, 0);
    }

    private void applyVideoBrightness() {
        defaultBrightness = VideoUtils.getWindow(getContext()).getAttributes().screenBrightness;
        if (videoBrightness == Float.MIN_VALUE) {
            return;
        }
        setBrightness(videoBrightness);
    }

    private void restoreScreenBrightness() {
        videoBrightness = VideoUtils.getWindow(getContext()).getAttributes().screenBrightness;
        if (defaultBrightness == Float.MIN_VALUE) {
            return;
        }

        setBrightness(defaultBrightness);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        restoreScreenBrightness();
    }

    public void setBrightness(float percent) {
        Window window = VideoUtils.getWindow(getContext());
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = percent;
        VideoUtils.getWindow(getContext()).setAttributes(attributes);
    }
}
