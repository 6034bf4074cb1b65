/*
 * ViewPager whose pages are prebuilt views appended with addPage and served by an inner adapter
 * that returns each view itself as its page object. Both touch handlers return false, so users
 * cannot swipe and pages change only through code.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class NonSwipeViewPager extends ViewPager {

    private ArrayList<View> pages = new ArrayList<>();
    private PageAdapter adapter = new PageAdapter();

    public NonSwipeViewPager(@NonNull Context context) {
        super(context);
        setAdapter(adapter);
        // Up to two pages on each side of the current one stay attached.
        setOffscreenPageLimit(2);
    }

    public void addPage (View view) {
        pages.add(view);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            // A view that already has a parent is not added again, since addView on a view with a
            // parent throws.
            if (view.getParent() == null) container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
