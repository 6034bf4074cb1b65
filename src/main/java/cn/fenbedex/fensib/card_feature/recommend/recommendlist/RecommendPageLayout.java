/*
 * Stacks a tab bar over a paging view, filling the layout's full measured size. The tab bar gets a
 * fixed 48 dp height. The pager takes the remaining height plus 1 dp and starts 1 dp above the tab
 * bar's bottom, so the two overlap by that 1 dp while the pager still ends at the bottom edge.
 */
package cn.fenbedex.fensib.card_feature.recommend.recommendlist;

import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.framework.yang.viewpager.ItemViewPager;

import unnamed.ViewUtils;

public class RecommendPageLayout extends FrameLayout {

    private ItemViewPager viewPager;
    private RecommendTabLayout tabLayout;
    private WaRecommendView recommendView;

    public WaRecommendView getRecommendView() {
        return recommendView;
    }

    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    protected RecommendPageLayout() {
        super(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);


        ViewUtils.measureExactly(tabLayout, width, ViewUtils.dpToPxRounded(48));

        // With a 96 px tab bar and dpToPx(1) of 2, an 800 px layout gives the pager 706 px; placed
        // at 94, it ends at 800.
        ViewUtils.measureExactly(viewPager, width, height - tabLayout.getMeasuredHeight() + ViewUtils.dpToPx(1));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        ViewUtils.layoutAt(tabLayout, 0, 0);
        ViewUtils.layoutAt(viewPager, 0, tabLayout.getMeasuredHeight() - ViewUtils.dpToPx(1));
    }
}
