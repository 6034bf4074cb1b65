/*
 * Builds a chat input bar as a custom FrameLayout that measures and lays out its own children: a
 * blurred header background, a single-line text field with a send button, a bottom row of icon
 * buttons, and a hidden expandable panel. Typed text passes through two text watchers. One changes
 * the send button's look and clickability; the other splits the text on double spaces into an "@"
 * name and a body. Sending can start from the keyboard's done action, the Enter key or the send
 * button. It checks the user's session, handles a few fixed command strings, builds a ChatItem and
 * hands it to the ChatEventListener, then clears the field. The icon buttons open picture
 * selection, a face picker, a card window or a voice recorder, and pass results back through the
 * callbacks the host registers with the setters.
 */
package cn.fenbedex.fensib.chat.bar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.corelib.core.utils.InputUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaPictureSelectActivity;
import cn.fenbedex.fensib.card_feature.talk.private_talk.PrivateTalkView;
import cn.fenbedex.fensib.chat.ChatEventListener;
import cn.fenbedex.fensib.chat.WaKejiWindow;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.ChatItem;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.home.user.ugc.FaceSearchView;
import cn.fenbedex.fensib.widget.BlurImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import unnamed.Analytics;
import unnamed.ClickGuard;
import unnamed.DebugSettings;
import unnamed.IconButton;
import unnamed.ImManager;
import cn.fenbedex.corelib.core.Logger;
import unnamed.TextSizes;
import unnamed.UserManager;
import unnamed.ViewUtils;

/**
 * Acts as its own TextWatcher and click listener, so onTextChanged and onClick below serve the
 * text field and several child views. The host must pass an Activity as the context, because the
 * picture buttons cast getContext() to Activity to start an activity for result.
 */
public class ChatInputBar extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnLongClickListener {

    /**
     * Receives the face URL chosen in the face picker, always with a null exception.
     */
    private ResultCallback<String> sendImageListener;
    /**
     * Receives the FireworksItem produced by the voice record panel, always with a null exception.
     */
    private ResultCallback<FireworksItem> sendAudioListener;

    public interface OnAtListener {


    }

    public interface OnInputTextChangedListener {
        void onInputTextChanged(CharSequence s);
    }

    /**
     * When set, this takes over the upload-image button after the login checks, replacing both the
     * interceptSend check and the default picture picker.
     */
    public interface OnChatBarOperationListener {
        void onUpImageClick();
    }
    /**
     * The view that hosts the bar. The heart and card buttons use PrivateTalkView-specific data
     * only when it is one, and card results are attached into it as a ViewGroup.
     */
    private View fromView;
    /**
     * Appended as a string to the analytics events, so events can be grouped by the screen that
     * created the bar.
     */
    private int sourceId;
    private VolumeWaveView atCard;
    private IconButton voiceButton;
    private IconButton upImageButton;
    private IconButton pictureButton;
    private IconButton heartButton;
    private IconButton cardButton;
    private BlurImageView headerView;
    private FrameLayout expandPanel;
    private int edgePadding;
    /**
     * Parent in which VoiceRecordPanel is shown and dismissed. When it is null, the voice button
     * does nothing after permission is granted, and the other buttons skip the dismiss step.
     */
    private ViewGroup voiceContainer;
    /**
     * Starts true. setHasUpImage keeps the upload button's visibility and the text field's right
     * padding in step with this flag.
     */
    private boolean hasUpImage = true;

    public void setVoiceContainer(ViewGroup voiceContainer) {
        this.voiceContainer = voiceContainer;
    }

    public void setOnSendImageListener(ResultCallback<String> callback) {
        this.sendImageListener = callback;
    }

    public void setOnSendAudioListener(ResultCallback<FireworksItem> callback) {
        this.sendAudioListener = callback;
    }


    public void setOnAtListener(OnAtListener listener) {
        this.atListener = listener;
    }

    public void setFrom(View view) {
        this.fromView = view;
    }

    /**
     * Holds the last "@" segment found by parseAtText. buildMessage moves it into the message
     * subtitle and resets it, and hideKeyboard and focusInput clear it.
     */
    private String atName;

    private OnAtListener atListener;

    private boolean expanded;
    private EditText editText;
    private IconButton actionButton;

    private boolean autoHideInput = true;

    public void setAutoHideInput(boolean autoHideInput) {
        this.autoHideInput = autoHideInput;
    }

    /**
     * Body text with the "@" segments removed, rebuilt by parseAtText on every change.
     * sendCurrentText overwrites it with the full field text before buildMessage reads it.
     */
    private String currentText = "";
    private int buttonSize;
    private int gapSize;
    private int iconSize;
    private int textPadding;
    private ChatEventListener barInterface;
    private ExceptionCallback sendListener;

    private WaGifPlugin gifPlugin;

    /**
     * Either this flag or isPanelForced makes onMeasure give expandPanel nearly the full height
     * and stops input focus from hiding the panel. This flag also reroutes send clicks to
     * gifPlugin.
     */
    private boolean isPanelExpanded = false;
    private boolean isPanelForced = false;

    private TextView sendButton;
    /**
     * Rounded fill behind the send label. updateSendButton recolours it, so the button's look
     * follows whether the field has text.
     */
    private GradientDrawable sendBackground;

    private OnInputTextChangedListener textChangedListener;
    private OnChatBarOperationListener operationListener;

    /**
     * initDimens must run first because initViews reads the padding and icon sizes.
     * initEditTextColor must run after initViews because it needs editText to exist.
     */
    public ChatInputBar(Context context, int sourceId) {
        super(context);
        this.sourceId = sourceId;
        initDimens();
        initViews();
        initEditTextColor();
    }

    /**
     * Sizes are converted once to pixels. At density 3, for example, buttonSize is 138px, iconSize
     * 102px, and edgePadding and textPadding 24px each.
     */
    private void initDimens() {
        edgePadding = ViewUtils.dpToPx(8);
        buttonSize = ViewUtils.dpToPx(46);
        iconSize = ViewUtils.dpToPx(34);
        textPadding = ViewUtils.dpToPx(8);
        gapSize = ViewUtils.dpToPx(9);
        offset = 0;
    }

    private void initViews() {
        // Added first, so FrameLayout draws it beneath every later child and it acts as the bar's
        // background.
        headerView = new BlurImageView(this.getContext());
        this.addView(headerView);

        voiceButton = new IconButton(this.getContext());
        voiceButton.setImageResource(R.drawable.ic_type_sound);
        voiceButton.setOnClickListener(this);
        voiceButton.setVisibility(GONE);
        this.addView(voiceButton);

        // 输入框
        editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.chat_last_input, null);

        // Single-line mode together with IME_ACTION_DONE makes the keyboard's action key call
        // performSend through the listener below, instead of inserting a newline.
        editText.setSingleLine();
        editText.setOnLongClickListener(this);
        editText.addTextChangedListener(this);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        editText.setHintTextColor(0xFFA6A6A6);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performSend();
                    return true;
                }
                return false;
            }
        });
        // Losing focus runs hideKeyboard, which also resets atName and currentText. Gaining focus
        // logs an event and collapses the expand panel, but only when neither panel flag is set.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                } else {
                    Analytics.getInstance().trackEvent(getContext(), "input_click", ""+sourceId);

                    if (!isPanelExpanded && !isPanelForced && expandPanel.getVisibility() == VISIBLE) {
                        expandPanel.setVisibility(GONE);
                    }
                }
            }
        });


        // A second watcher, separate from this class's own onTextChanged, so atName and
        // currentText are re-parsed on every edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                parseAtText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This padding is replaced at the end of initViews by edgePadding on the left and iconSize
        // on the right.
        editText.setPadding(textPadding, 0, textPadding, 0);
       editText.setBackground(null);
        this.addView(editText);


        // Starts GONE, but onMeasure and onLayout still size and place it. updateSendButton swaps
        // its icon between the add and send drawables.
        actionButton = new IconButton(this.getContext());
        actionButton.setImageResource(R.drawable.ic_type_add);
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(GONE);
        this.addView(actionButton);

        // A 60x30dp pill near the right edge. It is clickable only while the field has text, as
        // set by updateSendButton.
        sendButton = new TextView(this.getContext());
        sendButton.setTextColor(Color.WHITE);
        sendButton.setTextSize(14);
        sendButton.setText("发送");
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setOnClickListener(this);
        sendBackground = new GradientDrawable();
        sendBackground.setColor(0x19000000);
        sendBackground.setCornerRadius(ViewUtils.dpToPx(15));
        sendButton.setBackground(sendBackground);
        this.addView(sendButton);

        // The size is applied in raw pixels, so the value from TextSizes.getBodySize is used
        // without further scaling.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizes.getBodySize());

        setNormalState(true);
        resetBarState();

        // Measured to the full bar width and 48dp high at the top-left corner, so when visible it
        // covers the input row. Tapping it runs hideAtCard.
        atCard = new VolumeWaveView(this.getContext());
        atCard.setVisibility(GONE);
        atCard.setOnClickListener(this);
        this.addView(atCard);


        upImageButton = new IconButton(this.getContext());
        upImageButton.setImageResource(R.drawable.up_image_temp);
        pictureButton = new IconButton(this.getContext());
        pictureButton.setImageResource(R.drawable.ic_chat_picture);
        // Order of steps: collapse the panel, require a session and then a logged-in account, log
        // the tap, dismiss any voice panel, let the listener veto, and finally open the photo
        // picker. The picker's result returns to the host Activity, not to this view.
        pictureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (expandPanel.getVisibility() == VISIBLE) {
                    expandPanel.setVisibility(GONE);
                }

                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }

                if (!UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().openAccountPage();
                    return;
                }

                Analytics.getInstance().trackEvent(getContext(), "input_imagebtn", ""+sourceId);

                if (voiceContainer != null) {
                    VoiceRecordPanel.dismiss(voiceContainer);
                }

                // interceptSend returning true stops the picker from opening, so the listener can
                // block the action.
                if (barInterface != null && barInterface.interceptSend()) {
                    return;
                }
                Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
                intent.putExtra("type", WaPictureSelectActivity.TYPE_TAKE_PHOTO);
                intent.putExtra("crop", false);
                ((Activity) getContext()).startActivityForResult(intent, WaPictureSelectActivity.TYPE_SHARE_IMAGE);
            }
        });
        this.addView(pictureButton);

        heartButton = new IconButton(this.getContext());
        heartButton.setImageResource(R.drawable.ic_chat_heart);
        // Hides the other inputs and opens the face picker as a full view. A chosen face is sent
        // as an image URL rather than typed into the field.
        heartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent(getContext(), "input_heartbtn");

                if (voiceContainer != null) {
                    VoiceRecordPanel.dismiss(voiceContainer);
                }

                if (expandPanel.getVisibility() == VISIBLE) {
                    expandPanel.setVisibility(GONE);
                }
                hideKeyboard();

                final FaceSearchView faceSearchView = new FaceSearchView(getContext());
                // handleBack first closes the picker. The send is then posted as a separate task,
                // so it runs after the back handling rather than inside it.
                faceSearchView.setFaceSelectListener(new ResultCallback<String>() {
                    @Override
                    public void onResult(Exception e, final String faceUrl) {
                        AppUiManager.getInstance().handleBack();

                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void execute() {
                                if (sendImageListener != null) {
                                    sendImageListener.onResult(null, faceUrl);
                                }
                            }
                        });
                    }
                });
                AppUiManager.getInstance().showView(faceSearchView);
                // After 500ms the picker is filtered by the private talk's last message. For
                // example, "hello" filters by "hello", while a message containing "[" or a null
                // message uses an empty filter. Hosts that are not PrivateTalkView always get the
                // empty filter.
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void execute() {

                        if (fromView instanceof PrivateTalkView) {
                            String content = ((PrivateTalkView) fromView).getTalkModel().mLastMessage;
                            if (content != null && content.indexOf("[") < 0) {
                                faceSearchView.filterFaces(content);
                            } else {
                                faceSearchView.filterFaces("");
                            }

                        } else {
                            faceSearchView.filterFaces("");
                        }

                    }
                }, 500);
            }
        });
        this.addView(heartButton);


        cardButton = new IconButton(this.getContext());
        cardButton.setImageResource(R.drawable.ic_chat_video);
        // Does anything beyond dismissing the panel and keyboard only when fromView is a
        // PrivateTalkView. It opens a window over that view's adapter and applies the picked item
        // back to the bar.
        cardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent(getContext(), "input_cardbtn");

                if (voiceContainer != null) {
                    VoiceRecordPanel.dismiss(voiceContainer);
                }

                if (expandPanel.getVisibility() == VISIBLE) {
                    expandPanel.setVisibility(GONE);
                }
                hideKeyboard();

                if (fromView instanceof PrivateTalkView) {
                    WaRecycleAdapter adapter = ((PrivateTalkView) fromView).getAdapter();
                    WaKejiWindow waKejiWindow = new WaKejiWindow(getContext(), adapter);
                    AppUiManager.getInstance().showGestureView(waKejiWindow);
                    waKejiWindow.setCallback(new ValueResultCallback<ChatListItem>() {
                        @Override
                        public void onResult(ChatListItem result) {
                            if ("text".equals(result.getType())) {

                                // JSON data such as {"text":"hi"} puts "hi" into the field. If
                                // parsing fails, the stack trace is printed and the field keeps
                                // its text. Non-JSON data is inserted as it is.
                                if (ClickGuard.isJson(result.getData())) {
                                    try {
                                        JSONObject object = new JSONObject(result.getData());
                                        editText.setText(object.optString("text"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    editText.setText(result.getData());
                                }


                            } else {
                                // Items that are not text are attached into fromView, offset by
                                // the bar's measured height plus 2dp. With the panel hidden the
                                // bar measures 84dp, so the offset is about 86dp.
                                final BarItemView view = new BarItemView(getContext(), result);
                                view.attachTo((ViewGroup) fromView, ChatInputBar.this.getMeasuredHeight() + ViewUtils.dpToPxRounded(2));
                            }
                            // Closes the card window after both text and non-text results.
                            AppUiManager.getInstance().closeTopView();
                        }
                    });
                }
            }
        });
        this.addView(cardButton);


        // Follows the same checks as the picture button, except that operationListener, when set,
        // wins before interceptSend and the default share-image picker are reached.
        upImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (expandPanel.getVisibility() == VISIBLE) {
                    expandPanel.setVisibility(GONE);
                }
                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }

                if (!UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().openAccountPage();
                    return;
                }

                Analytics.getInstance().trackEvent(getContext(), "input_imagebtn", ""+sourceId);

                if (voiceContainer != null) {
                    VoiceRecordPanel.dismiss(voiceContainer);
                }


                if (operationListener != null) {
                    operationListener.onUpImageClick();
                    return;
                }

                if (barInterface != null && barInterface.interceptSend()) {
                    return;
                }

                Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
                intent.putExtra("type", WaPictureSelectActivity.TYPE_SHARE_IMAGE);
                ((Activity) getContext()).startActivityForResult(intent, WaPictureSelectActivity.TYPE_SHARE_IMAGE);
            }
        });


        // This is the padding in effect after construction: edgePadding on the left and iconSize
        // on the right. setHasUpImage or a debug mode change can replace it later.
        editText.setPadding(edgePadding, 0, iconSize, 0);
        this.addView(upImageButton);

        // DebugSettings
        DebugSettings.getInstance().addModeListener(createModeListener(this));

        // Added last, so it draws above all siblings. While visible, onMeasure adds its height to
        // the bar and onLayout pins it to the bottom edge.
        expandPanel = new FrameLayout(getContext());
        expandPanel.setBackgroundColor(Color.WHITE);
        expandPanel.setVisibility(GONE);
        this.addView(expandPanel);

    }

    /**
     * Static and holding only a WeakReference, so the listener kept by the DebugSettings singleton
     * does not keep the bar alive. Once the bar is collected, mode changes are ignored.
     */
    private static DebugSettings.ModeListener createModeListener(ChatInputBar owner) {
        final WeakReference<ChatInputBar> ref = new WeakReference<ChatInputBar>(owner);
        return new DebugSettings.ModeListener() {
            @Override
            public void onModeChanged(int mode) {
                ChatInputBar bar = ref.get();
                if (bar == null) {
                    return;
                }
                // MODE_OFF hides the upload button and sets equal 8dp side padding. MODE_ON shows
                // the button and drops the right padding to 0. Any other mode leaves the views as
                // they are.
                if (DebugSettings.getInstance().getMode() == DebugSettings.MODE_OFF) {
                    bar.upImageButton.setVisibility(GONE);
                    bar.editText.setPadding(bar.edgePadding, 0, bar.edgePadding, 0);
                } else if (DebugSettings.getInstance().getMode() == DebugSettings.MODE_ON) {
                    bar.upImageButton.setVisibility(VISIBLE);
                    bar.editText.setPadding(bar.edgePadding, 0, 0, 0);
                }
            }
        };
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setVoiceButtonVisible(boolean visible) {
        if (visible) {
            voiceButton.setVisibility(VISIBLE);
        } else {
            voiceButton.setVisibility(GONE);
        }
    }

    /**
     * Clears ImManager's state together with hiding the card, so the two stay in step.
     */
    public void hideAtCard() {
        ImManager.getInstance().clear();
        atCard.setVisibility(GONE);
    }

    /**
     * The host forwards its touch events here. A touch whose raw Y lies above the bar's top hides
     * the expand panel.
     */
    public void handleTouchEvent(MotionEvent event) {
        Logger.log("gyy: touch donw !!!!!!!");
        if (event.getRawY() < this.getTop() && expandPanel.getVisibility() == VISIBLE) {
            expandPanel.setVisibility(GONE);
        }

        if (voiceContainer != null) {
            for (int i = 0; i < voiceContainer.getChildCount(); i++) {
                View child = voiceContainer.getChildAt(i);
                if (child instanceof VoiceRecordPanel) {
                    // A touch outside the first VoiceRecordPanel's recordView bounds removes that
                    // panel. The method returns after the first panel it finds, whether or not
                    // that panel was removed.
                    if (event.getY() < ((VoiceRecordPanel) child).recordView.getTop() || event.getY() > ((VoiceRecordPanel) child).recordView.getBottom() || event.getX() < ((VoiceRecordPanel) child).recordView.getLeft() || event.getX() > ((VoiceRecordPanel) child).recordView.getRight()) {
                        voiceContainer.removeView(child);
                    }
                    return;
                }

            }
        }
    }

    /**
     * Resets the parsed text state and the expanded flag, drops focus and hides the soft keyboard.
     */
    public void hideKeyboard() {

        // Without a session nothing changes, not even focus.
        if (!UserManager.getInstance().hasSession()) {
            return;
        }

        atName = "";
        currentText = "";
        expanded = false;
        editText.clearFocus();
        InputUtils.hideKeyboard(editText);
        editText.clearFocus();

        // requestLayout runs again after 100ms, so measure and layout happen once more after the
        // keyboard has started to close.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                requestLayout();
            }
        }, 100);
    }

    /**
     * Clearing the text fires both watchers, so the send button turns inactive before focus and
     * the keyboard arrive.
     */
    public void focusInput() {
        atName = "";
        currentText = "";
        expanded = true;
        editText.performClick();
        editText.setText("");
        editText.requestFocus();
        InputUtils.showKeyboard(editText);
    }


    /**
     * Default black text. setTheme later replaces it with white or dark grey, depending on the
     * background.
     */
    private void initEditTextColor() {
        editText.setTextColor(Color.BLACK);
    }

    public void setChatBarInterface(ChatEventListener listener) {
        this.barInterface = listener;
    }

    public void setOnSendListener(ExceptionCallback callback) {
        this.sendListener = callback;
    }

    private void parseAtText(String str) {
        String[] splitArray = str.split("  ");
        currentText = "";
        for (int i = 0; i < splitArray.length; i++) {
            if (splitArray[i].startsWith("@")) {
                atName = splitArray[i];
            } else {
                if (!"".equals(splitArray[i])) {
                    currentText = currentText + splitArray[i];
                }
            }
        }
    }

    /**
     * Puts the caret after the last character. Empty text skips setSelection.
     */
    public void setText(String text) {
        editText.setText(text);
        if (InputUtils.isEmpty(text) == false) {
            editText.setSelection(text.length());
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setOnTextChangedListener(OnInputTextChangedListener listener) {
        this.textChangedListener = listener;
    }

    public void setOnChatBarOperationListener(OnChatBarOperationListener listener) {
        this.operationListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The listener receives the text as a String. Empty text makes the send button inactive; any
     * other text makes it active.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        if (textChangedListener != null) {
            textChangedListener.onInputTextChanged(s.toString());
        }

        if (InputUtils.isEmpty(str)) {
            updateSendButton(false);
            resetBarState();
        } else {
            updateSendButton(true);
        }
    }

    /**
     * Active state: send icon, accent fill, and a text colour chosen to contrast with the accent.
     * Inactive state: add icon, faint fill, and the themed text colour when setTheme has stored
     * one.
     */
    private void updateSendButton(boolean sendButtonVisible) {
        if (sendButtonVisible) {
            actionButton.setImageResource(R.drawable.ic_type_send);
            int accentColor = getResources().getColor(R.color.accent);
            sendBackground.setColor(accentColor);
            sendButton.setTextColor(ColorUtils.contrastTextColor(accentColor));
            sendButton.setClickable(true);

        } else {
            actionButton.setImageResource(R.drawable.ic_type_add);
            sendBackground.setColor(0x1A000000);
            // The tag holds the colour stored by setTheme. Before any theme has been set it is
            // null, and the current text colour is kept.
            if (sendButton.getTag() != null) {
                sendButton.setTextColor(((Integer) sendButton.getTag()).intValue());
            }
            sendButton.setClickable(false);
        }
    }

    public IconButton getActionButton() {
        return actionButton;
    }

    /**
     * An Enter key-down sends the text. A Back key-up is consumed here and not passed on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                performSend();
            }
        }

        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The action and send buttons send the text, unless isPanelExpanded is set; in that case the
     * current text is passed to gifPlugin when one exists.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(actionButton) || v.equals(sendButton)) {
            if (isPanelExpanded) {
                if (gifPlugin != null) {
                    gifPlugin.requestNeighbors(editText.getText().toString());
                }
            } else {
                performSend();
            }
        } else if (v.equals(editText)) {
            editText.requestFocus();

        } else if (v == atCard) {
            hideAtCard();
        } else if (v == voiceButton) {
            // Once permission is granted, the keyboard and panel are hidden and the recorder opens
            // in voiceContainer. A recorded result is forwarded to sendAudioListener. Denial does
            // nothing.
            PermissionManager.getInstance().requestPermission(15, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    hideKeyboard();
                    if (expandPanel.getVisibility() == VISIBLE) {
                        expandPanel.setVisibility(GONE);
                    }
                    if (voiceContainer != null) {

                        // The recorder is shown 200ms later, after hideKeyboard has run.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VoiceRecordPanel.show(new ValueResultCallback<FireworksItem>() {
                                    @Override
                                    public void onResult(FireworksItem result) {
                                        if (sendAudioListener != null) {
                                            sendAudioListener.onResult(null, result);
                                        }
                                    }
                                }, true, voiceContainer, buttonSize - ViewUtils.dpToPxRounded(16));
                            }
                        }, 200);
                    }
                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    /**
     * The event is logged on every attempt, even when sendCurrentText returns early.
     */
    public void performSend() {

        Analytics.getInstance().trackEvent(getContext(), "input_text_sent", ""+sourceId);
        sendCurrentText();

        if (this.autoHideInput) {
        }
    }

    private int animOffset = 0;
    /**
     * Message 0 starts the loop. Message 1 shrinks animOffset to four fifths, truncated, and
     * relayouts every 33ms until it reaches 0. For example, 5 goes to 4, 3, 2, 1 and then 0.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    animHandler.sendEmptyMessage(1);
                    break;
                case 1:
                    animOffset = (int) (animOffset * 4 / 5f);
                    requestLayout();
                    invalidate();
                    if (animOffset > 0) {
                        animHandler.sendEmptyMessageDelayed(1, 33);
                    } else {
                        animOffset = 0;
                    }
                    break;
            }
        }
    };

    /**
     * Requires a session and a logged-in account, and ignores empty text. Certain fixed strings
     * run commands instead of sending. Otherwise it builds the message, sends it, clears the field
     * and notifies sendListener.
     */
    public void sendCurrentText() {

        if (!UserManager.getInstance().hasSession()) {
            UserManager.getInstance().promptLogin();
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().openAccountPage();
            return;
        }

        currentText = getText();
        if (InputUtils.isEmpty(currentText)) {
            return;
        }

        // This fixed string, compared in lower case, closes the top feature instead of sending.
        if (currentText.toLowerCase().equals("508508508")) {
            AppUiManager.getInstance().clearTopFeature();
            return;
        }

        // Either of these fixed phrases opens the debug password dialog instead of sending.
        if ("美男子王小明".equals(currentText) || currentText.contains("王小明是一名伟大的歌手")) {
            DebugSettings.getInstance().showPasswordDialog(getContext());
            return;
        }

        if (barInterface != null) {
            ChatItem request = buildMessage();
            barInterface.onSend(request);
        }
        // Clearing the field fires the watchers, so the send button turns inactive. sendListener
        // is called even when no barInterface is set.
        setText("");

        if (sendListener != null) {
            sendListener.onResult(null);
        }
    }

    /**
     * A set atName goes to the subtitle with a trailing space, and the content is currentText.
     * Both fields are reset so the next message starts clean.
     */
    private ChatItem buildMessage() {

        ChatItem message = new ChatItem();
        if (atName != null && !atName.equals("")) {
            message.subtitle = atName + " ";
            message.content = currentText;
            atName = "";
            currentText = "";
        } else {
            message.content = currentText;
            currentText = "";
        }
        return message;
    }

    /**
     * The bar is 48dp high, plus 36dp for the header height, plus the expand panel's height when
     * it is visible.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = UiUtils.dpToPx(this.getContext(), 48);
        ViewUtils.measureExactly(actionButton, buttonSize, buttonSize);
        ViewUtils.measureExactly(voiceButton, iconSize, iconSize);
        ViewUtils.measureExactly(upImageButton, iconSize, iconSize);
        ViewUtils.measureExactly(pictureButton, iconSize, iconSize);
        ViewUtils.measureExactly(heartButton, iconSize, iconSize);
        ViewUtils.measureExactly(cardButton, iconSize, iconSize);
        ViewUtils.measureExactly(sendButton, ViewUtils.dpToPx(60), ViewUtils.dpToPx(30));
        // The text field gets the width left after the action button and 8dp. At density 3 on a
        // 1080px screen this is 1080 - 138 - 24 = 918px, and its height is 32dp.
        int editWidth = width - buttonSize - ViewUtils.dpToPx(8);
        UiUtils.setSize(editText, editWidth, UiUtils.dpToPx(this.getContext(), 32));
        ViewUtils.measureExactly(atCard, width, height);

        // Header height is 48dp + 36dp = 84dp. setTheme uses this same 84dp when it crops the
        // background.
        height = height + ViewUtils.dpToPx(36);
        ViewUtils.measureExactly(headerView, width, height);

        // With a 2000px height spec at density 3, the expanded panel gets 2000 - 480 = 1520px.
        // Otherwise it is a fixed 240dp.
        if (isPanelExpanded || isPanelForced) {
            // expanded panel fills the height minus a fixed top margin
            int eHeight = MeasureSpec.getSize(heightMeasureSpec) - ViewUtils.dpToPx(160);
            Logger.log("gyy:expandHeight:" + eHeight);
            ViewUtils.measureExactly(expandPanel, width, eHeight);
        } else {
            ViewUtils.measureExactly(expandPanel, width, ViewUtils.dpToPx(240));
        }


        if (expandPanel.getVisibility() == VISIBLE) {
            height += expandPanel.getMeasuredHeight();
        }

        this.setMeasuredDimension(width, height);
    }

    private int offset;

    /**
     * Children are placed in the top 48dp strip, in a bottom row of five equal slots, and, when
     * visible, the panel at the bottom.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int w = getMeasuredWidth();

        ViewUtils.layoutAt(headerView, 0, 0);
        ViewUtils.layoutAt(atCard, 0, 0);

        // 顶部操作区layout
        int y = UiUtils.dpToPx(this.getContext(), 48);

        if (hasUpImage) {
            // The bottom-row call for the same button further down runs later, so that is the
            // position that takes effect.
            ViewUtils.layoutAt(upImageButton, 0 - upImageButton.getMeasuredWidth(), (y - upImageButton.getMeasuredHeight()) / 2);
        }
        // 左侧输入区布局
        int leftOffset = edgePadding;
        // A 32dp field in a 48dp strip starts 8dp from the top, so it spans 8dp to 40dp.
        ViewUtils.layoutAt(editText, leftOffset, (y - editText.getMeasuredHeight()) / 2);

        int cx = w - buttonSize;
        // (48dp - 46dp) / 2 puts the action button 1dp from the top, flush with the right edge.
        int cy = (y - actionButton.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(actionButton, cx, cy);
        // The send button's right edge sits 16dp from the bar's edge, and its top 8dp down.
        ViewUtils.layoutAt(sendButton, getMeasuredWidth() - ViewUtils.dpToPx(16) - sendButton.getMeasuredWidth(), ViewUtils.dpToPx(8));


        // 底部菜单条
        int xOffset = getMeasuredWidth() / 5;
        // Each slot is width/5 wide, with icons centred in it. At 1080px the centres fall at 108,
        // 324, 540, 756 and 972px, 4dp below the text field's bottom.
        int xStart = xOffset / 2;
        int yStart = editText.getBottom() + ViewUtils.dpToPx(4);

        ViewUtils.layoutAt(voiceButton, xStart - voiceButton.getMeasuredWidth() / 2, yStart);
        xStart += xOffset;
        ViewUtils.layoutAt(upImageButton, xStart - upImageButton.getMeasuredWidth() / 2, yStart);
        xStart += xOffset;
        ViewUtils.layoutAt(pictureButton, xStart - pictureButton.getMeasuredWidth() / 2, yStart);
        xStart += xOffset;
        ViewUtils.layoutAt(heartButton, xStart - heartButton.getMeasuredWidth() / 2, yStart);
        // The card button takes the fifth slot, one step past the heart button, without advancing
        // xStart.
        ViewUtils.layoutAt(cardButton, xStart + xOffset - cardButton.getMeasuredWidth() / 2, yStart);

        if (expandPanel.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(expandPanel, 0, getMeasuredHeight() - expandPanel.getMeasuredHeight());
        }
    }

    /**
     * With the button shown, the right padding is iconSize plus twice edgePadding, which is 34 +
     * 16 = 50dp; without it, the padding is 16dp.
     */
    public void setHasUpImage(boolean hasUpImage) {
        this.hasUpImage = hasUpImage;
        if (this.hasUpImage) {
            upImageButton.setVisibility(VISIBLE);
            editText.setPadding(edgePadding, 0, iconSize + edgePadding * 2, 0);
        } else {
            upImageButton.setVisibility(GONE);
            editText.setPadding(edgePadding, 0, edgePadding * 2, 0);

        }
    }

    public void setHeaderOffset(int headerOffset) {
        headerView.setOffsetY(headerOffset);
    }

    /**
     * The bitmap's average colour decides between white and dark grey icons and text. The chosen
     * colour is stored in the send button's tag so updateSendButton can restore it.
     */
    public void setTheme(Bitmap bitmap) {
        // 计算平均亮度是多少来调整暗色或者亮色的背景图


        if (ColorUtils.isDarkColor(WaBitmapUtil.getAvgColor(bitmap))) {
            voiceButton.setFilterColor(Color.WHITE);
            upImageButton.setFilterColor(Color.WHITE);
            pictureButton.setFilterColor(Color.WHITE);
            heartButton.setFilterColor(Color.WHITE);
            sendButton.setTextColor(Color.WHITE);
            editText.setHintTextColor(0x99FFFFFF);
            editText.setTextColor(Color.WHITE);
            sendButton.setTag(Integer.valueOf(Color.WHITE));
        } else {
            voiceButton.setFilterColor(0xFF424242);
            upImageButton.setFilterColor(0xFF424242);
            pictureButton.setFilterColor(0xFF424242);
            heartButton.setFilterColor(0xFF424242);
            sendButton.setTextColor(0xFF424242);
            editText.setHintTextColor(0x99424242);
            editText.setTextColor(0xFF424242);
            sendButton.setTag(Integer.valueOf(0xFF424242));
        }

        // Passes the bitmap height minus 84dp, the same height headerView is measured to in
        // onMeasure.
        headerView.showBitmap(bitmap, 0, bitmap.getHeight() - ViewUtils.dpToPxRounded(84));
    }

    private void setNormalState(boolean normal) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void resetBarState() {
    }


    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public void setRevealVisible(int visibility) {
    }
}
