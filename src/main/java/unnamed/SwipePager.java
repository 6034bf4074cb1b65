/*
 * ViewPager whose pages are plain views kept in a list and served by an inner adapter that adds
 * them to and removes them from the pager. Finger swiping stays off until setSwipeEnabled(true);
 * the super* methods let callers run the default touch handling directly.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SwipePager extends ViewPager {
    private boolean swipeEnabled = false;

    private ArrayList<View> pageViews = new ArrayList<>();
    private PageViewAdapter pageAdapter = new PageViewAdapter();

    public SwipePager(Context context) {
        super(context);
        setAdapter(pageAdapter);
        // Keeps up to three pages on each side of the current one attached, so nearby pages are
        // not torn down while paging.
        setOffscreenPageLimit(3);
    }

    public void addPage(View view) {
        // addPage notifies the adapter; getViews returns this same list, so changes made through
        // it are not reported to the adapter.
        pageViews.add(view);
        pageAdapter.notifyDataSetChanged();
    }

    public ArrayList<View> getViews() {
        return pageViews;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public View getPageView(int index) {
        return pageViews.get(index);
    }

    // 绕过滑动开关，直接调用ViewPager默认的触摸处理
    public boolean superInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean superTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, touches are neither intercepted nor consumed, so they reach child views;
        // setCurrentItem still changes pages.
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    private class PageViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // A view that already has a parent is returned unchanged, because ViewGroup.addView
            // throws for a child that has a parent.
            if (view.getParent() == null) {
                container.addView(view);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check matches pages to
            // their keys.
            return view == object;
        }
    }
}
