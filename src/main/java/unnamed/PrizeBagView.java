/*
 * Builds the bag page as a vertical stack: a title bar with a 说明 button on its right, then a
 * content frame. The frame holds the empty-bag message and, on top of it, the rule panel docked at
 * the bottom and hidden at first. Opening and closing only flip the panel's visibility, which
 * isPanelOpen reads back for the caller's back handling.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The prize bag: the prizes the user redeemed in the prize center. 说明 opens a panel that tells
 * how the bag fills; back closes that panel first.
 */
public class PrizeBagView extends LinearLayout {

    private final TextView emptyView;
    private final FrameLayout content;
    private final TextView rulePanel;

    public PrizeBagView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff1f3f5);
        // A clickable root consumes touches, so taps on empty areas do not reach views behind the
        // page.
        setClickable(true);

        TitleBarView titleBar = new TitleBarView(context);
        titleBar.setTitle("我的背包");
        TextView ruleButton = new TextView(context);
        ruleButton.setText("说明");
        ruleButton.setTextSize(14);
        ruleButton.setTextColor(0xff4a90e2);
        ruleButton.setGravity(Gravity.CENTER);
        ruleButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                openPanel();
            }
        });
        titleBar.addRightView(ruleButton, ViewUtils.dpToPx(56), ViewUtils.dpToPx(48));
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        content = new FrameLayout(context);
        emptyView = new TextView(context);
        emptyView.setText("背包里还没有奖品");
        emptyView.setTextSize(14);
        emptyView.setTextColor(0xff999999);
        emptyView.setGravity(Gravity.CENTER);
        content.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        rulePanel = new TextView(context);
        rulePanel.setText("在奖品中心用豆子兑换的奖品会放在这里。\n完成任务可以获得豆子。");
        rulePanel.setTextSize(15);
        rulePanel.setTextColor(0xff333333);
        rulePanel.setBackgroundColor(Color.WHITE);
        int padding = ViewUtils.dpToPx(24);
        rulePanel.setPadding(padding, padding, padding, padding);
        // GONE rather than INVISIBLE, so the panel takes no space and isPanelOpen reports false
        // until 说明 is tapped.
        rulePanel.setVisibility(GONE);
        rulePanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });
        // Added after the empty view, so the frame draws the panel above it.
        content.addView(rulePanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Height 0 with weight 1 gives the content frame all the height the title bar leaves.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void openPanel() {
        rulePanel.setVisibility(VISIBLE);
    }

    public boolean isPanelOpen() {
        return rulePanel.getVisibility() == VISIBLE;
    }

    public void closePanel() {
        rulePanel.setVisibility(GONE);
    }
}
