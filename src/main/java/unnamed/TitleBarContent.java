/*
 * White title bar with a back arrow that a left view can replace, a title of one or two lines, and
 * any number of views at the right end. Right views and their requested sizes are kept in two
 * parallel lists with matching indexes. measureRightViews measures them and returns the width they
 * take, which onMeasure subtracts from the title width. layoutSideViews places them from the right
 * edge leftward, in the order they were added.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.widget.MarqueeTextView;

public class TitleBarContent extends FrameLayout implements View.OnClickListener {
    private final int height;
    private final int iconSize;
    private final IconButton backIcon;
    private final MarqueeTextView titleView;
    private SpacingLayout marginHelper;
    private MarqueeTextView subTitleView;
    private View leftView;
    /**
     * Index i holds {width, height} for rightViews.get(i); both lists always change together.
     */
    private final ArrayList<View> rightViews = new ArrayList<>();
    private final ArrayList<int[]> rightSizes = new ArrayList<>();
    /**
     * Space kept at the right edge. It is added to the right views' width only when they take any
     * width.
     */
    private int btnPadding;

    public TitleBarContent(@NonNull Context context) {
        this(context, "");
    }

    public TitleBarContent(@NonNull Context context, String title) {
        this(context, title, null);
    }

    public TitleBarContent(@NonNull Context context, String title, String subTitle) {
        super(context);
        setBackgroundColor(Color.WHITE);
        height = ViewUtils.getActionBarHeight();
        iconSize = height;
        marginHelper = new SpacingLayout();

        backIcon = new IconButton(context);
        backIcon.setImageResource(R.drawable.ic_icon_back);
        backIcon.setIconSize(16);
        backIcon.setOnClickListener(this);
        addView(backIcon);
        marginHelper.setLeadingSpace(backIcon, ViewUtils.dpToPx(4));
        marginHelper.setTrailingSpace(backIcon, ViewUtils.dpToPx(4));

        titleView = new MarqueeTextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF424242);
        addView(titleView);

        subTitleView = new MarqueeTextView(context);
        subTitleView.setText(subTitle);
        subTitleView.setTextSize(12);
        subTitleView.setTextColor(getResources().getColor(R.color.darkGray));
        addView(subTitleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.requestLayout();
    }

    public void setBackIcon(int icon) {
        backIcon.setImageResource(icon);
    }

    public View getTitle() {
        return titleView;
    }

    public void setSubTitle(String title) {
        subTitleView.setText(title);
        subTitleView.requestLayout();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setArrowColor(boolean lightColor) {
        if (lightColor) {
            backIcon.setImageResource(R.drawable.ic_arrow_left_white);
        } else {
            backIcon.setImageResource(R.drawable.ic_title_bar_back);
        }
    }

    /** Puts the view in the back arrow's place, at the given size. */
    public void setLeftView(View view, int width, int height) {
        // The previous left view is removed first, so at most one is attached.
        if (leftView != null) {
            removeView(leftView);
        }
        leftView = view;
        // Passing null brings back the arrow.
        backIcon.setVisibility(view == null ? VISIBLE : GONE);
        if (view != null) {
            addView(view, new LayoutParams(width, height));
        }
    }

    /** Adds a view at the right end, left of those added before; a size of 0 lets it wrap its content. */
    public void addRightView(View view, int width, int height) {
        rightViews.add(view);
        rightSizes.add(new int[]{width, height});
        addView(view);
    }

    /** Makes the view the only one at the right end. */
    public void setRightButton(View view, int width, int height) {
        for (View old : rightViews) {
            removeView(old);
        }
        rightViews.clear();
        rightSizes.clear();
        addRightView(view, width, height);
    }

    /** The space between the right end and the right views. */
    public void setBtnPadding(int padding) {
        this.btnPadding = padding;
        requestLayout();
    }

    /**
     * A positive size is exact. A size of 0, or a negative LayoutParams constant such as
     * MATCH_PARENT, becomes AT_MOST max, so the view wraps its content up to max.
     */
    private static int spec(int size, int max) {
        return size > 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
    }

    private int measureRightViews(int width) {
        int total = 0;
        for (int i = 0; i < rightViews.size(); i++) {
            View view = rightViews.get(i);
            int[] size = rightSizes.get(i);
            // Each view is capped at a third of the bar width and at the bar height. GONE views
            // are measured but add no width.
            view.measure(spec(size[0], width / 3), spec(size[1], height));
            if (view.getVisibility() != GONE) {
                total += view.getMeasuredWidth();
            }
        }
        // For example, views 120px and 96px wide with btnPadding 30 return 246. With no width
        // taken it returns 0, and the padding is dropped.
        return total == 0 ? 0 : total + btnPadding;
    }

    private void layoutSideViews() {
        if (leftView != null) {
            // The left view sits at x 0, not at the back arrow's leading space.
            ViewUtils.alignVertically(leftView, this, 0);
        }
        // Walks from right to left. With width 1080, btnPadding 30 and views 120 and 96 wide, the
        // first-added view lands at x 930 and the second at 834.
        int x = getMeasuredWidth() - btnPadding;
        for (View view : rightViews) {
            if (view.getVisibility() == GONE) {
                continue;
            }
            x -= view.getMeasuredWidth();
            ViewUtils.alignVertically(view, this, x);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            AppUiManager.getInstance().handleBack();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The back icon is measured even while a left view hides it.
        ViewUtils.measureExactly(backIcon, iconSize, iconSize);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (leftView != null) {
            LayoutParams lp = (LayoutParams) leftView.getLayoutParams();
            // The left view's requested size is read back from the LayoutParams given in
            // setLeftView.
            leftView.measure(spec(lp.width, width / 3), spec(lp.height, height));
        }
        // measureRightViews runs inside this sum, so the right views are measured before the
        // title.
        int titleWidth = width - marginHelper.getTrailingSpace(backIcon) - ViewUtils.getDefaultPadding()
                - measureRightViews(width);
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), 0);
        if (!StringUtils.isEmpty(subTitleView.getText())) {
            subTitleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), 0);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.alignVertically(backIcon, this, marginHelper.getLeadingSpace(backIcon));
        // The title's x still comes from the back icon's trailing space, even when a left view
        // replaces the arrow.
        layoutSideViews();
        if (StringUtils.isEmpty(subTitleView.getText())) {
            ViewUtils.alignVertically(titleView, this, marginHelper.getTrailingSpace(backIcon));
        } else {
            // Title and subtitle form a block centered vertically with a 2dp gap, and the
            // subtitle's y mirrors the title's from the bottom.
            int y = (getMeasuredHeight() - titleView.getMeasuredHeight() - subTitleView.getMeasuredHeight() - ViewUtils.dpToPx(2)) / 2;
            int x = marginHelper.getTrailingSpace(backIcon);
            ViewUtils.layoutAt(titleView, x, y);
            y = getMeasuredHeight() - subTitleView.getMeasuredHeight() - y;
            ViewUtils.layoutAt(subTitleView, x, y);
        }
    }
}
