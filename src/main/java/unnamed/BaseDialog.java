package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.AppUiManager;

/**
 * A centred white card: a content area (a title and message, or any view) above a row with an
 * optional cancel button and the action button. The action button dismisses the dialog and reports
 * the confirm callback (with null); the cancel button dismisses it and reports the cancel callback.
 * A caller that sets its own listener on getActionButton() dismisses the dialog itself.
 *
 * It is shown as a panel of the app host (show(), or AppUiManager.attachView), and dismiss() closes
 * that panel.
 */
public class BaseDialog extends LinearLayout {

    private static final int MAX_WIDTH_DP = 300;
    private static final int SIDE_MARGIN_DP = 32;

    /** The white card itself; subclasses may give it their own background. */
    protected final ViewGroup contentContainer;
    private final FrameLayout contentFrame;
    private final LinearLayout buttonRow;
    private final TextView cancelButton;
    private final TextView actionButton;
    private TextView titleView;
    private TextView messageView;

    private ExceptionCallback confirmCallback;
    private ExceptionCallback cancelCallback;
    private boolean cancelable;
    private boolean dismissed;

    public BaseDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setClickable(true);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        setBackground(bg);
        contentContainer = this;

        contentFrame = new FrameLayout(context);
        contentFrame.setPadding(dp(20), dp(24), dp(20), dp(16));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(0xffe8e8e8);
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(HORIZONTAL);
        addView(buttonRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        cancelButton = makeButton(context, "取消", 0xff999999);
        cancelButton.setVisibility(GONE);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttonRow.addView(cancelButton, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        actionButton = makeButton(context, "确定", 0xff2b8cff);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        buttonRow.addView(actionButton, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private TextView makeButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // ---- content ----

    public void setContentView(View view) {
        contentFrame.removeAllViews();
        titleView = null;
        messageView = null;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public View getContentView() {
        return contentFrame.getChildCount() == 0 ? null : contentFrame.getChildAt(0);
    }

    /** The space above the content. */
    public void setContenViewPaddingTop(int top) {
        contentFrame.setPadding(contentFrame.getPaddingLeft(), top, contentFrame.getPaddingRight(),
                contentFrame.getPaddingBottom());
    }

    /** Shows a bold centred title over a message; either may be empty. The message may hold HTML. */
    public BaseDialog setTitleAndMessage(String title, String message) {
        ensureTextContent();
        titleView.setText(title == null ? "" : title);
        titleView.setVisibility(ClickGuard.isEmpty(title) ? GONE : VISIBLE);
        setMessageText(message);
        return this;
    }

    public BaseDialog setContent(String title, String message) {
        return setTitleAndMessage(title, message);
    }

    public BaseDialog setMessage(String message) {
        ensureTextContent();
        setMessageText(message);
        return this;
    }

    public String getMessage() {
        return messageView == null ? null : messageView.getText().toString();
    }

    private void setMessageText(String message) {
        if (message == null) {
            message = "";
        }
        if (message.contains("<")) {
            messageView.setText(Html.fromHtml(message));
        } else {
            messageView.setText(message);
        }
    }

    private void ensureTextContent() {
        if (messageView != null) {
            return;
        }
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        TextView title = new TextView(getContext());
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.getPaint().setFakeBoldText(true);
        title.setGravity(Gravity.CENTER);
        title.setVisibility(GONE);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = dp(12);
        texts.addView(title, titleParams);
        TextView message = new TextView(getContext());
        message.setTextColor(0xff666666);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setGravity(Gravity.CENTER);
        message.setLineSpacing(0, 1.2f);
        texts.addView(message, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(texts);
        titleView = title;
        messageView = message;
    }

    /** Only the content is shown: the content brings its own buttons. */
    public void prepare() {
        buttonRow.setVisibility(GONE);
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(GONE);
        }
    }

    /** For content with its own buttons: the dialog's button row goes away. */
    public void setupDialog() {
        prepare();
    }

    // ---- buttons ----

    public TextView getActionButton() {
        return actionButton;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public BaseDialog setButtonText(String text) {
        actionButton.setText(text);
        return this;
    }

    public BaseDialog setActionText(String text) {
        return setButtonText(text);
    }

    public BaseDialog setConfirmText(String text) {
        return setButtonText(text);
    }

    /** Shows the cancel button with the text. */
    public BaseDialog setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(VISIBLE);
        return this;
    }

    public BaseDialog setOnConfirmListener(ExceptionCallback callback) {
        this.confirmCallback = callback;
        return this;
    }

    public BaseDialog setConfirmListener(ExceptionCallback callback) {
        return setOnConfirmListener(callback);
    }

    public BaseDialog setConfirmCallback(ExceptionCallback callback) {
        return setOnConfirmListener(callback);
    }

    public BaseDialog setPositiveCallback(ExceptionCallback callback) {
        return setOnConfirmListener(callback);
    }

    public BaseDialog setOnConfirm(ExceptionCallback callback) {
        return setOnConfirmListener(callback);
    }

    public BaseDialog setExceptionCallback(ExceptionCallback callback) {
        return setOnConfirmListener(callback);
    }

    /** Shows the cancel button; the callback hears a cancel (with null). */
    public BaseDialog setCancelCallback(ExceptionCallback callback) {
        this.cancelCallback = callback;
        cancelButton.setVisibility(VISIBLE);
        return this;
    }

    /** Whether the dialog offers the cancel button. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        cancelButton.setVisibility(cancelable ? VISIBLE : GONE);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /** The action button: closes the dialog, then reports the confirm callback. */
    public void confirm() {
        dismiss();
        if (confirmCallback != null) {
            confirmCallback.onComplete(null);
        }
    }

    /** The cancel button: closes the dialog, then reports the cancel callback. */
    public void cancel() {
        dismiss();
        if (cancelCallback != null) {
            cancelCallback.onComplete(null);
        }
    }

    // ---- showing ----

    /** The host shows a card mask (a child tagged "card_mask") that takes the taps around the dialog. */
    public boolean hasCardMask() {
        ViewHost host = AppUiManager.getInstance().getHost();
        if (!(host instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) host;
        for (int i = 0; i < group.getChildCount(); i++) {
            if ("card_mask".equals(group.getChildAt(i).getTag())) {
                return true;
            }
        }
        return false;
    }

    public void show() {
        dismissed = false;
        AppUiManager.getInstance().attachView(this, (SlidePanelLayout.PanelListener) null);
    }

    public boolean isShowing() {
        return !dismissed && getParent() != null;
    }

    /** Closes the panel that holds the dialog, or takes the dialog off its parent. */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof SlidePanelLayout) {
                ((SlidePanelLayout) parent).close();
                return;
            }
            parent = parent.getParent();
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The card keeps every touch on itself, so taps on it do not reach the mask behind.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int wanted = Math.min(width - 2 * dp(SIDE_MARGIN_DP), dp(MAX_WIDTH_DP));
            if (wanted > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(wanted, MeasureSpec.EXACTLY);
            }
        }
        // The panel offers its whole height; the card takes what its content needs of it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
