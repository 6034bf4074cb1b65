/*
 * Assembles the home screen from a HeaderBar, a SwipePager of five pages and a TabBar, and keeps
 * them in step. Pager scrolling drives the tab highlight and the header's button set. Selecting a
 * page refreshes pages 1 and 4, and a tab tap moves the pager without animation. The pager fills
 * the area above the tab bar from the very top. Each page sits in a ContentContainer that pushes
 * its content below the header.
 */
package unnamed;

import cn.fenbedex.corelib.core.Logger;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.universe.chat.list.ChatListView;
import cn.fenbedex.fensib.universe.contact.ContactView;
import cn.fenbedex.fensib.universe.main.stream.WaGroupStreamPageView;

public class MainLayout extends FrameLayout {
    private HeaderBar header;
    private SwipePager pager;
    private TabBar tabBar;
    /**
     * These two pages are kept as fields because refreshPageAt must reach them after construction.
     */
    private final ProfileScrollContainer refreshablePage;
    private final ContactView contactPage;

    public MainLayout(@NonNull Context context) {
        super(context);

        setBackgroundColor(UiUtils.getPageBackgroundColor());

        header = new HeaderBar(context, "");
        header.setBackgroundColor(0xffffffff);
        addView(header);

        pager = new SwipePager(context);
        // A limit of 5 pages on each side covers all five pages, so none is destroyed while off
        // screen.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabBar.setScrollOffset(position, positionOffset);
                Logger.log("alex +++ set al p " + position + " " + positionOffset);
                header.setPageIndex(position);
            }

            @Override
            public void onPageSelected(int position) {
                tabBar.setSelectIndex(position);
                refreshPageAt(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setSwipeEnabled(true);
        pager.addPage(wrapInContainer(new ChatListView(getContext())));
        contactPage = new ContactView(getContext());
        pager.addPage(wrapInContainer(contactPage));
        pager.addPage(wrapInContainer(new WaGroupStreamPageView(getContext())));
        pager.addPage(wrapInContainer(new MineMenuView(getContext())));
        refreshablePage = new ProfileScrollContainer(context);
        pager.addPage(wrapInContainer(refreshablePage));
        // Inserted at index 0 so it is drawn first, and the header added earlier draws on top of
        // it.
        addView(pager, 0);

        tabBar = new TabBar(context);
        tabBar.setSelectIndex(0);
        tabBar.setOnTabSelectListener(new TabListeners.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                // Jumps without animation. ViewPager then reports the new page through
                // onPageSelected, which updates the tabs and refreshes the page.
                pager.setCurrentItem(index, false);
            }
        });
        addView(tabBar);
    }

    /**
     * Only pages 4 and 1 are refreshed on selection; other indexes do nothing.
     */
    public void refreshPageAt(int index) {
        if (index == 4) {
            refreshablePage.refresh();
        } else if (index == 1) {
            contactPage.refresh();
        }
    }

    /** Shows (1) or hides (0) the tab pages behind the header and the tab bar. */
    public void setContentAlpha(int alpha) {
        pager.setAlpha(alpha);
    }

    private View wrapInContainer(View contentView) {
        ContentContainer container = new ContentContainer(getContext());
        container.setContentView(contentView);
        return container;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A height spec of 0 is UNSPECIFIED, so the header and tab bar choose their own heights.
        header.measure(widthMeasureSpec, 0);
        tabBar.measure(widthMeasureSpec, 0);
        // The pager is measured after the tab bar because its height is whatever remains above the
        // tab bar.
        ViewUtils.measureExactly(pager, width, height - tabBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(header, 0, 0);
        // The header and pager both start at the top. ContentContainer's top inset keeps page
        // content out from under the header.
        ViewUtils.layoutAt(pager, 0, 0);
        ViewUtils.layoutAt(tabBar, 0, getMeasuredHeight() - tabBar.getMeasuredHeight());
    }
}
