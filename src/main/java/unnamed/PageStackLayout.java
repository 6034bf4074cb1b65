/*
 * Manages a stack of screens, each wrapped in its own ContentPager added as a child of this frame,
 * with a back-press callback per pager. Pushing adds a pager, which then slides its content in. A
 * screen leaves when its pager comes to rest on the empty page 0, whether by a user swipe or
 * because pop scrolled it there, and removePager then fires the callback's onPop. The methods that
 * pop several levels remove pagers from the top down without animation.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageStackLayout extends FrameLayout {

    private ArrayList<ContentPager> pagers;

    private Map<View, BackPressHandler.Callback> callbacks;

    public PageStackLayout(@NonNull Context context) {
        super(context);
        pagers = new ArrayList<>();
        callbacks = new HashMap<>();
    }

    public void push(View contentView, BackPressHandler.Callback callback) {
        final ContentPager pager = new ContentPager(getContext(), contentView);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public int lastPosition = -1;
            private boolean pageHandled = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                lastPosition = position;
                if (position == 0 && positionOffset < 0.2) {
                    pager.setScrollFlags(false, false);
                } else {
                    pager.setScrollFlags(true, false);
                }
                // ClickGuard is activated once per scroll sequence, because the flag is reset on
                // each scroll-state change.
                if (!pageHandled) {
                    ClickGuard.activate(pager);
                    pageHandled = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Swiped back to the empty first page: drop this pager
                if (lastPosition == 0 && state == ViewPager.SCROLL_STATE_IDLE) {
                    removePager(pager);
                }
                pageHandled = false;
            }
        });
        pagers.add(pager);
        callbacks.put(pager, callback);
        addView(pager);
        // onPush runs after the pager is attached.
        if (callback != null) callback.onPush();
    }

    private void removePager(ContentPager pager) {
        // A pager that is not a child of this layout is ignored. One whose content is a
        // ShortVideoPresenter keeps its view attached but still leaves the stack and gets onPop.
        if (indexOfChild(pager) == -1) return;
        if (!(pager.getContentView() instanceof ShortVideoPresenter)) removeView(pager);
        pagers.remove(pager);
        BackPressHandler.Callback callback = callbacks.remove(pager);
        if (callback != null) callback.onPop();
    }

    public boolean pop() {
        if (pagers == null || pagers.isEmpty()) {
            return false;
        }
        ContentPager pager = pagers.get(pagers.size() - 1);
        BackPressHandler.Callback callback = callbacks.get(pager);
        // A callback that handles back itself consumes the press. Otherwise the top pager is
        // scrolled to page 0 and the page listener removes it once scrolling stops, so true means
        // the press was used, not that the stack has shrunk yet.
        if (BackPressHandler.handleBack(callback)) {
            return true;
        }
        pager.setPage(0);
        return true;
    }

    public View getTopContent() {
        if (pagers == null || pagers.isEmpty()) {
            return null;
        }
        ContentPager pager = pagers.get(pagers.size() - 1);
        if (pager == null) {
            return null;
        }
        return pager.getContentView();
    }

    public boolean popTo(int index) {
        if (index < 0 || index > pagers.size() - 1) {
            return false;
        }
        // Iterates a copy because removePager edits pagers. Removes from the top down to and
        // including index: for [A, B, C] and index 1, C and then B go, leaving A.
        ArrayList<ContentPager> temp = new ArrayList<>(pagers);
        int size = temp.size();
        for (int i = size - 1; i >= index; --i) {
            removePager(temp.get(i));
        }
        return true;
    }

    public boolean popUntilInstance(Class<?> cls) {
        // Finds the lowest pager whose content is an instance of cls and pops it together with
        // everything above it; returns false when none matches.
        int index = -1;
        ArrayList<ContentPager> temp = new ArrayList<>(pagers);
        int size = temp.size();
        for (int i = 0; i < size; ++i) {
            ContentPager pager = temp.get(i);
            View topView = pager.getContentView();
            if (cls.isInstance(topView)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            return popTo(index);
        }
        return false;
    }


    public boolean popFromInstance(Class<?> cls) {
        int index = -1;
        ArrayList<ContentPager> temp = new ArrayList<>(pagers);
        int size = temp.size();
        // Searches from the top and aims at the level just above the match; if the match is
        // already on top nothing changes. Otherwise the top pager leaves the list and slides to
        // page 0, and popTo clears the rest at once: for [A, B, C, D] matching B, D slides out and
        // C is removed, leaving [A, B].
        for (int i = size - 1; i >= 0; --i) {
            ContentPager pager = temp.get(i);
            View topView = pager.getContentView();
            if (cls.isInstance(topView)) {
                index = i;
                index += 1;
                break;
            }
        }
        if (index == size) {
            return true;
        }
        if (index != -1) {
            pagers.remove(pagers.size() - 1).setPage(0);
            return popTo(index);
        }
        return false;
    }

    public boolean clearAll(boolean animated) {
        ArrayList<ContentPager> temp = new ArrayList<>(pagers);
        // Each pager is removed immediately, and each one fires its onPop.
        for (int i = 0; i < temp.size(); ++i) {
            ContentPager pager = temp.get(i);
            removePager(pager);
        }
        return true;
    }

}
