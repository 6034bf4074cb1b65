/*
 * Bottom navigation bar that lines its TabItem views up along its bottom 48dp, with a background,
 * an optional title bar, and a center item and indicator sized from centerTab. selectTab stores
 * the index and, only when a listener is set, notifies it and then calls reportTabSelected, which
 * updates each tab's selected look and logs an analytics event. The bar's height is always
 * tabBarHeight, whatever the parent offers, and tab widths come from each TabItemInfo width
 * weight.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BottomTabBar extends ViewGroup {
    private int tabBarHeight;
	private int contentHeight;
	private View background;
    private AnimatedTabItem indicator;
    private ArrayList<TabItem> tabs;
    private TabItem centerTab;
    private TabCenterItem centerItem;
    private TabTitleBar titleBar;
    /**
     * Set by selectTab whether or not a listener exists, and read back through getCurrentIndex and
     * HomeContainer.getCurrentIndex.
     */
    private int currentIndex;
    private OnTabSelectListener selectListener;

    public void setSelectListener(OnTabSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void selectTab(int index) {
        currentIndex = index;

        if (selectListener != null) {
            selectListener.onTabSelected(index);

            // Runs after the listener, so the listener still sees the old selected state; with no
            // listener neither step happens.
            reportTabSelected(index);
        }
    }

    private void reportTabSelected(int index) {
        // 发布按钮只做统计，不改变选中状态
        if (index == 2) {
            Analytics.getInstance().onEvent(getContext(), "home_addtimeline");
            return;
        }

        // Each tab whose index matches is selected and every other one is reset; setSelect(false)
        // also restores its original title.
        for (TabItem item : tabs) {
            if (item.getIndex() == index) {
                item.setSelect(true);
            } else {
                item.setSelect(false);
            }
        }

        switch (index) {
            case 0:
                Analytics.getInstance().onEvent(getContext(), "main_home_page_click");
                break;
            case 1:
                Analytics.getInstance().onEvent(getContext(), "fanquan_goto");
                break;
            case 2:
                Analytics.getInstance().onEvent(getContext(), "home_addtimeline");
                break;
            case 3:
                Analytics.getInstance().onEvent(getContext(), "map_goto");
                break;
            case 4:
                Analytics.getInstance().onEvent(getContext(), "user_goto");
                break;
        }
    }

    interface OnTabSelectListener {
        void onTabSelected(int index);
    }

    public View getHomeBtn() {
        // Needs a non-empty tabs list and returns the first tab by list position, not by info
        // index.
        return tabs.get(0);
    }

    protected BottomTabBar() {
        super(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = tabBarHeight;

        // tabs must be non-empty because its size divides the width. A tab of weight w gets
        // round(minWidth * w), and weight-0 tabs share what is left. Example: width 1080 and
        // weights 1.2, 1, 0, 1, 1 give minWidth 216, amount 4.2, weighted widths 259, 216, 216,
        // 216 and extraSize round(1080 - 907.2) = 173 for the one plain tab.
        int minWidth = widthSize / tabs.size();
        float amount = 0;
        int plainCount = 0;
        for (TabItem item : tabs) {
            amount = amount + item.getWidthWeight();
            if (item.getWidthWeight() == 0) {
                plainCount++;
            }
        }
        int extraSize = Math.round(widthSize  - minWidth * amount);
        // Math.max avoids a division by zero when every tab has a weight; extraMinWidth is then
        // never used.
        int extraMinWidth = extraSize / Math.max(1, plainCount);

        // Every tab is 48dp tall, and onLayout pins them to the bottom 48dp strip of the bar.
        int h = ViewUtils.dp(48);
        for (TabItem item : tabs) {
            if (item.getWidthWeight() != 0) {
                ViewUtils.measure(item, Math.round(minWidth * item.getWidthWeight()), h);
            } else {
                ViewUtils.measure(item, extraMinWidth, h);
            }
        }

        // The indicator and center item copy the size centerTab holds after the loop above.
        ViewUtils.measure(indicator, centerTab.getMeasuredWidth(), centerTab.getMeasuredHeight());
        ViewUtils.measure(centerItem, centerTab.getMeasuredWidth(), centerTab.getMeasuredHeight());
		ViewUtils.measure(background, widthSize, contentHeight);
        if (titleBar != null) {
            ViewUtils.measure(titleBar, widthSize, ViewUtils.dp(48));
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layout(background, 0, 0);
        if (titleBar != null) {
            ViewUtils.layout(titleBar, 0, ViewUtils.dp(1));
        }

        // Each tab starts where the previous tab's measured width ends.
        int y = getMeasuredHeight() - ViewUtils.dp(48);
        int x = 0;
        for (int i = 0; i < tabs.size(); ++i) {
            View item = tabs.get(i);
            ViewUtils.layout(item, x, y);
            x = x + item.getMeasuredWidth();
        }

        // The indicator's top equals the bar's height, so it starts at the bottom edge; the center
        // item sits exactly over centerTab.
        ViewUtils.layout(indicator, centerTab.getLeft(), getMeasuredHeight());
        ViewUtils.layout(centerItem, centerTab.getLeft(), centerTab.getTop());
    }

    /**
     * Title row with text inset 16dp from the left and a 68x28dp action placed 16dp from the right
     * edge and centred vertically.
     */
    class TabTitleBar extends ViewGroup {
        private TextView titleText;

        protected TabTitleBar() {
            super(null);
        }

        private TabTitleAction action;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.measure(action, ViewUtils.dp(68), ViewUtils.dp(28));
            // The title gets the width minus 100dp, which is the 68dp action plus two 16dp insets.
            ViewUtils.measure(titleText, widthSize - ViewUtils.dp(100), heightSize);

            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layout(titleText, ViewUtils.dp(16), 0);
            int x = getMeasuredWidth() - ViewUtils.dp(16) - action.getMeasuredWidth();
            int y = (getMeasuredHeight() - action.getMeasuredHeight()) / 2;
            ViewUtils.layout(action, x, y);
        }

        class TabTitleAction extends FrameLayout {
            private TextView titleLabel;
            private ImageView actionIcon;

            protected TabTitleAction() {
                super(null);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A spec of 0 is UNSPECIFIED, so each child takes its natural size.
                titleLabel.measure(0, 0);
                actionIcon.measure(0, 0);

                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Label and icon are centred as one group with a 1dp gap, and the label is moved
                // 4dp right. Example with 1dp = 1px: width 200, label 100 and icon 40 give x =
                // (200 - 100 - 40 - 1) / 2 = 29, so the label starts at 33 and the icon at label
                // right + 1.
                int x = (getMeasuredWidth() - titleLabel.getMeasuredWidth()
                        - actionIcon.getMeasuredWidth() - ViewUtils.dp(1)) / 2;
                int y = (getMeasuredHeight() - titleLabel.getMeasuredHeight()) / 2;
                ViewUtils.layout(titleLabel, x + ViewUtils.dp(4), y);

                y = (getMeasuredHeight() - actionIcon.getMeasuredHeight()) / 2;
                ViewUtils.layout(actionIcon, titleLabel.getRight() + ViewUtils.dp(1), y);
            }
        }
    }

    /**
     * Overlay on centerTab: an icon centred 3dp below the top, with its label centred directly
     * beneath it.
     */
    class TabCenterItem extends ViewGroup {
        private ImageView icon;
        private TextView label;

        protected TabCenterItem() {
            super(null);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            icon.measure(0, 0);
            label.measure(0, 0);

            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = (getMeasuredWidth() - icon.getMeasuredWidth()) / 2;
            int y = ViewUtils.dp(3);
            ViewUtils.layout(icon, x, y);

            x = (getMeasuredWidth() - label.getMeasuredWidth()) / 2;
            y = icon.getBottom();
            ViewUtils.layout(label, x, y);
        }
    }
}
