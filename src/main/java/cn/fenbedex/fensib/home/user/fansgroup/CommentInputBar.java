/*
 * A single-row comment bar that lays out, left to right, an optional rich-content button, a media
 * picker button, a sticker search button, a thin separator, the text field and a send button, all
 * under a top divider. Everything is measured and placed by hand in onMeasure and onLayout. Text,
 * picked media, stickers and rich content all leave through the SendListener from setSendListener,
 * which has to be set before any of them are used. The send button takes the accent colour only
 * while the field holds non-blank text. openInput starts an input session whose id decides whether
 * old text is cleared and whose flag decides whether a late media result is still delivered.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.home.user.ugc.FaceSearchView;
import cn.fenbedex.fensib.home.user.ugc.WaEditUGCView;

import unnamed.ClickGuard;
import unnamed.IconButton;
import unnamed.KeyboardHeightHelper;
import unnamed.MediaUploader;
import unnamed.MessageListener;
import unnamed.StringUtils;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class CommentInputBar extends FrameLayout {
    private final View dividerView;
    private final EditText inputField;
    private final TextView sendButton;
    private final GradientDrawable sendBackground;
    private IconButton ugcButton;
    private IconButton cameraButton;
    private IconButton emojiButton;
    private View separatorView;

    /**
     * Accent for the enabled send button; updateSendButton reads it each time the button turns on.
     */
    private int accentColor = 0xFF117BFD;
    private KeyboardHeightHelper layoutHelper;
    private SendListener sendListener;

    private int barHeight;
    private int horizontalPadding;
    private int itemSpacing;
    private int sendWidth;
    private int sendHeight;
    /**
     * Tag of the current input session, set by openInput; pickImage compares it with the flag it
     * captured to drop results from an earlier session.
     */
    private int currentFlag;
    /**
     * Id passed to the last openInput. 0 means none yet, so the first session never clears
     * existing text.
     */
    private long currentId = 0;
    /**
     * Filter text handed to the sticker search shortly after it opens.
     */
    private String keywords = "";
    public boolean panelShown = false;

    private int pendingCount = 0;


    public CommentInputBar(@NonNull Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
        layoutHelper = new KeyboardHeightHelper(context);

        barHeight = ViewUtils.dpToPx(48);
        horizontalPadding = ViewUtils.dpToPx(8);
        itemSpacing = ViewUtils.dpToPx(12);
        sendWidth = ViewUtils.dpToPx(52);
        sendHeight = ViewUtils.dpToPx(32);

        dividerView = new View(getContext());
        dividerView.setBackgroundColor(0x19000000);

        addView(dividerView);

        // Inflated without a parent, so its size comes only from measureExactly in onMeasure.
        inputField = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.wa_input_view, null);
        inputField.setSingleLine();
        inputField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        inputField.setHintTextColor(0xFFA6A6A6);

        // The keyboard's done action submits the same way as tapping send.
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitComment();
                    return true;
                }
                return false;
            }
        });
        inputField.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send state is recomputed on every edit from the trimmed text, so whitespace
                // alone keeps the button disabled.
                boolean sendEnabled = s.length() > 0 && !ClickGuard.isBlank(s.toString().trim());
                updateSendButton(sendEnabled);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputField.setTextSize(15);
        inputField.setTextColor(0xFF424242);
        inputField.setHint("评论一下吧：");

        addView(inputField);

        sendButton = new TextView(getContext());
        sendButton.setTextColor(0xFFFFFFFF);
        sendButton.setTextSize(14);
        sendButton.setText("发送");
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setClickable(false);

        sendBackground = new GradientDrawable();
        sendBackground.setColor(0x19000000);
        sendBackground.setCornerRadius(ViewUtils.dpToPx(4));
        sendButton.setBackground(sendBackground);
        sendButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // submitComment repeats the blank check, so a tap with nothing to send does
                // nothing.
                submitComment();
            }
        });

        addView(sendButton);

        ugcButton = new IconButton(context);
        ugcButton.setImageResource(R.drawable.image_insert);
        ugcButton.setOnClickListener(new ViewClickListener(true) {
            @Override
            public void onViewClick(View v) {

                WaEditUGCView editUGCView = new WaEditUGCView(getContext(), new ValueResultCallback<String>() {
                    @Override
                    public void onValue(String result) {
                        // An empty result from the editor is dropped; anything else goes out as
                        // rich content.
                        if (StringUtils.isEmpty(result)) {
                            return;
                        }
                        sendListener.onSendRich(result);
                    }
                });
                editUGCView.setCallback(new ValueResultCallback<Integer>() {
                    @Override
                    public void onValue(Integer result) {

                    }
                });
                AppUiManager.getInstance().showView(editUGCView);
            }
        });
        addView(ugcButton);
        // Hidden by default; onMeasure and onLayout reserve its slot only while it is VISIBLE.
        ugcButton.setVisibility(GONE);


        cameraButton = new IconButton(context);
        cameraButton.setImageResource(R.drawable.image_insert);
        cameraButton.setOnClickListener(new ViewClickListener(true) {
            @Override
            public void onViewClick(View v) {
                // Both camera and storage permissions are needed. If either is missing, both are
                // requested with request code 8 and the tap ends, so the user must tap again after
                // granting them. The cast requires the bar to sit in an Activity context.
                if (!PermissionManager.hasPermission(getContext(), Manifest.permission.CAMERA)
                        || !PermissionManager.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions((Activity) getContext(),
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 8);
                    return;
                }
                // The flag is captured now, so a result that arrives after openInput has changed
                // the session is ignored.
                pickImage(currentFlag);
            }
        });
        addView(cameraButton);

        emojiButton = new IconButton(context);
        emojiButton.setImageResource(R.drawable.face_search_icon);
        emojiButton.setFilterColor(0xFFB5B5B5);
        emojiButton.setOnClickListener(new ViewClickListener(true) {
            @Override
            public void onViewClick(View v) {
                ClickGuard.hideKeyboard(inputField);

                final FaceSearchView faceSearch = new FaceSearchView(getContext());
                faceSearch.setFaceSelectListener(new ResultCallback<String>() {
                    @Override
                    public void onResult(Exception error, final String tag) {
                        // The chosen tag is sent from a posted task that runs after handleBack,
                        // not inside the selection callback itself.
                        AppUiManager.getInstance().handleBack();
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void execute() {
                                sendListener.onSendImage(tag);
                            }
                        });
                    }
                });
                AppUiManager.getInstance().showView(faceSearch);
                // Filtering by keywords waits 500 ms after the panel is shown.
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void execute() {
                        faceSearch.filterFaces(keywords);
                    }
                }, 500);
            }
        });
        addView(emojiButton);

        separatorView = new View(context);
        separatorView.setBackgroundColor(0xFFe5e5e5);
        addView(separatorView);
    }

    private void pickImage(final int currentflag) {
        MediaUploader.getInstance().pickMedia(this.getContext(), new MessageListener() {
            @Override
            public void onReceive(String name) {
            }

            @Override
            public void onFail(String name) {
                // Ignore results for an input session that has since changed
                if (currentFlag != currentflag) {
                    return;
                }
                // In this listener the picked item's name arrives through onFail. It is forwarded
                // as an image only while the session still matches and a listener is set.
                if (sendListener != null) {
                    sendListener.onSendImage(name);
                }
            }

            @Override
            public boolean isConnected() {
                return false;
            }
        }, "default_module", false);
    }

    public void setText(String text) {
        inputField.setText(text);
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    private void submitComment() {
        String text = inputField.getText().toString();
        if (ClickGuard.isBlank(text)) {
            return;
        }
        // Only when the listener returns true is the field cleared and the keyboard hidden; on
        // false the text stays for another try. sendListener is not null-checked here, so it must
        // already be set.
        if (sendListener.onSendText(text)) {
            inputField.setText("");
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }

    public void setSendListener(SendListener listener) {
        sendListener = listener;
    }

    public void setAccentColor(int index, int color) {
        accentColor = color;
        // The new accent shows at once only if the button is enabled and the field has text.
        // Otherwise only the text colour is reset, and the accent appears at the next
        // updateSendButton(true). index is not read.
        if (sendButton.isClickable() && inputField.getText().length() > 0) {
            sendBackground.setColor(accentColor);
            sendButton.setTextColor(ColorUtils.contrastTextColor(accentColor));
        } else {
            sendButton.setTextColor(0xFFFFFFFF);
        }
    }

    private void updateSendButton(boolean enabled) {
        if (enabled) {
            sendBackground.setColor(accentColor);
            sendButton.setTextColor(ColorUtils.contrastTextColor(accentColor));
            sendButton.setClickable(true);
        } else {
            // Disabled state: translucent grey background, white text, taps ignored.
            sendBackground.setColor(0x1A000000);
            sendButton.setTextColor(0xFFFFFFFF);
            sendButton.setClickable(false);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken from the spec as given, and height is always barHeight, whatever the
        // parent asks.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(sendButton, sendWidth, sendHeight);
        ViewUtils.measureExactly(dividerView, size, ViewUtils.dpToPx(1));

        if (ugcButton.getVisibility() == View.VISIBLE) {
            ViewUtils.setSquareSize(ugcButton, ViewUtils.dpToPxRounded(30));
        }

        ViewUtils.setSquareSize(cameraButton, ViewUtils.dpToPx(30));
        ViewUtils.setSquareSize(emojiButton, ViewUtils.dpToPx(30));
        ViewUtils.measureExactly(separatorView, ViewUtils.dpToPx(1), ViewUtils.dpToPx(18));

        // The field gets what is left after the send button, three gaps, the two 30dp icons, the
        // 8dp gap and the separator. On a 360dp-wide bar that is 360 - 52 - 36 - 30 - 30 - 8 - 1 =
        // 203dp, or 161dp when the rich button and its extra gap are shown.
        int w = size - sendWidth - itemSpacing * 3 - emojiButton.getMeasuredWidth() - cameraButton.getMeasuredWidth() - ViewUtils.dpToPx(8) - separatorView.getMeasuredWidth();

        if (ugcButton.getVisibility() == View.VISIBLE) {
            w = w - itemSpacing - ugcButton.getMeasuredWidth();
        }

        ViewUtils.measureExactly(inputField, w, sendHeight);
        setMeasuredDimension(size, barHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(dividerView, 0, 0);

        // Items start 12dp from the left. With the field width from onMeasure, the send button
        // ends 12dp short of the right edge, matching that margin.
        int x = itemSpacing;

        if (ugcButton.getVisibility() == View.VISIBLE) {
            ViewUtils.alignVertically(ugcButton, this, x);
            x = x + ugcButton.getMeasuredWidth() + itemSpacing;
        }

        ViewUtils.alignVertically(cameraButton, this, x);
        x = x + cameraButton.getMeasuredWidth() + itemSpacing;

        ViewUtils.alignVertically(emojiButton, this, x);
        x = x + emojiButton.getMeasuredWidth() + ViewUtils.dpToPx(8);

        ViewUtils.alignVertically(separatorView, this, x);
        x = x + separatorView.getMeasuredWidth();

        // Centres the field vertically: (48dp - 32dp) / 2 = 8dp from the top. The send button uses
        // the same formula and starts exactly where the field ends.
        int y = (barHeight - inputField.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(inputField, x, y);

        ViewUtils.layoutAt(sendButton, inputField.getRight(), (barHeight - sendButton.getMeasuredHeight()) / 2);
    }


    /**
     * Receivers of outgoing content. Only onSendText's return value is read, by submitComment,
     * where true clears the field.
     */
    public interface SendListener {
        boolean onSendText(String text);

        boolean onSendImage(String text);

        boolean onSendRich(String content);
    }

    public void openInput(int flag, long currentid) {
        Logger.debug("dbg: flag:" + flag + " | currentflag:" + currentFlag);
        // Switching to a different id clears leftover text. Reopening the same id, or the first
        // open while currentId is still 0, keeps it.
        if (currentId != 0 && currentId != currentid) {
            inputField.setText("");
        }
        currentId = currentid;
        // Changing currentFlag makes any media pick started under the previous flag deliver
        // nothing.
        currentFlag = flag;


        // The field is focused before the keyboard is shown, so the keyboard opens for it.
        inputField.performClick();
        inputField.requestFocus();
        ClickGuard.showKeyboard(inputField);
    }

    public void setHint(String s) {
        inputField.setHint(s);
    }
}
