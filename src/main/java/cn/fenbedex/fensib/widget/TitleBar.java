/*
 * Lays out an app title bar. A strip the height of the status bar sits on top, then a content row
 * with a back button at the left, a title with an optional subtitle and side view, and up to three
 * icon actions or one text action packed against the right edge, with a divider line at the
 * bottom. Setters change children and their visibility, onMeasure gives every child a fixed size,
 * and onLayout places them from the measured sizes. Clicks from the back button and the action
 * views all arrive at onClick. It routes them to callbacks set by the setters, and for the back
 * button it falls back to the app's back handling.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ui.BaseViewGroup;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import unnamed.ClickGuard;
import unnamed.IconButton;
import unnamed.ViewUtils;

public class TitleBar extends BaseViewGroup implements View.OnClickListener {
    public View titleBackground;
    public View statusBarBackground;
    /**
     * Read from ViewUtils in updateStatusBarHeight. It adds to the bar's height and pushes every
     * child in the content row down.
     */
    public int statusBarHeight;

    protected IconButton backButton;
    protected IconButton actionButton;
    protected IconButton secondActionButton;
    protected IconButton thirdActionButton;

    /**
     * Side length of the square back, first and third action buttons. The title's maximum width
     * leaves room for two of these.
     */
    protected int buttonSize;
    protected View lineView;

    private TextView titleView;
    private TextView subTitleView;
    private ActionCallback backAction;
    private ActionCallback action;
    private ActionCallback secondAction;
    private ActionCallback thirdAction;
    private int innerSpacing;
    private int contentHeight;
    private int lineHeight;
    private int itemSpacing;
    /**
     * Extra width taken off the title's maximum. A change takes effect on the next measure,
     * because the setter does not request one.
     */
    private int titlePaddingRight;
    /**
     * onLayout handles Gravity.LEFT and values that have the CENTER_HORIZONTAL bit set; any other
     * value leaves the title at x 0.
     */
    private int titleGravity = Gravity.LEFT;
    /**
     * Switches the title area between a single line and a title with a subtitle. Once setSubTitle
     * sets it, nothing in this class clears it.
     */
    private boolean hasSubTitle = false;
    private View titleSideView;
    private TextView actionTextView;
    /**
     * Width of the second action button only; the other buttons use buttonSize.
     */
    private int secondActionWidth;

    public TitleBar(Context context) {
        super(context);

        // Dimensions are read before the views are built, and initDimensions also reads the status
        // bar height.
        initDimensions(context);
        initViews(context);
    }

    public int getShadowHeight() {
        return 0;
    }

    private void initDimensions(Context context) {
        this.innerSpacing = ViewUtils.dpToPx(36);
        this.contentHeight = ViewUtils.getActionBarHeight();
        this.buttonSize = UiUtils.dpToPx(context, 56);
        this.secondActionWidth = ViewUtils.dpToPx(48);
        this.itemSpacing = UiUtils.dpToPx(context, 0);
        this.lineHeight = ViewUtils.fractionDpToPx(0.5f);

        updateStatusBarHeight();
    }

    /**
     * Children are added in back-to-front drawing order: the two backgrounds first so everything
     * else draws over them, and the divider last. The action buttons start hidden until a drawable
     * is set.
     */
    private void initViews(Context context) {


        titleBackground = new View(context);
        titleBackground.setBackgroundColor(Color.WHITE);
        addView(titleBackground);

        statusBarBackground = new View(context);
        statusBarBackground.setBackgroundColor(Color.WHITE);
        addView(statusBarBackground);

        backButton = new IconButton(context);
        backButton.setImageResource(R.drawable.abc_ic_ab_back_material);
        backButton.setIconSize(24);
        backButton.setOnClickListener(this);
        addView(backButton);

        titleView = new TextView(context);
        titleView.setText("");
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(0xff424242);
        addView(titleView);




        subTitleView = new TextView(context);
        subTitleView.setText("");
        subTitleView.setTextSize(12);
        subTitleView.setGravity(Gravity.CENTER);
        subTitleView.setSingleLine();
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        subTitleView.setTextColor(getResources().getColor(R.color.deep_black_emph));
        addView(subTitleView);

        actionButton = new IconButton(context);
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(GONE);
        addView(actionButton);

        secondActionButton = new IconButton(context);
        secondActionButton.setOnClickListener(this);
        secondActionButton.setVisibility(GONE);
        addView(secondActionButton);

        thirdActionButton = new IconButton(context);
        thirdActionButton.setOnClickListener(this);
        thirdActionButton.setVisibility(GONE);
        addView(thirdActionButton);

        lineView = new View(getContext());
        lineView.setBackgroundColor(0xffe5e5e5);
        addView(lineView);
    }

    public void setLineColor(int color){
        lineView.setBackgroundColor(color);
    }

    public void setAllBackViewColor(int color) {
        titleBackground.setBackgroundColor(color);
        statusBarBackground.setBackgroundColor(color);
    }

    public void setTitleBackgroudColor(int color) {
        titleBackground.setBackgroundColor(color);
    }

    /**
     * Choosing the white arrow also hides the divider. Choosing the dark arrow leaves the divider
     * as it is.
     */
    public void setWhiteBackArrow(boolean isWhite) {
        if (isWhite) {
            setLineHiden(true);
            backButton.setImageResource(R.drawable.abc_ic_ab_back_material_white);
        } else {
            backButton.setImageResource(R.drawable.abc_ic_ab_back_material);

        }
    }

    public void setStatusBarBackgroundColor(int color) {
        statusBarBackground.setBackgroundColor(color);
    }

    /**
     * Only the backgrounds and the divider fade; the buttons and title text keep full opacity.
     */
    public void setBgAlpha(float alpha) {
        statusBarBackground.setAlpha(alpha);
        titleBackground.setAlpha(alpha);
        lineView.setAlpha(alpha);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
            postInvalidate();

        }
    }

    public void setSubTitle(String title) {
        // Setting any subtitle switches onMeasure and onLayout to the two-line arrangement.
        hasSubTitle = true;
        if (subTitleView != null) {
            subTitleView.setText(title);
            postInvalidate();
        }
    }

    /**
     * Each call adds the view as a new child, but only the most recent one is measured and laid
     * out beside the title.
     */
    public void setTitleSideView(View titleSideView) {
        this.titleSideView = titleSideView;
        addView(titleSideView);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public TextView getTitle() {
        return titleView;
    }

    public void setActionDrawable(int id) {
        if (actionButton != null) {
            actionButton.setImageResource(id);
            actionButton.setVisibility(VISIBLE);
            postInvalidate();
        }
    }

    public int getTitlePaddingRight() {
        return titlePaddingRight;
    }

    public void setTitlePaddingRight(int titlePaddingRight) {
        this.titlePaddingRight = titlePaddingRight;
    }

    public void setActionTextWithDrawable(Drawable drawable, String text) {
        // setCompoundDrawables draws using the drawable's existing bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The text action takes the icon action's place at the right edge, so the icon button is
        // hidden.
        actionButton.setVisibility(GONE);

        // The text view is created on the first call and reused after that. It shares the first
        // action's callback through onClick.
        if (actionTextView == null) {
            actionTextView = new TextView(getContext());
            actionTextView.setTextSize(14);
            actionTextView.setText(text);
            actionTextView.setTextColor(ViewUtils.getColorCompat(R.color.light_blue));
            int padding = ViewUtils.getDefaultPadding();
            actionTextView.setPadding(padding, padding, padding, padding);
            actionTextView.setOnClickListener(this);
            actionTextView.setGravity(Gravity.CENTER);
            actionTextView.setCompoundDrawables(drawable, null, null, null);
            addView(actionTextView);
        } else {
            actionTextView.setText(text);
            actionTextView.setCompoundDrawables(drawable, null, null, null);
            actionTextView.requestLayout();
        }


    }

    /**
     * Precondition: setActionText or setActionTextWithDrawable must already have run, because that
     * is where the text view is created.
     */
    public void setActionTextColor(int color) {
        actionTextView.setTextColor(color);
    }

    public void setActionText(String text) {
        // Creates the view the same way as setActionTextWithDrawable but without a compound
        // drawable. A drawable already set on a reused view is kept.
        actionButton.setVisibility(GONE);

        if (actionTextView == null) {
            actionTextView = new TextView(getContext());
            actionTextView.setTextSize(14);
            actionTextView.setText(text);
            actionTextView.setTextColor(ViewUtils.getColorCompat(R.color.light_blue));
            int padding = ViewUtils.getDefaultPadding();
            actionTextView.setPadding(padding, padding, padding, padding);
            actionTextView.setOnClickListener(this);
            actionTextView.setGravity(Gravity.CENTER);
            addView(actionTextView);
        } else {
            actionTextView.setText(text);
            actionTextView.requestLayout();
        }


    }

    public void setSecondActionDrawable(int id) {
        if (secondActionButton != null) {
            secondActionButton.setImageResource(id);
            secondActionButton.setVisibility(VISIBLE);
            postInvalidate();
        }
    }

    public void setThirdActionDrawable(int id) {
        if (thirdActionButton != null) {
            thirdActionButton.setImageResource(id);
            thirdActionButton.setVisibility(VISIBLE);
            postInvalidate();
        }
    }

    public void setActionDrawable(Drawable drawable) {
        if (actionButton != null) {
            actionButton.setImageDrawable(drawable);
            actionButton.setVisibility(VISIBLE);
            postInvalidate();
        }
    }

    public void setEnableShadow(boolean enable) {
        if (enable) {
            lineView.setVisibility(VISIBLE);
        } else {
            lineView.setVisibility(GONE);
        }
    }

    public void setBackDrawable(int id) {
        if (backButton != null) {
            backButton.setImageResource(id);
            postInvalidate();
        }
    }

    public void setBackDrawable(Drawable drawable) {
        if (backButton != null) {
            backButton.setImageDrawable(drawable);
            postInvalidate();
        }
    }

    public void setAction(ActionCallback action) {
        this.action = action;
    }

    public void setSecondAction(ActionCallback secondAction) {
        this.secondAction = secondAction;
    }

    public void setThirdAction(ActionCallback thirdAction) {
        this.thirdAction = thirdAction;
    }

    /**
     * When set, this replaces the default back handling in onClick.
     */
    public void setBackAction(ActionCallback backAction) {
        this.backAction = backAction;
    }

    public IconButton getBackButton() {
        return backButton;
    }

    public IconButton getActionButton() {
        return actionButton;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes only from the status bar and the action bar height; the incoming height
        // spec is ignored.
        int height = contentHeight + statusBarHeight;

        ViewUtils.measureExactly(statusBarBackground, width, statusBarHeight);
        // Buttons are measured at fixed sizes even when GONE, so onLayout can still use their
        // measured widths.
        UiUtils.measureExactly(backButton, this.buttonSize, this.buttonSize);
        UiUtils.measureExactly(actionButton, this.buttonSize, this.buttonSize);
        ViewUtils.measureExactly(secondActionButton, secondActionWidth, this.buttonSize);
        ViewUtils.measureExactly(thirdActionButton, this.buttonSize, this.buttonSize);
        UiUtils.measureExactly(titleBackground, width, contentHeight);

        if (hasSubTitle) {
            // The title may take at most the width left after two button widths and
            // titlePaddingRight. With a subtitle, the title gets 24dp of height and the subtitle
            // 18dp, stacked from 7dp below the content top. Without one, the title fills the
            // content height and its CENTER gravity centres the text vertically.
            titleView.measure(MeasureSpec.makeMeasureSpec(width - this.buttonSize * 2 - titlePaddingRight, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(24), MeasureSpec.EXACTLY));

            subTitleView.measure(MeasureSpec.makeMeasureSpec(width - this.buttonSize * 2 - titlePaddingRight, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(18), MeasureSpec.EXACTLY));
        } else {
            titleView.measure(MeasureSpec.makeMeasureSpec(width - this.buttonSize * 2 - titlePaddingRight, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }

        if (titleSideView != null) {
            ViewUtils.measureExactly(titleSideView, this.buttonSize, this.buttonSize);
        }

        if (actionTextView != null) {
            // Specs of 0 are UNSPECIFIED, so the text action takes its natural size.
            actionTextView.measure(0, 0);
        }


        if (lineView.getVisibility() != View.GONE) {
            // The divider is 1dp tall and is measured only when visible; onLayout also skips it
            // when it is GONE.
            ViewUtils.measureExactly(lineView, width, ViewUtils.dpToPx(1));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offsetTop = statusBarHeight;

        ViewUtils.layoutAt(statusBarBackground, 0, 0);
        UiUtils.layoutAt(titleBackground, 0, offsetTop);

        int offsetX = 0;

        //back icon
        int ty = offsetTop + (contentHeight - backButton.getMeasuredHeight()) / 2;
        UiUtils.layoutAt(backButton, 0, ty);


        // LEFT places the title right after the back button, or at itemSpacing*2 when the button
        // is GONE. Since itemSpacing is 0dp, these come to the button's right edge or 0. The
        // centre branch tests only the CENTER_HORIZONTAL bit, so RIGHT and START also take it. It
        // centres on the whole bar width, not on the space between the buttons.
        if (titleGravity == Gravity.LEFT) {
            offsetX = backButton.getRight() + this.itemSpacing;
            if (backButton.getVisibility() == View.GONE) {
                offsetX = itemSpacing * 2;
            }
        } else if ((titleGravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            offsetX = (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2;
        }

        if (hasSubTitle) {
            int dy = offsetTop + UiUtils.dpToPx(getContext(), 7);
            UiUtils.layoutAt(titleView, offsetX, dy);
            dy += titleView.getMeasuredHeight();
            UiUtils.layoutAt(subTitleView, offsetX, dy);
        } else {
            UiUtils.layoutAt(titleView, offsetX, offsetTop);
        }

        if (titleSideView != null) {
            // The side view's top is set at the status bar edge; it is not centred the way the
            // buttons are.
            ViewUtils.layoutAt(titleSideView, titleView.getRight(), statusBarHeight);
        }

        if (actionTextView != null) {
            // The text action is right-aligned and vertically centred in the content row, over the
            // slot the hidden icon button would use.
            ViewUtils.layoutAt(actionTextView, getMeasuredWidth() - actionTextView.getMeasuredWidth(), statusBarHeight + (titleBackground.getMeasuredHeight() - actionTextView.getMeasuredHeight()) / 2);
        }

        // Action buttons are packed leftward from the right edge using their measured widths,
        // whether or not they are visible. A hidden first action therefore still reserves its
        // slot, and the second and third buttons keep the same positions.
        offsetX = getMeasuredWidth() - actionButton.getMeasuredWidth();
        // offsetTop becomes a vertical centring offset shared by all three buttons, which all have
        // height buttonSize.
        offsetTop += (titleBackground.getMeasuredHeight() - this.actionButton.getMeasuredHeight()) / 2;

        UiUtils.layoutAt(actionButton, offsetX, offsetTop);
        offsetX = actionButton.getLeft() - secondActionButton.getMeasuredWidth();
        ViewUtils.layoutAt(secondActionButton, offsetX, offsetTop);

        offsetX = secondActionButton.getLeft() - thirdActionButton.getMeasuredWidth();
        ViewUtils.layoutAt(thirdActionButton, offsetX, offsetTop);

        if (lineView.getVisibility() != View.GONE) {
            // The divider sits on the bar's bottom edge, drawn over the content row.
            ViewUtils.layoutAt(lineView, 0, getMeasuredHeight() - lineView.getMeasuredHeight());
        }
    }

    public int getTitleBarHeight() {
        return getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks, and clicks made while ClickGuard reports the context as blocked, are
        // dropped before any callback runs.
        if (ClickGuard.isRepeatedClick()) {
            return;
        }
        if(ClickGuard.isClickBlocked(getContext())){
            return;
        }

        if (v.equals(backButton)) {
            if (backAction != null) {
                backAction.onAction();
            } else {
                // Without a custom back action, back is handed to AppUiManager and the keyboard is
                // hidden.
                AppUiManager.getInstance().handleBack();
                AppUiManager.getInstance().hideKeyboard();
            }
        } else if (v.equals(actionButton) || v == actionTextView) {
            if (action != null) {
                action.onAction();
            }
        } else if (v.equals(secondActionButton)) {
            if (secondAction != null) {
                secondAction.onAction();
            }
        } else if (v.equals(thirdActionButton)) {
            if (thirdAction != null) {
                thirdAction.onAction();
            }
        }
    }

    @Override
    public void updateStatusBarHeight() {
        statusBarHeight = ViewUtils.getStatusBarHeight();
        requestLayout();
    }

    public void setLineHiden(boolean hide) {
        if (hide) {
            lineView.setVisibility(GONE);
        } else {
            lineView.setVisibility(VISIBLE);
        }
    }

    /**
     * Requests a new layout because onLayout reads titleGravity to place the title.
     */
    public void setTitleGravity(int titleGravity) {
        this.titleGravity = titleGravity;
        requestLayout();
        postInvalidate();
    }
}
