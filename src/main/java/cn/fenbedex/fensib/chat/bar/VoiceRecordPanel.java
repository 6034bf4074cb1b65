/*
 * Shows a voice-recording overlay that records speech through the ImManager recognizer, draws a
 * live volume waveform and the recognized text, and uploads the recording before handing a
 * FireworksItem to the caller's callback. show() adds a VoiceRecordPanel over a parent view; the
 * panel holds a CountdownView and a VoiceRecordView, and the record view's recognizer callbacks
 * update both. Elapsed recording time goes into model.createdAt and a log of [milliseconds,
 * volume] pairs into model.script as JSON text, which BubbleView.setModel can parse back into a
 * waveform. A recording starts from the record button, ends by the stop button, end of speech or
 * the 60 second limit, then goes through submitRecording's upload; cancel, dismiss or a successful
 * upload removes the panel, and detaching stops the recognizer.
 */
package cn.fenbedex.fensib.chat.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.framework.media.MediaControl;
import cn.fenbedex.fensib.widget.AudioPlayView;
import cn.fenbedex.fensib.widget.AudioSeekView;
import cn.fenbedex.fensib.widget.MediaItemLayout;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.ImManager;
import unnamed.MediaUploader;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class VoiceRecordPanel extends ViewGroup {
    /**
     * Builds a panel and attaches it to parentView, then measures it exactly to the parent's
     * current width and height and lays it out at the origin so it covers the whole parent at
     * once. bottomMargin lifts the record card above content at the parent's bottom edge;
     * canShowText decides whether the transcript field and the send label appear.
     */
    public static void show(ValueResultCallback<FireworksItem> callback, boolean canShowText, ViewGroup parentView, int bottomMargin) {
        VoiceRecordPanel panel = new VoiceRecordPanel(parentView.getContext(), callback, canShowText, bottomMargin);
        parentView.addView(panel);
        ViewUtils.measureExactly(panel, parentView.getWidth(), parentView.getHeight());
        ViewUtils.layoutAt(panel, 0, 0);
        parentView.invalidate();
    }

    /**
     * Removes only the first VoiceRecordPanel found among parentView's direct children; the break
     * also keeps the loop from reading indices that shifted after removeView. Does nothing if no
     * panel is attached.
     */
    public static void dismiss(ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View child = parentView.getChildAt(i);
            if (child instanceof VoiceRecordPanel) {
                parentView.removeView(child);
                break;
            }
        }
    }

    /**
     * Card holding an audio content view above an optional text view. The same class serves two
     * layouts: when the instance is a VoiceRecordView it uses an editable text field and an
     * AudioSeekView, otherwise a plain TextView and an AudioPlayView.
     */
    public static class BubbleView extends ViewGroup implements MediaControl {
        protected TextView textView;
        protected FireworksItem model;
        protected String recognitionId;
        protected MediaItemLayout contentLayout;
        Paint paint;

        private final int padding = ViewUtils.dpToPxRounded(8);

        public BubbleView(Context context) {
            super(context);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            paint = new Paint();
            paint.setColor(0xffffffff);
            paint.setShadowLayer(padding, 0, padding, 0x00c0f2ff);

            // The instanceof check runs inside the base constructor, so a VoiceRecordView already
            // takes the recording branch before its own constructor body runs.
            boolean isRecordView = (this instanceof VoiceRecordView);
            if (isRecordView) {
                // The record variant uses an EditText that starts disabled; the recording flow
                // enables it once recording stops, so the user can correct the transcript, which
                // submitRecording then reads.
                EditText editText = new EditText(context);
                editText.setEnabled(false);
                textView = editText;
            } else {
                textView = new TextView(context);
            }
            textView.setTextSize(14);
            textView.setTextColor(0xff424242);
            textView.setBackground(null);
            addView(textView);

            if (isRecordView) {
                setBackgroundResource(R.drawable.bg_voice_record_panel);

                AudioSeekView audioSeekView = new AudioSeekView(context);
                audioSeekView.setEnabled(false);
                contentLayout = audioSeekView;
                addView(audioSeekView);
            } else {
                setBackgroundResource(R.drawable.bg_voice_play_panel);

                AudioPlayView audioPlayView = new AudioPlayView(context);
                audioPlayView.setEnabled(false);
                contentLayout = audioPlayView;

                GradientDrawable drawable = new GradientDrawable();
                drawable.setColors(new int[] {0xff3cd4ff, 0xff2b8aff});
                // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the two top corners are rounded by 8dp and the bottom edge stays square.
                drawable.setCornerRadii(new float[] {ViewUtils.dpToPxRounded(8), ViewUtils.dpToPxRounded(8), ViewUtils.dpToPxRounded(8), ViewUtils.dpToPxRounded(8), 0, 0, 0, 0});
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                audioPlayView.setBackground(drawable);

                addView(audioPlayView);
            }
        }

        public void setTextVisible(boolean isVisible) {
            textView.setVisibility(isVisible ? VISIBLE : GONE);
        }

        /**
         * A null model clears the content view, sets its length to zero and disables it. Otherwise
         * the model's script, expected to be a JSON array such as the volume log written by
         * VoiceRecordView, becomes the waveform; malformed JSON only prints a stack trace and
         * leaves the previous waveform in place, and an empty script clears it.
         */
        public void setModel(FireworksItem model) {
            this.model = model;
            if (model == null) {
                contentLayout.setModel(null);
                contentLayout.setTotalLength(0);
                contentLayout.setEnabled(false);
                return;
            }

            contentLayout.setEnabled(true);
            contentLayout.setModel(model);
            if (!StringUtils.isEmpty(this.model.script)) {
                try {
                    contentLayout.setWaveform(new JSONArray(this.model.script));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                contentLayout.setWaveform(null);
            }
        }

        /**
         * Shows the model's desc, or a fixed fallback message when desc is empty; with no model
         * the text is left untouched.
         */
        public void updateText() {
            if (model == null) {
                return;
            }
            if (!StringUtils.isEmpty(model.desc)) {
                textView.setText(this.model.desc);
            } else {
                textView.setText("您好像没有说话哦");
            }
        }

        /**
         * Height is the content view's fixed 42dp plus, only when the text is visible, the text
         * height and a 9dp gap and 12dp bottom padding. Example: at 2.0 density with a 40px text
         * block, 84 + 40 + 18 + 24 = 166px. The text is measured 12dp narrower on each side,
         * matching the 12dp left offset in onLayout.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            contentLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(36 + 6), MeasureSpec.EXACTLY));
            int resultHeight = 0 + contentLayout.getMeasuredHeight();
            if (textView.getVisibility() == VISIBLE) {
                textView.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(12) * 2, MeasureSpec.EXACTLY), 0);
                resultHeight += textView.getMeasuredHeight() + ViewUtils.dpToPxRounded(9) + ViewUtils.dpToPxRounded(12);
            }
            setMeasuredDimension(width, resultHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(contentLayout, 0, 0);

            // The 9dp gap here must match the 9dp added in onMeasure, or the text would overflow
            // the measured height.
            int textOffsetY = contentLayout.getMeasuredHeight() + ViewUtils.dpToPxRounded(9) + 0;
            if (textView.getVisibility() == VISIBLE) {
                ViewUtils.layoutAt(textView, ViewUtils.dpToPxRounded(12), textOffsetY);
            }
        }

        @Override
        public void play() {

        }

        @Override
        public void stop() {
            if (contentLayout != null) {
                contentLayout.stop();
            }
        }


        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
        }
    }

    /**
     * Inner, not static, so its listeners can reach the enclosing panel's countdownView, callback
     * and the panel itself for removal. It owns the recording state: volumeLog collects
     * [elapsedMs, volume] pairs, startTime is set when speech begins, cancelled hides the
     * countdown after a stop, and submitting blocks a second upload.
     */
    public class VoiceRecordView extends BubbleView {
        private ActionButton doneButton;
        private ActionButton cancelButton;
        private ActionButton stopButton;
        private JSONArray volumeLog = new JSONArray();

        boolean cancelled = false;
        long startTime = 0;
        boolean submitting = false;

        public VoiceRecordView(Context context) {
            super(context);
            // The record view starts with its own audio model, so updateText and submitRecording
            // always have a model to fill.
            model = new FireworksItem();
            model.category = "category_audio_voice";
            model.type = "audio";

            stopButton = new ActionButton(context);
            // The first press starts listening and reveals the done button; once speech begins,
            // onBeginOfSpeech replaces this listener with the stop handler through setButton.
            stopButton.setButton(R.drawable.ic_voice_record_start, "录音", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoiceRecordView.this.startListening();
                    doneButton.setVisibility(View.VISIBLE);
                }
            });
            addView(stopButton);

            cancelButton = new ActionButton(context);
            // Cancel stops the recognizer and removes the whole panel; removal also triggers
            // onDetachedFromWindow, which stops the recognizer again.
            cancelButton.setButton(R.drawable.ic_voice_record_cancel, "取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImManager.getInstance().stopRecognizer();
                    ViewGroup p = (ViewGroup) VoiceRecordPanel.this.getParent();
                    if (p != null) p.removeView(VoiceRecordPanel.this);
                }
            });
            addView(cancelButton);

            doneButton = new ActionButton(context);
            doneButton.setButton(R.drawable.ic_voice_record_done, "完成", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps are ignored so one tap cannot both finish and submit.
                    if (ClickGuard.isFastClick()) return;

                    // The stop button is still visible only while recording has not been stopped,
                    // so the first press finishes recording and submits after a delay, and a press
                    // after a stop submits at once.
                    if (stopButton.getVisibility() == View.VISIBLE) {
                        finishRecording();

                        stopButton.setVisibility(View.GONE);
                        textView.setEnabled(true);

                        // createdAt holds the recording length in milliseconds and must be set
                        // before finishRecording's delayed check runs; the posted runnable
                        // executes after this handler returns, so it sees this value.
                        model.createdAt = (int) (System.currentTimeMillis() - startTime);
                        model.script = volumeLog.toString();

                        countdownView.setVisibility(View.GONE);

                        ((AudioSeekView) contentLayout).setPlayable(true);
                    } else {
                        submitRecording();
                    }
                }
            });
            addView(doneButton);
            doneButton.setVisibility(View.GONE);

        }

        /**
         * cancelled is reset so the countdown can show again for a new take, and the previous
         * transcript is cleared before the recognizer appends new results. The returned
         * recognition id later serves as the audio path for playback and upload.
         */
        private void startListening() {
            cancelled = false;
            textView.setText("");
            recognitionId = ImManager.getInstance().startRecognizer(new RecognizerListener() {
                @Override
                public void onVolumeChanged(int volume, byte[] bytes) {
                    // Elapsed time is measured from startTime, which onBeginOfSpeech sets; each
                    // callback appends one [elapsedMs, volume] pair, and that log becomes
                    // model.script.
                    long curTime = System.currentTimeMillis() - startTime;
                    JSONArray entry = new JSONArray();
                    entry.put(curTime);
                    entry.put(volume);
                    volumeLog.put(entry);

                    ((AudioSeekView) contentLayout).setProgress(curTime, volume);
                    // Show a countdown during the last ten seconds of the 60 second limit
                    if (curTime >= (60 - 10) * 1000L) {
                        if (!cancelled) {
                            countdownView.setVisibility(View.VISIBLE);
                            // Remaining seconds round up, so partial seconds still count. Example:
                            // at curTime 52300, (60000 − 52300) / 1000 = 7.7, shown as 8; at
                            // exactly 60000 it would be 0, but that reading also stops recording
                            // below.
                            countdownView.setLeftSecond((int) Math.ceil((60 * 1000L - curTime) * 1.0 / 1000));
                        }
                    } else {
                        countdownView.setVisibility(View.GONE);
                    }

                    // At 60 seconds the recording stops on its own and the view moves to the same
                    // stopped state the stop button produces, with the done button shown for
                    // sending.
                    if (curTime >= 60 * 1000L) {
                        VoiceRecordView.this.stopRecording();

                        stopButton.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                        textView.setEnabled(true);
                        model.createdAt = (int) (System.currentTimeMillis() - startTime);
                        model.script = volumeLog.toString();

                        countdownView.setVisibility(View.GONE);

                        ((AudioSeekView) contentLayout).setPlayable(true);
                    }
                }

                @Override
                public void onBeginOfSpeech() {
                    contentLayout.setEnabled(true);
                    ((AudioSeekView) contentLayout).setPlayable(false);
                    // The seek view gets a model whose path is the recognition id and whose
                    // duration is fixed at the 60 second limit, so progress is scaled against the
                    // maximum length, not the actual one.
                    contentLayout.setModel(new AudioMedia.AudioMediaInfo() {
                        @Override
                        public String getPath() {
                            return recognitionId;
                        }

                        @Override
                        public long getDuration() {
                            return 60 * 1000L;
                        }
                    });

                    startTime = System.currentTimeMillis();
                    // From here the centre button stops recording without submitting; sending is
                    // left to the done button.
                    stopButton.setButton(R.drawable.ic_voice_record_stop, "停止", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopRecording();

                            stopButton.setVisibility(View.GONE);
                            textView.setEnabled(true);

                            model.createdAt = (int) (System.currentTimeMillis() - startTime);
                            model.script = volumeLog.toString();

                            countdownView.setVisibility(View.GONE);

                            ((AudioSeekView) contentLayout).setPlayable(true);
                        }
                    });
                }

                @Override
                public void onEndOfSpeech() {
                    stopButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                    textView.setEnabled(true);

                    model.createdAt = (int) (System.currentTimeMillis() - startTime);
                    model.script = volumeLog.toString();

                    countdownView.setVisibility(View.GONE);

                    ((AudioSeekView) contentLayout).setPlayable(true);
                }

                // Each result carries a "ws" array of word slots; the first candidate "w" of each
                // slot's "cw" list is taken and the words are joined. Results are appended, so
                // partial results build up the transcript; a missing key or an empty candidate
                // list throws JSONException and that result is skipped.
                @Override
                public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                    try {
                        JSONObject json = new JSONObject(recognizerResult.getResultString());
                        JSONArray jsonArray = json.getJSONArray("ws");
                        String string = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONArray candidates = jsonObject.getJSONArray("cw");
                            JSONObject firstCandidate = candidates.getJSONObject(0);
                            String word = firstCandidate.getString("w");
                            string += word;
                        }
                        textView.append(string);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(SpeechError speechError) {
                    // The error text is shown only when nothing has been recognized, so it never
                    // replaces a transcript.
                    if (textView.getText().length() == 0) {
                        textView.setText(speechError.getErrorDescription());
                    }
                }

                @Override
                public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

                }
            });
        }

        /**
         * Stops the recognizer and sets cancelled so a late volume callback cannot show the
         * countdown again. The check is posted 50ms later so the caller can first store createdAt;
         * recordings under 1000ms close the panel and show a status toast.
         */
        private void stopRecording() {
            ImManager.getInstance().stopRecognizer();
            cancelled = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (model.createdAt < 1000) {
                        ViewGroup p = (ViewGroup) VoiceRecordPanel.this.getParent();
                        if (p != null) p.removeView(VoiceRecordPanel.this);
                        AppUiManager.getInstance().showStatusToast("录音时长太短");
                    }
                }
            }, 50);
        }

        /**
         * Like stopRecording, but waits 200ms and, when the recording lasted at least 1000ms, goes
         * straight on to submitRecording.
         */
        private void finishRecording() {
            ImManager.getInstance().stopRecognizer();
            cancelled = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (model.createdAt < 1000) {
                        ViewGroup p = (ViewGroup) VoiceRecordPanel.this.getParent();
                        if (p != null) p.removeView(VoiceRecordPanel.this);
                        AppUiManager.getInstance().showStatusToast("录音时长太短");
                    } else {
                        submitRecording();
                    }
                }
            }, 200);
        }

        /**
         * Uploads the audio stored under the recognition id; does nothing while an upload is
         * running or before any recognizer session has started. On success with a URL the model
         * gets url, source and the trimmed, possibly user-edited transcript, goes to the callback,
         * and the panel is removed. Failure clears submitting so the user can try again.
         */
        public void submitRecording() {
            if (!submitting && !StringUtils.isEmpty(recognitionId)) {
                submitting = true;

                AppUiManager.getInstance().startRefresh();
                MediaUploader.getInstance().uploadAudio(recognitionId, new MediaUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        AppUiManager.getInstance().refreshData();
                        if (url != null) {
                            model.url = url;
                            model.source = url;
                            model.desc = textView.getText().toString().trim();

                            callback.onResult(model);
                            ViewGroup p = (ViewGroup) VoiceRecordPanel.this.getParent();
                            if (p != null) p.removeView(VoiceRecordPanel.this);
                        }
                    }

                    @Override
                    public void onFailure() {
                        submitting = false;
                        AppUiManager.getInstance().refreshData();
                        AppUiManager.getInstance().showStatusToast("上传失败");
                    }

                    @Override
                    public void onProgress(double percentage, String path) {

                    }
                });
            }
        }

        /**
         * Called on detach so the recognizer stops whenever the panel leaves the window, whichever
         * path removed it.
         */
        private void pauseRecording() {
            ImManager.getInstance().stopRecognizer();
            cancelled = true;
        }

        /**
         * Layout from top: 16dp padding, the content view inset 1dp on each side, the text plus an
         * 8dp gap when visible, 16dp, then a row as tall as the tallest action button, then 16dp
         * bottom padding. Example: content C, text T and buttons B give 16 + C + 8 + T + 16 + B +
         * 16. onLayout repeats these offsets and must be kept in step.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int stopButtonOffsetY = ViewUtils.dpToPxRounded(16);
            int width = MeasureSpec.getSize(widthMeasureSpec);

            contentLayout.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(2), MeasureSpec.EXACTLY), 0);

            int resultHeight = stopButtonOffsetY + contentLayout.getMeasuredHeight();
            if (textView.getVisibility() == VISIBLE) {
                textView.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(16) * 2, MeasureSpec.EXACTLY), 0);
                resultHeight += textView.getMeasuredHeight() + ViewUtils.dpToPxRounded(8);
            }
            resultHeight += ViewUtils.dpToPxRounded(16);

            int actionButtonOffsetY = resultHeight;

            cancelButton.measure(0, 0);
            doneButton.measure(0, 0);
            stopButton.measure(0, 0);
            int actionButtonHeight = Math.max(cancelButton.getMeasuredHeight(), doneButton.getMeasuredHeight());
            actionButtonHeight = Math.max(actionButtonHeight, stopButton.getMeasuredHeight());

            resultHeight = actionButtonOffsetY + actionButtonHeight + ViewUtils.dpToPxRounded(16);

            setMeasuredDimension(width, resultHeight);


        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int stopButtonOffsetY = ViewUtils.dpToPxRounded(16);
            ViewUtils.layoutAt(contentLayout, ViewUtils.dpToPxRounded(1), stopButtonOffsetY);

            int textOffsetY = stopButtonOffsetY + contentLayout.getMeasuredHeight();
            if (textView.getVisibility() == VISIBLE) {
                textOffsetY += ViewUtils.dpToPxRounded(8);
                ViewUtils.layoutAt(textView, ViewUtils.dpToPxRounded(16), textOffsetY);
                textOffsetY += textView.getMeasuredHeight();
            }
            textOffsetY += ViewUtils.dpToPxRounded(16);

            int actionButtonHeight = Math.max(cancelButton.getMeasuredHeight(), doneButton.getMeasuredHeight());
            actionButtonHeight = Math.max(actionButtonHeight, stopButton.getMeasuredHeight());
            // Cancel sits 48dp from the left edge, stop is centred and done sits 48dp from the
            // right edge; each is centred vertically within the row's tallest-button height.
            ViewUtils.layoutAt(cancelButton, ViewUtils.dpToPxRounded(48), textOffsetY + (actionButtonHeight - cancelButton.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(stopButton, (getMeasuredWidth() - stopButton.getMeasuredWidth()) / 2, textOffsetY + (actionButtonHeight - stopButton.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(doneButton, getMeasuredWidth() - doneButton.getMeasuredWidth() - ViewUtils.dpToPxRounded(48), textOffsetY + (actionButtonHeight - doneButton.getMeasuredHeight()) / 2);
        }

        /**
         * When text is visible the done button reads as send, since the transcript will go out
         * with the audio; otherwise it keeps the done icon and label.
         */
        @Override
        public void setTextVisible(boolean isVisible) {
            super.setTextVisible(isVisible);
            if (isVisible) {
                doneButton.setIconText(R.drawable.ic_voice_record_send, "发送");
            } else {
                doneButton.setIconText(R.drawable.ic_voice_record_done, "完成");
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            pauseRecording();
            super.onDetachedFromWindow();
        }

        /**
         * Vertical icon-over-label button; both children are centred horizontally, with the label
         * 6dp below the icon.
         */
        public class ActionButton extends LinearLayout {
            private ImageView iconView;
            private TextView textView;

            public ActionButton(Context context) {
                super(context);
                setOrientation(LinearLayout.VERTICAL);

                iconView = new ImageView(context);
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                addView(iconView, createLayoutParams(0));

                textView = new TextView(context);
                textView.setTextColor(0xff424242);
                textView.setTextSize(12);
                addView(textView, createLayoutParams(ViewUtils.dpToPxRounded(6)));
            }

            /**
             * Replaces any earlier click listener, which is how the stop button changes from start
             * to stop behaviour.
             */
            public void setButton(int iconResource, String title, OnClickListener l) {
                iconView.setImageResource(iconResource);
                textView.setText(title);
                setOnClickListener(l);
            }

            public void setIconText(int iconResource, String title) {
                iconView.setImageResource(iconResource);
                textView.setText(title);
            }

            private LinearLayout.LayoutParams createLayoutParams (int height) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = height;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                return params;
            }
        }
    }
    /**
     * Fixed 88dp square with a translucent rounded background, showing the remaining seconds in
     * large text and a small label near the bottom.
     */
    public class CountdownView extends ViewGroup {
        private TextView secondTextView;
        private TextView textView;

        public CountdownView(Context context) {
            super(context);

            GradientDrawable c = new GradientDrawable();
            c.setCornerRadius(ViewUtils.dpToPxRounded(4));
            c.setColor(0x88000000);
            setBackground(c);

            secondTextView = new TextView(context);
            secondTextView.setTextSize(50);
            secondTextView.setTextColor(0xFFFFFFFF);
            secondTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(secondTextView);

            textView = new TextView(context);
            textView.setTextSize(12);
            textView.setTextColor(0xFFFFFFFF);
            textView.setText("倒计时");
            addView(textView);
        }

        public void setLeftSecond(int leftSecond) {
            secondTextView.setText(leftSecond + "");
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            secondTextView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(88), MeasureSpec.EXACTLY), 0);
            textView.measure(0, 0);
            setMeasuredDimension(ViewUtils.dpToPxRounded(88), ViewUtils.dpToPxRounded(88));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The number is pulled up 3dp to tighten the space above the large glyphs; the label
            // sits 6dp above the bottom edge.
            ViewUtils.layoutAt(secondTextView, (getMeasuredWidth() - secondTextView.getMeasuredWidth()) / 2, -ViewUtils.dpToPxRounded(3));
            ViewUtils.layoutAt(textView, (getMeasuredWidth() - textView.getMeasuredWidth()) / 2, getMeasuredHeight() - textView.getMeasuredHeight() - ViewUtils.dpToPxRounded(6));
        }

    }

    public VoiceRecordView recordView;
    private CountdownView countdownView;
    private int bottomMargin;

    private ValueResultCallback<FireworksItem> callback;

    /**
     * The panel is clickable so touches on empty overlay area are consumed and do not reach views
     * beneath it. countdownView and callback are assigned before the record view is built, since
     * the record view's listeners read them later.
     */
    public VoiceRecordPanel(Context context, ValueResultCallback<FireworksItem> callback, boolean canShowText, int bottomMargin) {
        super(context);
        setClickable(true);

        this.bottomMargin = bottomMargin;
        this.callback = callback;
        countdownView = new CountdownView(context);
        countdownView.setVisibility(GONE);
        addView(countdownView);
        recordView = new VoiceRecordView(context);
        recordView.setTextVisible(canShowText);
        addView(recordView);
    }

    /**
     * The panel fills the size it is given; the record card is fixed at 328dp wide with its height
     * chosen by its own onMeasure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        countdownView.measure(0, 0);
        recordView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(328), MeasureSpec.EXACTLY), 0);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The card is centred horizontally and sits 16dp plus bottomMargin above the panel's
        // bottom; the countdown is centred 50dp above the card's top, so it must be placed after
        // the card to use getTop().
        ViewUtils.layoutAt(recordView, (getMeasuredWidth() - recordView.getMeasuredWidth()) / 2, getMeasuredHeight() - recordView.getMeasuredHeight() - ViewUtils.dpToPxRounded(16) - this.bottomMargin);
        ViewUtils.layoutAt(countdownView, (getMeasuredWidth() - countdownView.getMeasuredWidth()) / 2, recordView.getTop() - countdownView.getMeasuredHeight() - ViewUtils.dpToPxRounded(50));
    }
}
