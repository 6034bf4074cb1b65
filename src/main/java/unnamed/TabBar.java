/*
 * Draws the five-tab bottom bar and animates the highlight between tabs as the pager scrolls. Each
 * TabItem stacks a normal and a selected icon and cross-fades them using one progress value, where
 * 0 means fully selected and 1 fully normal. setSelectIndex snaps every tab to one end, while
 * setScrollOffset blends the two tabs on either side of a drag. Taps on a TabItem come back to
 * TabBar.onClick, which maps the view to its index and reports it to the single registered
 * listener. The fifth tab can carry a new badge, and a stored count limits how often it is shown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;

public class TabBar extends FrameLayout implements View.OnClickListener {
    private TabItem firstTab;
    private TabItem secondTab;
    private TabItem thirdTab;
    private TabItem fourthTab;
    private TabItem fifthTab;

    private int tabHeight;
    /**
     * Holds the tabs in index order, which setSelectIndex and setScrollOffset rely on to match the
     * pager's pages.
     */
    private ArrayList<TabItem> tabs;
    private TabListeners.OnTabSelectListener tabSelectListener;
    private View divider;

    public TabBar(@NonNull Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        tabHeight = ViewUtils.dpToPx(52);

        tabs = new ArrayList<>();
        firstTab = new TabItem(context);
        firstTab.setItem(R.drawable.ic_menu_qun, R.drawable.ic_menu_qun_pressed, "");
        addView(firstTab);

        secondTab = new TabItem(context);
        secondTab.setItem(R.drawable.ic_menu_chat, R.drawable.ic_menu_chat_pressed, "");
        addView(secondTab);

        thirdTab = new TabItem(context);
        thirdTab.setItem(R.drawable.ic_menu_friends, R.drawable.ic_menu_friends_pressed, "");
        addView(thirdTab);

        fourthTab = new TabItem(context);
        fourthTab.setItem(R.drawable.ic_menu_pyq, R.drawable.ic_menu_pyq_pressed, "");
        addView(fourthTab);

        fifthTab = new TabItem(context);
        fifthTab.setItem(R.drawable.ic_menu_fensi, R.drawable.ic_menu_fensi_pressed, "");
        fifthTab.setNewBadgeVisible(true);
        addView(fifthTab);

        tabs.add(firstTab);
        tabs.add(secondTab);
        tabs.add(thirdTab);
        tabs.add(fourthTab);
        tabs.add(fifthTab);

        divider = new View(context);
        divider.setBackgroundColor(0xffe2e2e2);
        addView(divider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Uses integer division: at a width of 1081 each tab is 216 px wide, and the leftover 1 px
        // stays empty at the right.
        int tabItemWidth = width / 5;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The instanceof check skips the divider, which is sized separately to the full width
            // and 1 px.
            if (child instanceof TabItem) {
                ViewUtils.measureExactly(child, tabItemWidth, tabHeight);
            }
        }
        ViewUtils.measureExactly(divider, width, 1);
        setMeasuredDimension(width, tabHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The divider runs along the top edge. Tabs are placed left to right, each starting where
        // the previous one's measured width ends.
        ViewUtils.layoutAt(divider, 0, 0);
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TabItem) {
                ViewUtils.alignVertically(child, this, offset);
                offset += child.getMeasuredWidth();
            }
        }
    }

    /**
     * Gives the chosen tab progress 0 and every other tab 1, which clears any half-blended state
     * left over from a drag.
     */
    public void setSelectIndex(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            TabItem item = tabs.get(i);
            if (index == i) {
                item.setSelectedProgress(0);
            } else {
                item.setSelectedProgress(1);
            }
        }
    }

    /**
     * offset is the pager's left-hand page and percents is its scroll fraction. At 0.25, the
     * current tab gets 0.25 (mostly selected) and the next tab 0.75. On the last page there is no
     * next tab, so nothing changes.
     */
    public void setScrollOffset(int offset, float percents) {
        int nextPos = offset + 1;
        if (nextPos >= tabs.size()) {
            return;
        }

        TabItem item = tabs.get(offset);
        item.setSelectedProgress(percents);

        TabItem nextItem = tabs.get(nextPos);
        nextItem.setSelectedProgress(1 - percents);
    }

    public void setOnTabSelectListener(TabListeners.OnTabSelectListener listener) {
        tabSelectListener = listener;
    }

    /**
     * Only TabItems register this listener, so the final else stands for fifthTab. Taps that
     * arrive before a listener is set are dropped.
     */
    @Override
    public void onClick(View v) {
        if (tabSelectListener == null) {
            return;
        }

        if (firstTab == v) {
            tabSelectListener.onTabSelected(0);
        } else if (secondTab == v) {
            tabSelectListener.onTabSelected(1);
        } else if (thirdTab == v) {
            tabSelectListener.onTabSelected(2);
        } else if (fourthTab == v) {
            tabSelectListener.onTabSelected(3);
        } else {
            tabSelectListener.onTabSelected(4);
        }
    }

    private class TabItem extends FrameLayout {
        private ImageView normalIcon;
        private ImageView selectedIcon;
        private TextView label;
        private UnreadBadgeView unreadDot;
        private NewBadgeView newBadge;

        /**
         * Field initializers run after super(context), so getContext() is already valid here. The
         * count is read under the key tab_new_count, with 0 as the default.
         */
        private CountStore newCountStore = new CountStore(getContext(), "tab_new_count", 0);
        private int iconSize;
        private int dotSize;
        private int badgeWidth;
        private int badgeHeight;

        public TabItem(@NonNull Context context) {
            super(context);
            iconSize = ViewUtils.dpToPx(20);
            dotSize = ViewUtils.dpToPx(12);
            badgeWidth = ViewUtils.dpToPx(30);
            badgeHeight = ViewUtils.dpToPx(16);

            normalIcon = new ImageView(context);
            addView(normalIcon);

            selectedIcon = new ImageView(context);
            addView(selectedIcon);

            label = new TextView(context);
            label.setTextSize(9);
            label.setTextColor(0xff333333);
            addView(label);

            // Routes every tab tap to the enclosing TabBar instead of giving each item its own
            // listener.
            setOnClickListener(TabBar.this);
        }

        public void setItem(int normalIcon, int selectedIcon, String text) {
            this.selectedIcon.setImageResource(selectedIcon);
            this.normalIcon.setImageResource(normalIcon);
            label.setText(text);
            label.requestLayout();
        }

        /**
         * Progress 0 shows the selected icon at full alpha and hides the normal one, and 1 does
         * the reverse. Values in between cross-fade the two icons, and the label color is blended
         * by the same value.
         */
        public void setSelectedProgress(float progress) {
            label.setTextColor(blendTextColor(progress));
            selectedIcon.setAlpha(1 - progress);
            normalIcon.setAlpha(progress);
        }

        /**
         * Interpolates each RGB channel linearly from the primary text color at 0 to the fixed
         * label color at 1, and the result is always fully opaque. Example: a channel going from 0
         * to 51 at progress 0.5 gives 0 + round(25.5) = 26. The resource color is looked up again
         * on each call.
         */
        public int blendTextColor(float progress) {
            int from = getResources().getColor(R.color.wa_text_primary);
            int to = 0xff333333;
            return Color.argb(
                    0xff,
                    Color.red(from) + Math.round((Color.red(to) - Color.red(from)) * progress),
                    Color.green(from) + Math.round((Color.green(to) - Color.green(from)) * progress),
                    Color.blue(from) + Math.round((Color.blue(to) - Color.blue(from)) * progress)
            );
        }

        /**
         * Each call with true while the stored count is below 3 adds a new badge and increments
         * the count, so only the first three such calls show a badge. Calling with false hides an
         * existing badge but does not remove it.
         */
        public void setNewBadgeVisible(boolean isVisible) {
            int count = newCountStore.getValue();
            if (isVisible && count < 3) {
                newBadge = new NewBadgeView(getContext());
                addView(newBadge);
                newCountStore.setValue(count + 1);
            } else if (!isVisible && newBadge != null) {
                newBadge.setVisibility(GONE);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewUtils.measureExactly(normalIcon, iconSize, iconSize);
            ViewUtils.measureExactly(selectedIcon, iconSize, iconSize);
            // UNSPECIFIED specs let the label take its natural size.
            label.measure(0, 0);
            if (unreadDot != null) {
                unreadDot.measure(MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY));
            }
            if (newBadge != null) {
                newBadge.measure(MeasureSpec.makeMeasureSpec(badgeWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(badgeHeight, MeasureSpec.EXACTLY));
            }
            // Reports a fixed 49dp height regardless of the height spec that TabBar passes.
            setMeasuredDimension(width, ViewUtils.dpToPx(49));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.alignHorizontally(normalIcon, this, ViewUtils.dpToPx(8));
            ViewUtils.alignHorizontally(selectedIcon, this, ViewUtils.dpToPx(8));
            // The label starts 3dp below the icon's bottom edge, so the icons must be laid out
            // before it.
            ViewUtils.alignHorizontally(label, this, normalIcon.getBottom() + ViewUtils.dpToPx(3));
            if (unreadDot != null) {
                int offsetX = normalIcon.getLeft() + ViewUtils.dpToPx(14);
                int offsetY = normalIcon.getTop() - ViewUtils.dpToPx(4);
                ViewUtils.layoutAt(unreadDot, offsetX, offsetY);
            }

            if (newBadge != null) {
                // The badge is pinned to the top-right corner, 1dp from the right edge and 5dp
                // from the top.
                int offsetX = getMeasuredWidth() - ViewUtils.dpToPx(1) - newBadge.getMeasuredWidth();
                int offsetY = ViewUtils.dpToPx(5);
                ViewUtils.layoutAt(newBadge, offsetX, offsetY);
            }
        }
    }
}
