package cn.fenbedex.fensib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;
import unnamed.ViewUtils;

/**
 * tab bar容器
 */
public class TabBar extends ViewGroup {

    /**
     * One TabItem per title, in order; the list position is the tab index.
     */
    private ArrayList<TabItem> tabs;
    private TabListener listener;
    private int tabHeight;
    private TabItem firstTab;
    private int padding;
    private View indicator;
    private int itemWidth;
    private int gap;
    private Drawable indicatorDrawable;

    /**
     * selectedIndex is the committed tab and targetIndex is where the latest animation goes.
     * indicatorPos is a fractional tab index; for example, 1.5 lies halfway between tabs 1 and 2.
     */
    private int selectedIndex = 0;
    /**
     * True while an animated switch runs; tab clicks are ignored meanwhile.
     */
    private boolean animating;
    private int targetIndex = 0;
    private float indicatorPos =0f;

    private int normalColor = Color.WHITE;
    private int selectedColor = ViewUtils.getColorCompat(R.color.appPrimaryColor);


    public TabBar(Context context, List<String> titles, TabListener listener) {
        this(context, titles, listener, true);
    }

    public ArrayList<TabItem> getTitleList() {
        return tabs;
    }

    public boolean isEmpty() {
        return tabs == null || tabs.size() == 0;
    }

    public void setTextSize(int size){
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof TabItem)) {
                continue;
            }
            ((TabItem) child).setTitleTextSize(size);
        }
    }

    public void updateColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        // setTextColor re-marks the selected tab, which also reapplies the new colors through
        // dispatchSetSelected.
        setTextColor(this.selectedIndex);

        // indicatorDrawable exists only when there were titles, which is exactly when tabs is
        // non-empty.
        if (!isEmpty()) {
            indicatorDrawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).updateColors(normalColor, selectedColor);
            }
        }
    }

    public void selectTab(int index, boolean animated) {
        setTextColor(index);
        animateIndicator(index, animated);

        // Colors are reapplied 300 ms later, after the 250 ms indicator animation has finished.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void perform() {
                updateColors(normalColor, selectedColor);
            }
        },300);

    }

    /**
     * Selects without animation and notifies the listener. With no tabs, it reports index 0 with a
     * fixed title.
     */
    public void setCurrentIndex(int index) {
        if (!isEmpty()) {
            selectTab(index, false);
            listener.onTabSelected(index, tabs.get(index).getTitle());
        } else {
            selectTab(0, false);
            listener.onTabSelected(0, "帖子");
        }
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void setMoreIndex(int moreIndex) {
        if (isEmpty()) return;
        if (moreIndex >= 0 && moreIndex < tabs.size()) {
            tabs.get(moreIndex).showDot();
        }
    }

    public void hideBadge(int index) {
        if (isEmpty()) return;
        tabs.get(index).hideBadge();
    }


    public TabBar(Context context, List<String> titles, TabListener listener, boolean firstTabHighLight) {
        super(context);
        this.listener = listener;
        this.tabs = new ArrayList<>();
        this.tabHeight = ViewUtils.dpToPxRounded(40);
        this.gap = ViewUtils.dpToPx(3);
        this.padding = ViewUtils.dpToPx(16);
        // A null title list leaves the bar empty, with no indicator.
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                final String title = titles.get(i);
                final TabItem item = new TabItem(context, title);
                item.setIndex(i);
                // When firstTabHighLight is set, tab 0 starts in the primary color and is
                // remembered for setFirstText.
                if (firstTabHighLight && i == 0) {
                    item.setTitleColor(ViewUtils.getColorCompat(R.color.appPrimaryColor));
                    this.firstTab = item;
                }
                tabs.add(item);
                addView(item);
            }
            if (titles.size() > 0) {
                indicator = new View(context);
                // mutate gives this bar its own drawable state, so the color filter set in
                // updateColors doesn't tint other users of the same resource.
                indicatorDrawable = getResources().getDrawable(R.drawable.shape_tab_indicator).mutate();
                indicator.setBackground(indicatorDrawable);
                addView(indicator);
            }
        }
        setBackgroundColor(0xfff8f8f8);
    }

    /**
     * 设置tab的平移动画
     */
    private void animateIndicator(final int target, boolean animated) {
        targetIndex = target;
        animating = true;
        final float start = indicatorPos;
        // Without animation, the indicator jumps and selectedIndex is committed at once.
        if (!animated) {
            indicatorPos = target;
            animating = false;
            selectedIndex = target;
            requestLayout();
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                // Interpolates in tab units; for example, start 0 and target 2 give 1.0 at the
                // halfway point. Each frame requests a new layout.
                indicatorPos = start + (target - start) * percent;
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // selectedIndex changes only here, so during the 250 ms run it still names the old
                // tab.
                selectedIndex = target;
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(250);
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int innerWidth = width - getPaddingLeft() - getPaddingRight();

        int height = 0;
        if (!tabs.isEmpty()) {
            // Tabs share the inner width equally but never go below 64 dp; for example, 1080 px
            // over 5 tabs gives 216 px each. With many tabs, the row can exceed the bar width.
            itemWidth = innerWidth / tabs.size();

            // 限制最小宽度
            itemWidth = Math.max(itemWidth, ViewUtils.dpToPx(64));
            for (int i = 0; i < tabs.size(); i++) {
                ViewUtils.measureExactly(tabs.get(i), itemWidth, tabHeight);
            }
            ViewUtils.measureExactly(indicator, padding, gap);

            // With no tabs, the bar measures zero height.
            height += tabHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isEmpty()) {
            int itemWidth = this.itemWidth;
            float left = indicatorPos;
            int offset = (this.itemWidth - padding) / 2;
            for (int i = 0; i < tabs.size(); i++) {
                // Tabs sit side by side, each itemWidth wide, starting from the left padding.
                int left2 = itemWidth * i + getPaddingLeft();

                ViewUtils.layoutAt(tabs.get(i), left2, 0);
            }
        }
    }

    public void setFirstText(final String text) {
        if (firstTab == null) return;
        // Posted so the title changes on the UI thread after pending work. This is a no-op when
        // the first tab wasn't highlighted.
        post(new ActionCallback() {
            @Override
            public void perform() {
                firstTab.setTitle(text);
            }
        });
    }

    public void setTextColor(int index){
        for (int i = 0; i < tabs.size(); i++) {
            TabItem item = tabs.get(i);
            if (i == index){
                item.setSelected(true);
            }else {
                item.setSelected(false);
            }
        }

    }

    public void setBadge(int index,int num ){
        if (isEmpty()) return;
        // An index of -1 or one past the last tab is ignored.
        if (index == -1 || index > tabs.size() - 1) return;
        tabs.get(index).setBadge(num);
    }

    public void clearBadge(int index){
        if (isEmpty()) return;
        if (index == -1 || index > tabs.size() - 1) return;
        tabs.get(index).clearBadge();
    }



    /**
     * One tab: a centred title, an optional dot and an unread badge. index must match its position
     * in tabs.
     */
    class TabItem extends FrameLayout {
        private final String title;
        private TextView titleView;
        private View dot;
        private int padding = ViewUtils.dpToPx(8);
        private UnreadBadgeView badgeView;
        private Drawable dotDrawable;
        private boolean selected;
        private int badgeCount;
        private int index;

        public void hideBadge() {
            badgeView.setVisibility(GONE);
        }


        public TabItem(@NonNull Context context, final String title) {
            super(context);
            this.title = title;
            titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(14);
            titleView.setTextColor(0xff424242);
            titleView.setGravity(Gravity.CENTER);
            addView(titleView);

            dot = new View(context);
            dot.setVisibility(GONE);
            dot.setBackgroundResource(R.drawable.shape_tab_dot);
            addView(dot);


            badgeView = new UnreadBadgeView(context, false);
            addView(badgeView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the dot showing, tapping the already selected tab reports a reselect.
                    // Otherwise, taps are ignored during an animation or on the current tab.
                    if (dot.getVisibility() == VISIBLE && selected) {
                        if (listener != null) {
                            listener.onTabReselected(index);
                        }
                    } else {
                        if (animating || index == selectedIndex) {
                            return;
                        }
                        selectTab(index, true);
                        listener.onTabSelected(index, title);
                    }
                }
            });
        }


        public void setTitleTextSize(int size){
            titleView.setTextSize(size);
        }

        @Override
        public void dispatchSetSelected(boolean selected) {
            this.selected = selected;
            updateColors(normalColor, selectedColor);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full size TabBar gives it. Children measured with 0 are unspecified, so
            // they take their natural size.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

            titleView.measure(0, 0);
            badgeView.measure(0, 0);
            ViewUtils.measureExactly(dot, padding, padding);
        }

        public String getTitle() {
            return title;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(titleView,
                    (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2,
                    (getMeasuredHeight() - titleView.getMeasuredHeight()) / 2);


            // The dot sits 2 dp right of the title, and the badge sits at the title's right edge,
            // 8 dp from the top.
            ViewUtils.alignVertically(dot, titleView, titleView.getRight() + ViewUtils.dpToPx(2));

            ViewUtils.layoutAt(badgeView, titleView.getRight(), ViewUtils.dpToPx(8));
        }

        public void setTitleColor(int color) {
            titleView.setTextColor(color);
        }

        public void setTitle(String text) {
            titleView.setText(text);
            titleView.requestLayout();
        }

        public void setBadge(int num) {
            // Repeated values are skipped. badgeCount starts at 0, so setBadge(0) on a fresh tab
            // does nothing.
            if (badgeCount == num) return;
            badgeCount = num;
            badgeView.setNum(num);
            badgeView.requestLayout();
        }

        public void clearBadge(){
            badgeView.decrement();
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void updateColors(int normalColor, int selectedColor) {
            if (this.selected) {
                titleView.setTextColor(selectedColor);
                if (dotDrawable != null) {
                    dotDrawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                // Unselected tabs use a color that contrasts with normalColor, which is also the
                // tab background set below.
                titleView.setTextColor(ColorUtils.contrastTextColor(normalColor));
                if (dotDrawable != null) {
                    dotDrawable.setColorFilter(ColorUtils.contrastTextColor(normalColor), PorterDuff.Mode.SRC_ATOP);
                }
            }
            setBackgroundColor(normalColor);
        }

        public void showDot() {
            dot.setVisibility(VISIBLE);
            // dotDrawable stays null until showDot, so color filtering is skipped before then.
            // mutate keeps the tint on this dot only.
            dotDrawable = getResources().getDrawable(R.drawable.shape_tab_more_dot).mutate();
            dot.setBackground(dotDrawable);
        }
    }

    public interface TabListener {
        void onTabSelected(int index, String title);

        void onTabReselected(int index);
    }
}
