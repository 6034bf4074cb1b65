/*
 * Builds a chat input row by hand: a voice toggle, a text field that trades places with a
 * press-to-talk strip, an emoji button, and a plus button that trades places with a send button
 * once the field holds non-blank text. Button clicks go through the toggle methods, which flip the
 * shared flags isTextMode, isEmojiIconNormal and isMoreEnabled, and then show a panel through the
 * InputState given to setPanelInterface. Holding the press-to-talk strip drives handleTouch, which
 * asks for a permission and starts recognition through ImManager; on release, finishRecording
 * either drops the clip or passes a WaVoiceModel to the ChatInputListener. setPanelInterface has
 * to be called before the voice, emoji or plus buttons are clicked, because their handlers use it
 * without a null check. onMeasure and onLayout place every child by hand.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVoiceModel;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.view.EmoticonPanel;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatRoomView;
import unnamed.ClickGuard;
import unnamed.EmojiInputHelper;
import unnamed.ImManager;
import unnamed.InputState;
import cn.fenbedex.corelib.core.Logger;
import unnamed.VoiceRecordHintView;
import unnamed.ViewUtils;

public class ChatInputBar extends FrameLayout {
    // 尺寸参数
    private int padding, gap, iconSize;

    // 子view
    private View topLine, bottomLine;
    private ImageView voiceButton, emojiButton, moreButton;
    private EditText editText;
    private TextView pressToTalkView, sendButton;
    /**
     * Kept as a field so the touch handler can recolour the strip while it is pressed and restore
     * white on release.
     */
    private GradientDrawable pressToTalkBackground;

    // 面板
    private WaChatPannel chatPanel;
    private EmoticonPanel emoticonPanel;

    // 状态
    private boolean isTextMode = true;
    /**
     * True while the emoji button shows its normal icon; the emoji click passes its negation to
     * toggleEmojiPanel.
     */
    private boolean isEmojiIconNormal = true;
    /**
     * Only enableMore and disableMore write this, and only the plus click reads it; it changes no
     * visuals.
     */
    private boolean isMoreEnabled = true;


    /**
     * Hosts the recording hint popup through showPanel and hidePanel, and supplies talkModel to
     * the plus panel, so it must not be null.
     */
    private ChatRoomView voiceRecorder;
    private InputState panelInterface;
    private ChatInputListener inputListener;

    // -------------
    // tools
    // -------------
    private WaVoiceModel voiceModel;
    /**
     * Time of ACTION_DOWN; a release less than 1000 ms later counts as too short and the recording
     * is dropped.
     */
    private long startTime;
    private float lastTouchY;
    /**
     * Upward finger travel summed over every ACTION_MOVE since the press, in raw screen pixels;
     * lastTouchY holds the previous sample.
     */
    private float moveDistance;
    private VoiceRecordHintView voicePopup;

    public ChatInputBar(Context context, ChatRoomView voiceRecorder) {
        super(context);
        this.voiceRecorder = voiceRecorder;
        this.setBackgroundColor(0xFFF7F7F7);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        padding = ViewUtils.dpToPx(8);
        gap = ViewUtils.dpToPx(5);
        iconSize = ViewUtils.dpToPx(24);

        // 奇怪的0.5像素的黑色线
        topLine = new View(context);
        topLine.setBackgroundColor(0x1A000000);
        addView(topLine);

        // 语音按钮
        voiceButton = new ImageView(getContext());
        voiceButton.setPadding(padding, padding, padding, padding);
        voiceButton.setBackgroundResource(R.drawable.wk_message_button_voice);
        addView(voiceButton);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In text mode this passes false, which switches to press-to-talk; in voice mode
                // it passes true, which returns to text input with the keyboard.
                toggleVoiceMode(!isTextMode);
            }
        });

        // 按住按钮
        pressToTalkView = new TextView(context);
        pressToTalkView.setText("按住 说话");
        pressToTalkView.setGravity(Gravity.CENTER);
        pressToTalkBackground = new GradientDrawable();
        pressToTalkBackground.setCornerRadius(ViewUtils.dpToPxRounded(3));
        pressToTalkBackground.setColor(0xFFFFFFFF);
        pressToTalkView.setBackground(pressToTalkBackground);
        pressToTalkView.setTextSize(16);
        pressToTalkView.setTextColor(0xFF000000);
        pressToTalkView.setVisibility(GONE);
        // Every touch on the strip goes to handleTouch, which consumes it so the whole press, move
        // and release sequence arrives here.
        pressToTalkView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
        addView(pressToTalkView);

        // 文本输入
        editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.wk_toll_top_bar, null);
        editText.setBackgroundResource(R.drawable.wk_message_input_bar_edit_bg);
        int editPadding = ViewUtils.dpToPx(8);
        editText.setPadding(editPadding, editPadding, editPadding, editPadding);
        editText.setTextSize(15);
        editText.setMaxLines(5);

        addView(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means whitespace-only text such as "  " still counts as empty and keeps
                // the plus button. After this runs, exactly one of the plus and send buttons is
                // visible, and onMeasure relies on that to size the field.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    moreButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
            }
        });

        EmojiInputHelper.getInstance().setEditText(editText);

        // 表情按钮
        emojiButton = new ImageView(getContext());
        emojiButton.setPadding(padding, padding, padding, padding);
        emojiButton.setBackgroundResource(R.drawable.wk_message_button_emoji);
        addView(emojiButton);
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果当前表情icon普通图标，设置为激活，显示表情输入
                toggleEmojiPanel(!isEmojiIconNormal);
                panelInterface.show(emoticonPanel);
            }
        });

        // 加号按钮
        moreButton = new ImageView(getContext());
        moreButton.setBackgroundResource(R.drawable.wk_message_button_more);
        moreButton.setPadding(0, padding, padding, padding);
        moreButton.setVisibility(VISIBLE);
        addView(moreButton);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更多未激活状态
                toggleMorePanel(!isMoreEnabled);
                panelInterface.show(chatPanel);
            }
        });

        // 发送按钮
        sendButton = new TextView(context);
        sendButton.setText("发送");
        sendButton.setTextColor(0xFFFFFFFF);
        sendButton.setTextSize(15);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setBackgroundResource(R.drawable.wk_message_btn_bg_send);
        // Hidden at start because the field starts empty; afterTextChanged then controls it.
        sendButton.setVisibility(GONE); // 来自editText
        addView(sendButton);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        // 奇怪的0.5像素的黑色线
        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0x1A000000);
        addView(bottomLine);

        // The panels are created last because the plus panel needs voiceRecorder.talkModel;
        // setChatInputInterface must not run before this point.
        chatPanel = new WaChatPannel(getContext(), voiceRecorder.talkModel);
        emoticonPanel = new EmoticonPanel(context);
    }


    /**
     * Used by both the send button and the Enter key, and forwards the text as typed, untrimmed.
     * Clearing the field fires afterTextChanged, which puts the plus button back.
     */
    private void sendText() {
        if (inputListener != null) inputListener.sendText(editText.getText().toString());
        editText.setText("");
    }

    public void setPanelInterface(InputState panelInterface) {
        this.panelInterface = panelInterface;
    }

    /**
     * The same listener goes to the bar and both panels, so calling this again replaces it in all
     * three.
     */
    public void setChatInputInterface(ChatInputListener listener) {
        this.inputListener = listener;
        chatPanel.setInputInterface(inputListener);
        emoticonPanel.setInputInterface(inputListener);
    }

    /**
     * True switches to text input and opens the keyboard 200 ms later, after the field has been
     * made visible and focused. False hides any open panel and shows the press-to-talk strip. Both
     * branches reset the emoji icon and re-enable the plus flag.
     */
    public void toggleVoiceMode(boolean isVoice) {
        if (isVoice) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClickGuard.showSoftInput(editText);
                }
            }, 200);
            // 语音按钮正常状态
            showTextInput();
            resetEmojiIcon();
            enableMore();
        } else {
            // 语音按钮激活状态
            panelInterface.hide();
            showVoiceInput();
            resetEmojiIcon();
            enableMore();
        }
    }

    /**
     * Both branches return to text input and re-enable the plus flag; they differ only in whether
     * the emoji icon is reset or set active.
     */
    public void toggleEmojiPanel(boolean isEmoji) {
        if (isEmoji) {
            // 表情未激活状态
            resetEmojiIcon();
            showTextInput();
            enableMore();
        } else {
            // 设置emoji是激活状态
            setEmojiIconActive();

            // 显示键盘
            showTextInput();

            enableMore();
        }
    }

    /**
     * Both branches show text input and reset the emoji icon; they differ only in the value left
     * in isMoreEnabled.
     */
    public void toggleMorePanel(boolean isMore) {
        if (isMore) {
            // 更多未激活状态
            enableMore();

            // 显示键盘
            showTextInput();

            // 恢复表情默认状态
            resetEmojiIcon();
        } else {
            // 设置加号键盘激活状态
            disableMore();

            // 显示键盘
            showTextInput();

            // 恢复表情默认状态
            resetEmojiIcon();
        }
    }

    /**
     * Returns true on every event so the strip keeps receiving MOVE and UP for the whole gesture.
     */
    private boolean handleTouch(MotionEvent event) {
        boolean stop = false;
        int action = event.getAction();
        float touchY = event.getRawY();

        Logger.debug("ChatInputBar", "onTouch touchY=" + touchY + ";moveDistance=" + moveDistance);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                lastTouchY = touchY;
                moveDistance = 0;
                voicePopup = new VoiceRecordHintView(getContext(), 1);
                voiceRecorder.showPanel(voicePopup);
                pressToTalkView.setText("松开 结束");
                pressToTalkBackground.setColor(0xFFDDDDDD);
                vibrate();
                startSpeechRecognition();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw Y shrinks as the finger moves up, so upward travel adds. Example: down at
                // y=900, then moves to 850 (+50) and 780 (+120). Once the total passes the
                // ViewUtils.dpToPxRounded(100) threshold, the hint switches to status 2 and the
                // release-to-cancel text. Moving back down subtracts and restores status 1.
                moveDistance += lastTouchY - touchY;
                if (moveDistance > 0 && moveDistance > ViewUtils.dpToPxRounded(100)) {
                    if (voicePopup == null) {
                        voicePopup = new VoiceRecordHintView(getContext(), 2);
                        voiceRecorder.showPanel(voicePopup);
                    } else {
                        voicePopup.setStatus(2);
                    }
                    pressToTalkView.setText("松开手指，取消发送");
                } else {
                    if (voicePopup == null) {
                        voicePopup = new VoiceRecordHintView(getContext(), 1);
                        voiceRecorder.showPanel(voicePopup);
                    } else {
                        voicePopup.setStatus(1);
                    }
                    pressToTalkView.setText("松开 结束");
                }

                lastTouchY = touchY;
                pressToTalkBackground.setColor(0xFFDDDDDD);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release while the hint is at status 2 is a cancel. A release under 1000 ms is
                // also dropped: for example, after 600 ms the hint goes to status 3 and hides 500
                // ms later. After 1500 ms without sliding up, the recording is sent and the hint
                // hides at once.
                stop = voicePopup.getStatus() == 2;
                // 取消就不发送了
                finishRecording(stop || System.currentTimeMillis() - startTime < 1000);
                pressToTalkBackground.setColor(0xFFFFFFFF);
                pressToTalkView.setText("按住 说话");
                if (stop) {
                    voiceRecorder.hidePanel();
                } else if (System.currentTimeMillis() - startTime < 1000) {
                    if (voicePopup == null) {
                        voicePopup = new VoiceRecordHintView(getContext(), 3);
                        voiceRecorder.showPanel(voicePopup);
                    } else {
                        voicePopup.setStatus(3);
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voiceRecorder.hidePanel();
                        }
                    }, 500);
                } else {
                    voiceRecorder.hidePanel();
                    break;
                }
        }
        return true;
    }

    /**
     * On API 26 and later this is a 50 ms pulse at amplitude 200 (on the 1–255 scale); older
     * devices get a plain 100 ms vibration.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) WaApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //sdk>=26 震动时间，震动强度
            v.vibrate(VibrationEffect.createOneShot(50, 200));
        } else {
            v.vibrate(100);
        }
    }


    /**
     * File path returned by startRecognition; finishRecording attaches it to the model it sends.
     */
    private String voicePath;

    /**
     * Set when recognition is requested and reset when the engine reports the start of speech, so
     * the sent duration counts from whichever came last.
     */
    private long voiceStartTime;

    // Changes on every press and release, so a late grant can tell its press is over.
    private int recordSession;

    private void startSpeechRecognition() {
        // 开始计时
        voiceStartTime = System.currentTimeMillis();
        // Example: a press makes recordSession 1 and captures session=1. If the finger is released
        // before the grant arrives, finishRecording raises the counter to 2, and the late
        // onGranted sees 1 != 2 and never starts recognition.
        final int session = ++recordSession;
        PermissionManager.getInstance().requestPermission(15, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                // The finger was already released; finishRecording has run for this press.
                if (session != recordSession) return;
                // A fresh model for each granted press; finishRecording sends nothing while
                // voiceModel is null.
                voiceModel = new WaVoiceModel();
                // 开始识别
                voicePath = ImManager.getInstance().startRecognition(new RecognizerListener() {
                    @Override
                    public void onVolumeChanged(int volume, byte[] bytes) {
                        Logger.debug("ChatInputBar", "onVolumeChanged =" + volume);
                        // The engine's volume is divided by three before it reaches the hint, for
                        // example 30 becomes 10.
                        voicePopup.setVolume(volume / 3);
                    }

                    @Override
                    public void onBeginOfSpeech() {
                        if (voiceModel == null) voiceModel = new WaVoiceModel();
                        voiceStartTime = System.currentTimeMillis();
                        Logger.debug("ChatInputBar", "onBeginOfSpeech =" + voiceStartTime);
                    }

                    @Override
                    public void onEndOfSpeech() {
                        // A provisional duration; finishRecording overwrites it with the time up
                        // to release.
                        voiceModel.mDuration = System.currentTimeMillis() - voiceStartTime;
                        Logger.debug("ChatInputBar", "onEndOfSpeech =" + voiceModel.mDuration);
                    }

                    @Override
                    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                        try {
                            // Builds the recognised text by joining the "w" of the first candidate
                            // in each "ws" entry's "cw" array. Malformed JSON is only printed.
                            JSONArray array = new JSONObject(recognizerResult.getResultString()).getJSONArray("ws");
                            String resultStr = "";
                            for (int i = 0; i < array.length(); i++) {
                                resultStr = resultStr + array.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(SpeechError speechError) {

                    }

                    @Override
                    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

                    }
                });
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Bumps recordSession first so that any permission grant still pending for this press is
     * ignored. Recognition is stopped even when it never started.
     */
    private void finishRecording(boolean cancel) {
        recordSession++;
        ImManager.getInstance().stopRecognition();
        if (cancel || voiceModel == null) return;

        // The duration runs from voiceStartTime to the release, so it includes trailing silence
        // after onEndOfSpeech.
        voiceModel.mDuration = System.currentTimeMillis() - voiceStartTime;
        voiceModel.mNativePath = voicePath;
        if (inputListener != null) inputListener.sendVoice(voiceModel);
    }

    /**
     * The field and the press-to-talk strip share one slot (onMeasure gives them the same size),
     * so only one of them is visible at a time.
     */
    public void showTextInput() {
        voiceButton.setBackgroundResource(R.drawable.wk_message_button_voice);
        pressToTalkView.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        editText.requestFocus();
        isTextMode = true;
    }

    public void showVoiceInput() {
        voiceButton.setBackgroundResource(R.drawable.wk_message_voice_input_message);
        pressToTalkView.setVisibility(VISIBLE);
        editText.setVisibility(GONE);
        editText.clearFocus();
        isTextMode = false;
    }

    public void resetEmojiIcon() {
        emojiButton.setBackgroundResource(R.drawable.wk_message_button_emoji);
        isEmojiIconNormal = true;
    }

    public void setEmojiIconActive() {
        // The active emoji state reuses the drawable the voice button shows in press-to-talk mode.
        emojiButton.setBackgroundResource(R.drawable.wk_message_voice_input_message);
        isEmojiIconNormal = false;
    }

    public void disableMore() {
        isMoreEnabled = false;
    }

    public void enableMore() {
        isMoreEnabled = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Focus is requested 300 ms after attach rather than immediately.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        }, 300);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming Enter on key-down sends the text and keeps a newline out of the field.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            sendText();
            return true;
        }
        // A Back key-up that passes through this view is consumed here, so parents never see it.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 3: padding=24 and iconSize=72. With the plus button visible, the
        // field is 1080-72-72-72-24*5 = 744 px wide; with send (40 dp = 120 px) it is
        // 1080-72-72-120-120 = 696. The five gaps are the left edge, voice|field, field|emoji,
        // emoji|button and the right edge.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(topLine, width, ViewUtils.dpToPx(.5f));
        ViewUtils.measureExactly(bottomLine, width, ViewUtils.dpToPx(.5f));

        // 左右按钮大小固定
        int height = topLine.getMeasuredHeight() + 0;
        ViewUtils.measureExactly(voiceButton, iconSize, iconSize);
        ViewUtils.measureExactly(emojiButton, iconSize, iconSize);
        ViewUtils.measureExactly(moreButton, iconSize, iconSize);
        ViewUtils.measureExactly(sendButton, ViewUtils.dpToPx(40), iconSize);

        // edittext的宽度要放在三个按钮后measure
        // 一共有5个间隙
        if (moreButton.getVisibility() == VISIBLE)
            editText.measure(MeasureSpec.makeMeasureSpec(width - voiceButton.getMeasuredWidth() - emojiButton.getMeasuredWidth() - moreButton.getMeasuredWidth() - padding * 5, MeasureSpec.EXACTLY), 0);
        // A height spec of 0 is UNSPECIFIED, so the field picks its own height, growing up to its
        // five-line limit, and the bar grows with it.
        if (sendButton.getVisibility() == VISIBLE)
            editText.measure(MeasureSpec.makeMeasureSpec(width - voiceButton.getMeasuredWidth() - emojiButton.getMeasuredWidth() - sendButton.getMeasuredWidth() - padding * 5, MeasureSpec.EXACTLY), 0);

        // edittext和按住说话需同样的大小
        height += editText.getMeasuredHeight() + padding * 2;

        // Copies the field's measured size so the two can swap without the bar changing size.
        pressToTalkView.measure(MeasureSpec.makeMeasureSpec(editText.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(editText.getMeasuredHeight(), MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Icons hang from a baseline 16 dp above the bottom, so they stay on the last row as the
        // field grows. Example: measured height 200 at density 3 gives t=152 and a 72 px icon top
        // at 80.
        int t = getMeasuredHeight() - ViewUtils.dpToPx(16);
        ViewUtils.layoutAt(topLine, 0, 0);

        int l = 0;
        l += padding;
        ViewUtils.layoutAt(voiceButton, l, t - voiceButton.getMeasuredHeight());
        // Each step advances x by the width the child just received, plus one gap, matching the
        // widths onMeasure subtracted.
        l += voiceButton.getWidth() + padding;
        ViewUtils.alignVertically(editText, this, l);
        ViewUtils.alignVertically(pressToTalkView, this, l);
        l += editText.getWidth() + padding;
        ViewUtils.layoutAt(emojiButton, l, t - emojiButton.getMeasuredHeight());
        l += emojiButton.getWidth() + padding;
        // Plus and send occupy the same x position; exactly one of them is visible.
        if (moreButton.getVisibility() == VISIBLE)
            ViewUtils.layoutAt(moreButton, l, t - moreButton.getMeasuredHeight());
        if (sendButton.getVisibility() == VISIBLE)
            ViewUtils.layoutAt(sendButton, l, t - sendButton.getMeasuredHeight());

        ViewUtils.layoutAt(bottomLine, 0, getMeasuredHeight() - bottomLine.getMeasuredHeight());
    }

    public EditText getEditText() {
        return editText;
    }
}
