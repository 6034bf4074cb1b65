/*
 * Stacks an optional header, a horizontally scrolling tab bar and a content view, leaving an 8dp
 * gap above the content. Tab names are loaded through FansGroupManager.loadCategories, and the
 * first name becomes selectedTab. Selecting a tab stores its name and starts a refresh of the
 * recycler view.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.fensib.widget.TabBar;

import java.util.ArrayList;

import unnamed.StateLayout;
import unnamed.ViewUtils;

public class FansGroupTabsLayout extends ViewGroup {

    private boolean hasHeader;
    private StateLayout contentView;
    private TabBar tabBar;
    private HorizontalScrollView tabScrollView;
    private int contentTop;
    private String selectedTab;
    private WaPullRecycleView recyclerView;
    private cn.fenbedex.fensib.widget.TitleBar header;

    /**
     * A null result leaves everything as it is; an empty list still builds a TabBar but does not
     * add it to the scroll view.
     */
    private void getTaps() {

        FansGroupManager.getInstance().loadCategories(new ValueResultCallback() {

            @Override
            public void onResult(Object o) {

                if (o == null) {
                    return;
                }

                ArrayList<String> taps = (ArrayList<String>) o;

                tabBar = new TabBar(getContext(), taps, new TabBar.TabListener() {

                    @Override
                    public void onTabSelected(int index, String tab) {

                        selectedTab = tab;
                        ensureTaps();
                        recyclerView.setRefreshing(true);
                    }

                    @Override
                    public void onTabReselected(int index) {

                    }

                });

                if (taps.size() == 0) {
                    return;
                }

                // Any earlier bar is removed so the scroll view holds only the newest one.
                if (tabScrollView.getChildCount() > 0)
                    tabScrollView.removeAllViews();

                tabScrollView.addView(tabBar);

                selectedTab = taps.get(0);
                ensureTaps();

            }

        });
    }

    /**
     * Reloads tabs only while no tab name is selected; a non-empty selectedTab makes this a no-op.
     */
    private void ensureTaps() {
        if (selectedTab != null && selectedTab.length() != 0) {
            return;
        }
        getTaps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(header, width, 0);

        // contentTop sets the height of the tab strip.
        ViewUtils.measureExactly(tabScrollView, width, contentTop);

        if (hasHeader) {
            // The header's height is subtracted only when hasHeader is set, though the header is
            // measured in either case.
            ViewUtils.measureExactly(contentView, width, height - header.getMeasuredHeight() - tabScrollView.getMeasuredHeight() - ViewUtils.dpToPxRounded(8));
        } else {
            ViewUtils.measureExactly(contentView, width, height - tabScrollView.getMeasuredHeight() - ViewUtils.dpToPxRounded(8));
        }

        // The 8dp taken from contentView matches the gap onLayout leaves between the tabs and contentView.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int y = 0;


        if (hasHeader) {
            ViewUtils.layoutAt(header, 0, y);
            y += header.getMeasuredHeight();
        }

        ViewUtils.layoutAt(tabScrollView, 0, y);
        y += tabScrollView.getMeasuredHeight();

        ViewUtils.layoutAt(contentView, 0, y+ViewUtils.dpToPxRounded(8));
    }

    protected FansGroupTabsLayout() {
        super(null);
    }

}
