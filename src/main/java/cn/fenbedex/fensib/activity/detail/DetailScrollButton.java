/*
 * Draws a strip as tall as the status bar plus one button, with a back button that calls the app's
 * back handling. The strip changes its look according to how far an attached RecyclerView has
 * scrolled. The scroll listener keeps a running offset and compares it with this view's own
 * measured height each time the list moves.
 */
package cn.fenbedex.fensib.activity.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import unnamed.IconButton;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

/**
 * Back button bar that switches to a darker icon with a background
 * once the list has scrolled past its own height.
 */

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class DetailScrollButton extends FrameLayout {

    private IconButton iconButton;
    // Status bar height; the button is placed just below it, and the strip covers it.
    private int topInset;
    private final int buttonSize;

    // Running sum of vertical scroll deltas since setRecycleView. Nothing resets it, so it is only
    // correct if every scroll is reported through onScrolled.
    private int scrollOffset;

    public DetailScrollButton(@NonNull Context context) {
        super(context);

        // Not clickable, so touches outside the icon fall through to the list underneath.
        setClickable(false);
        topInset = ViewUtils.getStatusBarHeight();
        buttonSize = ViewUtils.dpToPx(48);

        iconButton = new IconButton(context);
        iconButton.setIconSize(24);
        iconButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                AppUiManager.getInstance().handleBack();
            }
        });
        addView(iconButton);

        // Starts with the white icon and no background.
        setScrolledState(true);
    }

    public void setRecycleView(RecyclerView recycleView) {
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // E.g. with a 72px status bar and a 144px button the view is 216px tall: the look
                // changes once the summed dy goes past 216, and changes back when scrolling up
                // brings it to 216 or less.
                scrollOffset += dy;
                if (scrollOffset <= getMeasuredHeight()) {
                    setScrolledState(true);
                } else {
                    setScrolledState(false);
                }
            }
        });
    }

    // true gives the white icon with no background; false gives the darker icon on the title
    // background.
    private void setScrolledState(boolean scrolled) {
        if (scrolled) {
            iconButton.setImageResource(R.drawable.icon_back_btn_white);
            setBackground(null);
        } else {
            iconButton.setImageResource(R.drawable.btn_back_darker);
            setBackgroundResource(R.drawable.detail_title_fast_jump_background);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(iconButton, buttonSize, buttonSize);

        // The height spec is ignored; the strip is always the inset plus one button high.
        setMeasuredDimension(parentWidth, topInset + buttonSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(iconButton, 0, topInset);
    }
}
