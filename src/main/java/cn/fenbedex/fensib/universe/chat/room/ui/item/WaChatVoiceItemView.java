/*
 * Draws a voice message bubble whose colour, arc side and length come from the orientation and the
 * clip duration. onModelChanged sets the orientation from model.loaded before
 * VoiceContentView.bindModel, which reads it to choose the colours and the arc centre. Playback
 * state is held in playing, waveStage and elapsedMillis. The play callback starts a 300ms tick
 * that cycles the arcs until the clip's whole seconds have passed. stopPlayback and resetPlayback
 * return the view to the full three-arc wave. Upload progress only updates the stored row's
 * sending state.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVoiceModel;
import cn.fenbedex.fensib.universe.chat.room.data.VoiceMessageData;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatBubbleView;

import unnamed.ViewUtils;

/**
 * Chat voice message item. Tapping the bubble plays the clip through the shared AudioMedia and
 * animates a three-arc wave; tapping it while it plays stops the clip.
 */
public class WaChatVoiceItemView extends WaChatBaseContentView<VoiceMessageData> {

    private VoiceContentView mContentView;

    public WaChatVoiceItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        if (mContentView == null) {
            mContentView = new VoiceContentView(getContext());
        }
        return mContentView;
    }

    @Override
    public void setModel(VoiceMessageData model) {
        super.setModel(model);

    }

    @Override
    protected void onModelChanged(VoiceMessageData model) {
        super.onModelChanged(model);
        hideSelectCheckbox();
        if (model.loaded) {
            mContentView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            mContentView.setOrientation(LinearLayout.VERTICAL);
        }
        mContentView.bindModel(model.data);
    }

    /**
     * 发送进度变更；
     */
    @Override
    public void onUploadProgress(int percentage) {
        // 0 to 99 marks the row as sending, and -1 marks it as failed. 100 and any other value
        // change nothing here.
        if (percentage >= 0 && percentage < 100) {
            mModel.sqlModel.getStateUpdater().onMessageSending();
        } else if (percentage == -1) {
            mModel.sqlModel.getStateUpdater().onMessageSendErr(null);
        }
    }

    class VoiceContentView extends ChatBubbleView {

        // 正在播放中；
        private boolean playing;

        // 播放时长（秒）；
        private long durationSeconds;

        // 播放中时长
        private int elapsedMillis;

        // 圆心坐标；
        private int arcCenterX, arcCenterY;

        // 动画中 三个圆弧形状；
        private RectF smallArc, middleArc, largeArc;

        // 声音时长
        private TextView durationText;

        // 播放器；
        private AudioMedia player;

        // 气泡框的最小和最大长度；
        private int minWidth = ViewUtils.dpToPxRounded(72);
        private int maxWidth = ViewUtils.dpToPxRounded(170);
        /**
         * Width used by onMeasure, computed in bindModel from the clip's whole seconds.
         */
        private int bubbleLength;

        // 气泡框高度；
        private int height = ViewUtils.dpToPxRounded(38);

        // 图形；
        private Paint paint;

        // 当前展现的声音波形的层级，最大3层；
        private int waveStage = 3;

        // 三个圆弧的半径；
        private int smallRadius = ViewUtils.dpToPxRounded(3);
        private int middleRadius = ViewUtils.dpToPxRounded(6);
        private int largeRadius = ViewUtils.dpToPxRounded(10);

        // 当前语音消息模型；
        private WaVoiceModel voiceModel;

        public VoiceContentView(Context context) {
            super(context);

            durationText = new TextView(context);
            durationText.setTextSize(13);
            durationText.setTextColor(Color.BLACK);
            durationText.setGravity(Gravity.CENTER);
            addView(durationText);

            // AudioMedia is a shared instance. Each bubble registers its own listener, which
            // resets the wave when playback stops or completes; it is removed while the bubble is
            // off the window and registered again when the bubble comes back.
            player = AudioMedia.getInstance();
            // playerListener is a field initializer, which Java runs before the constructor body,
            // so it is already set here even though it is declared at the end of the class.
            player.addListener(playerListener);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While playing, a tap stops the shared player and resets the wave at once.
                    // Otherwise it asks the player to play this message.
                    if (playing) {
                        player.stop();
                        stopPlayback();
                    } else {
                        startPlayback();
                    }
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            player.addListener(playerListener);
            // Off the window the bubble heard no stop, so the wave goes on only while its clip is
            // still the player's.
            if (player.getCurrent() != mModel) {
                stopPlayback();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            player.removeListener(playerListener);
        }

        /**
         * Returns to rest: waveStage 3 draws all three arcs, and clearing playing makes the next
         * pending tick post nothing.
         */
        public void resetPlayback() {
            playing = false;
            waveStage = 3;
            elapsedMillis = 0;
            invalidate();
        }

        /**
         * The same reset as resetPlayback. It is called from the tap, from the player listener on
         * stop or completion, and from onAttachedToWindow.
         */
        public void stopPlayback() {
            playing = false;
            waveStage = 3;
            elapsedMillis = 0;
            invalidate();
        }

        /**
         * playing turns true only when play's callback runs, so the wave and the ticks start from
         * stage 1 at that point.
         */
        public void startPlayback() {
            player.play(mModel, new ExceptionCallback() {
                @Override
                public void onDone(Exception e) {
                    playing = true;
                    waveStage = 1;
                    scheduleAnimation();
                    invalidate();
                }
            });
        }

        /**
         * Each 300ms tick adds 300 to elapsedMillis. Once it reaches durationSeconds * 1000 the
         * view resets; otherwise the stage steps 1, 2, 3, 1 and the next tick is posted. For a
         * 2500ms clip durationSeconds is 2, so the seventh tick (2100ms) resets. A tick that finds
         * playing false does nothing, which ends the chain.
         */
        public void scheduleAnimation() {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playing) {
                        elapsedMillis += 300;
                        if (elapsedMillis >= durationSeconds * 1000) {
                            resetPlayback();
                        } else {
                            if (waveStage >= 3) {
                                waveStage = 1;
                            } else {
                                waveStage++;
                            }
                            scheduleAnimation();
                            invalidate();
                        }
                    }

                }
            }, 300);
        }

        public void bindModel(WaVoiceModel voiceModel) {
            this.voiceModel = voiceModel;
            // durationSeconds truncates while the label rounds up: 2500ms gives 2 for timing and
            // length but shows 3".
            durationSeconds = voiceModel.mDuration / 1000;
            durationText.setText(Math.round(Math.ceil(voiceModel.mDuration * 1.0f / 1000)) + "\"");
            // Length grows by a whole number of pixels per second. At density 2, (340 - 144) / 60
            // is 3, so a 10s clip is 144 + 30 = 174px wide.
            bubbleLength = minWidth + Math.round((maxWidth - minWidth) / 60 * durationSeconds);
            // Relies on onModelChanged having set the orientation first. HORIZONTAL gives a white
            // bubble with arcs 18dp from the left; VERTICAL gives a green one with arcs 18dp from
            // the right end of bubbleLength.
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                setBackgroundColor(0xffffffff);
                setBorderColor(0xffffffff);
                arcCenterX = ViewUtils.dpToPxRounded(18);
                arcCenterY = height / 2;
            } else if (getOrientation() == LinearLayout.VERTICAL) {
                setBackgroundColor(0xff96ec69);
                setBorderColor(0xff96ec69);
                arcCenterX = bubbleLength - ViewUtils.dpToPxRounded(18);
                arcCenterY = height / 2;
            }
            // The three squares share one centre, so the arcs are concentric. They are rebuilt on
            // every bind because the centre depends on the orientation and the length.
            smallArc = new RectF(arcCenterX - smallRadius, arcCenterY - smallRadius, arcCenterX + smallRadius, arcCenterY + smallRadius);
            middleArc = new RectF(arcCenterX - middleRadius, arcCenterY - middleRadius, arcCenterX + middleRadius, arcCenterY + middleRadius);
            largeArc = new RectF(arcCenterX - largeRadius, arcCenterY - largeRadius, arcCenterX + largeRadius, arcCenterY + largeRadius);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = bubbleLength;
            int h = height;
            // Height is fixed at 38dp and width at bubbleLength, whatever the parent offers; the
            // label is a 36dp square.
            ViewUtils.setSquareSize(durationText, ViewUtils.dpToPxRounded(36));
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = 0;
            // The label sits 24dp from the bubble's edge: from the left in HORIZONTAL, from the
            // right in VERTICAL.
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                x += ViewUtils.dpToPxRounded(24);
            } else if (getOrientation() == LinearLayout.VERTICAL) {
                x += getMeasuredWidth() - ViewUtils.dpToPxRounded(24) - durationText.getMeasuredWidth();
            }

            int y = (getMeasuredHeight() - durationText.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(durationText, x, y);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Reset to FILL on each draw, because a previous draw may have left the paint set to
            // STROKE.
            paint.setStyle(Paint.Style.FILL);
            // Sweeps from -45 to 45 degrees face right (HORIZONTAL), and from 135 to 225 face left
            // (VERTICAL). The small arc is a filled wedge; stage 2 adds the middle ring and stage
            // 3 the large one, both drawn as 2dp strokes.
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                canvas.drawArc(smallArc, -45, 90, true, paint);
                if (waveStage > 1) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(ViewUtils.dpToPxRounded(2));
                    canvas.drawArc(middleArc, -45, 90, false, paint);
                    if (waveStage > 2) {
                        canvas.drawArc(largeArc, -45, 90, false, paint);
                    }
                }
            } else if (getOrientation() == LinearLayout.VERTICAL) {
                canvas.drawArc(smallArc, 135, 90, true, paint);
                if (waveStage > 1) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(ViewUtils.dpToPxRounded(2));
                    canvas.drawArc(middleArc, 135, 90, false, paint);
                    if (waveStage > 2) {
                        canvas.drawArc(largeArc, 135, 90, false, paint);
                    }
                }
            }

        }

        /**
         * Only stop and completion act, and both return the wave to rest; getMedia returns the
         * bound message.
         */
        private AudioMedia.PlaybackListener playerListener = new AudioMedia.PlaybackListener() {
            @Override
            public void onError(MediaPlayer mp, int what, int extra) {

            }

            @Override
            public void onPrepared(MediaPlayer mp) {

            }

            @Override
            public void onStopped(MediaPlayer mp) {
                stopPlayback();
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
            }

            @Override
            public void onInfo(MediaPlayer mp, int what, int extra) {

            }

            @Override
            public AudioMedia.AudioMediaInfo getMedia() {
                return mModel;
            }
        };
    }


}
