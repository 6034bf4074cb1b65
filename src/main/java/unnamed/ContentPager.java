/*
 * Wraps one content view in a two-page pager whose first page is an empty placeholder with the
 * default skin background, then slides to the content shortly after attaching, so swiping back to
 * page 0 reveals what lies below. Page changes are animated by a replacement scroller with a fixed
 * duration and a quint-out curve. Touch handling lets the owner turn swiping off through
 * setScrollFlags and lets content claim touches through TouchInterceptor. Horizontal scrolling is
 * reported only when the content can scroll too.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.fenbedex.fensib.R;

public class ContentPager extends ViewPager {
    /**
     * Eases out as (t - 1)^5 + 1: at t = 0.5 this gives 1 - 0.03125 = 0.96875, so most of the
     * motion happens early.
     */
    private final static Interpolator quintOutInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            input -= 1;
            return input * input * input * input * input + 1;
        }
    };
    private View contentView;
    private ArrayList<View> pages;
    private DurationScroller scroller = null;
    private boolean swipeEnabled = true;
    private boolean locked = false;

    public ContentPager(Context context, View contentView) {
        super(context);
        setClickable(true);
        // An offscreen limit of 3 covers both pages, so neither is destroyed while the other is
        // shown.
        setOffscreenPageLimit(3);
        this.contentView = contentView;
        initScroller();

        pages = new ArrayList<>();
        // Page 0 is only a backdrop and page 1 holds the content; the list does not change after
        // construction.
        FrameLayout placehold = new FrameLayout(context);
        placehold.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_skin_default_bg));
        pages.add(placehold);
        pages.add(contentView);

        // The adapter hands out the same two views every time, and destroyItem only detaches them,
        // so they can be added again.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pages.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = pages.get(position);
                container.removeView(view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        setClickable(true);
    }

    public View getContentView() {
        return contentView;
    }

    // Replaces ViewPager's private scroller to control the paging duration
    private void initScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new DurationScroller(getContext(), quintOutInterpolator);
            // Every scroll then runs 366 ms whatever duration ViewPager asks for; if the field
            // lookup fails the stack trace is printed and the default scroller stays in place.
            scroller.setDuration(366);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts on the placeholder and animates to the content 100 ms after attaching, giving a
        // slide-in; each re-attach repeats it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentItem(1, true);
            }
        }, 100);

    }

    /**
     * Once a call has set locked to true, every later call is ignored and the flags stay as they
     * were.
     */
    public void setScrollFlags(boolean swipeEnabled, boolean locked) {
        if (this.locked) {
            return;
        }
        this.locked = locked;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // With swiping off, down and move events are refused outright, so neither the pager nor
        // its pages receive them; other actions still pass through.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (!swipeEnabled) return false;
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Content that keeps the touch for itself (a switch being dragged) is not swiped away.
        if (contentView instanceof TouchInterceptor
                && ((TouchInterceptor) contentView).onInterceptTouch(false, ev, this)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Skips the call when already on that page, so no redundant page change is started.
     */
    public void setPage(int page) {
        if (getCurrentItem() == page) return;
        setCurrentItem(page);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        boolean canScroll = false;
        // Reports true only when the content is a ScrollableContent that can itself scroll that
        // way and the pager can too.
        if (contentView instanceof ScrollableContent) {
            canScroll = contentView.canScrollHorizontally(direction);
        }
        return super.canScrollHorizontally(direction) && canScroll;
    }

    class DurationScroller extends Scroller {
        private int duration = 1500;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

}
