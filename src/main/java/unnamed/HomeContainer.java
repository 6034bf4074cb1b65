/*
 * Home screen root that puts a page pager above a bottom tab bar, with a 60dp button centred on
 * the bottom edge and an optional badge above the bar. Tab selection goes to the tab bar, and the
 * current index is read back from it.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.card_feature.recommend.recommendlist.RecommendPageLayout;

public class HomeContainer extends FrameLayout {
    private BottomTabBar tabBar;
    private RecommendPageLayout homeView;
    private SwipePager pager;
    private DualIconView fab;
    private ImageView badgeIcon;
    private TextView badgeText;

    public RecommendPageLayout getHomeView() {
        return homeView;
    }

    public int getCurrentIndex() {
        return tabBar.getCurrentIndex();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With the tag "nolayout" the bar is skipped and keeps its last measured height (0 if
        // never measured), which the pager height below still uses. The height of 0 is passed
        // because the bar sets its own height.
        if (!"nolayout".equals(tabBar.getTag()))
            ViewUtils.measure(tabBar, widthSize, 0);

        ViewUtils.measureSquare(fab, ViewUtils.dp(60));
        // The pager is 1dp taller than the space above the bar, so it overlaps the bar's top by
        // 1dp.
        ViewUtils.measure(pager, widthSize, heightSize - tabBar.getMeasuredHeight() + ViewUtils.dp(1));

        ViewUtils.measure(badgeIcon, ViewUtils.dp(80), ViewUtils.dp(30));
        badgeText.measure(0, 0);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layout(tabBar, 0, getMeasuredHeight() - tabBar.getMeasuredHeight());
        int x = (getMeasuredWidth() - fab.getMeasuredWidth()) / 2;
        ViewUtils.layout(fab, x, getMeasuredHeight() - fab.getMeasuredHeight());
        ViewUtils.layout(pager, 0, 0);

        // Only a visible badge is positioned: 8dp above the bar, with its text 6dp below the
        // badge's top.
        if (badgeIcon.getVisibility() == VISIBLE) {
            ViewUtils.layoutCenterHorizontal(badgeIcon, this, tabBar.getTop() - badgeIcon.getMeasuredHeight() - ViewUtils.dp(8));
            ViewUtils.layoutCenterHorizontal(badgeText, this, badgeIcon.getTop() + ViewUtils.dp(6));
        }
    }

    protected HomeContainer() {
        super(null);
    }

    public void setCurrentItem(int index) {
        tabBar.selectTab(index);
    }
}
