/*
 * Lays out its children by hand. onMeasure gives the back button a square of the bar height, caps
 * the text action at a third of the width, measures added views at their fixed sizes and sizes the
 * title from what is left. onLayout then places every child below a status-bar inset that
 * statusBarHeight computes afresh on each pass. Added views sit in rightViews with their sizes at
 * the same index in rightSizes, so both lists must grow together, as addRightView does.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

/**
 * A coloured title bar for full-screen pages: it reaches under the status bar, with the back arrow
 * on the left, the title centred and a text action (plus any added views) on the right. The back
 * arrow goes back one step.
 */
public class CenteredTitleBar extends ViewGroup {

    private static final int BAR_HEIGHT_DP = 48;

    private final IconButton backButton;
    private final TextView titleView;
    private final TextView rightTextView;
    private final ArrayList<View> rightViews = new ArrayList<>();
    private final ArrayList<int[]> rightSizes = new ArrayList<>();
    /**
     * Height in pixels of the row below the status bar, fixed at construction from the display
     * density.
     */
    private final int barHeight;

    public CenteredTitleBar(Context context) {
        super(context);
        barHeight = dp(BAR_HEIGHT_DP);

        backButton = new IconButton(context);
        backButton.setImageResource(R.drawable.abc_ic_ab_back_material);
        backButton.setIconSize(24);
        backButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                AppUiManager.getInstance().handleBack();
                AppUiManager.getInstance().hideKeyboard();
            }
        });
        addView(backButton);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        rightTextView = new TextView(context);
        rightTextView.setTextSize(15);
        rightTextView.setSingleLine();
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(dp(12), 0, dp(16), 0);
        addView(rightTextView);

        // Starts with the dark arrow and title to suit the white background set next.
        setArrowColor(false);
        setBackgroundColor(Color.WHITE);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private int statusBarHeight() {
        // With no status bar the row starts at the very top; the system dimen lookup returns 0
        // when the resource is absent, which also gives no inset.
        if (!StatusBarUtils.hasStatusBar()) {
            return 0;
        }
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** White arrow and title (for a dark bar), or dark ones. */
    public void setArrowColor(boolean white) {
        int color = white ? Color.WHITE : 0xff424242;
        backButton.setFilterColor(color);
        titleView.setTextColor(color);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    public TextView getRightTvView() {
        return rightTextView;
    }

    public View getBackButton() {
        return backButton;
    }

    /** Adds a view left of the text action, at the given size. */
    public void addRightView(View view, int width, int height) {
        // width and height are pixels used as exact measure specs; the first view added sits next
        // to the text action and each later one further left.
        rightViews.add(view);
        rightSizes.add(new int[]{width, height});
        addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int exactBar = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
        backButton.measure(MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY), exactBar);
        rightTextView.measure(MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.AT_MOST), exactBar);
        int rightWidth = rightTextView.getMeasuredWidth();
        for (int i = 0; i < rightViews.size(); i++) {
            int[] size = rightSizes.get(i);
            rightViews.get(i).measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
            // Gone views are still measured but add no width to the right side, matching onLayout,
            // which skips them.
            if (rightViews.get(i).getVisibility() != GONE) {
                rightWidth += size[0];
            }
        }
        // The title stays centred, so it gets the width the wider side leaves on both sides.
        int side = Math.max(backButton.getMeasuredWidth(), rightWidth);
        // Example: width 1080, back button 144, right side 296; side is 296, so the title gets
        // 1080 - 592 = 488 and is centred at left 296. Once side reaches half the width the title
        // gets 0.
        titleView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * side), MeasureSpec.EXACTLY), exactBar);
        setMeasuredDimension(width, statusBarHeight() + barHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = statusBarHeight();
        int width = r - l;
        backButton.layout(0, top, backButton.getMeasuredWidth(), top + barHeight);
        int titleLeft = (width - titleView.getMeasuredWidth()) / 2;
        titleView.layout(titleLeft, top, titleLeft + titleView.getMeasuredWidth(), top + barHeight);
        // x walks leftward from the text action's left edge, each visible added view taking the
        // slot just left of the previous one, centred vertically in the row.
        int x = width - rightTextView.getMeasuredWidth();
        rightTextView.layout(x, top, width, top + barHeight);
        for (View view : rightViews) {
            if (view.getVisibility() == GONE) {
                continue;
            }
            int vTop = top + (barHeight - view.getMeasuredHeight()) / 2;
            view.layout(x - view.getMeasuredWidth(), vTop, x, vTop + view.getMeasuredHeight());
            x -= view.getMeasuredWidth();
        }
    }
}
