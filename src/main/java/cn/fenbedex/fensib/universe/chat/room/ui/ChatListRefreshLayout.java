/*
 * Wraps one chat list in a swipe-to-refresh container, caps the list's height and pins it to the
 * bottom of the container. The room supplies maxListHeight and leftHeight. onMeasure re-measures
 * the list against that cap after the default pass. onLayout then places the list by comparing its
 * measured height with leftHeight.
 */
package cn.fenbedex.fensib.universe.chat.room.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import unnamed.ViewUtils;

public class ChatListRefreshLayout extends SwipeRefreshLayout {
    private WaChatListView listView;
    /**
     * This stays 0 until setMaxListHeight is called, and in that case the list is measured AT_MOST
     * 0.
     */
    private int maxListHeight;
    /**
     * Height of the bottom band whose top a shorter list aligns to.
     */
    private int leftHeight;

    public ChatListRefreshLayout(@NonNull Context context, WaChatListView listView) {
        super(context);

        this.listView = listView;
        addView(this.listView);
    }

    public void setMaxListHeight(int height) {
        this.maxListHeight = height;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after the superclass pass so this cap wins; the width spec passes through
        // unchanged.
        listView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxListHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Anchor the list to the bottom, leaving at least leftHeight for it
        if (listView.getMeasuredHeight() > leftHeight){
            // With a container of 1000 and leftHeight 300, a 500 list gets top 500 and its bottom
            // touches the edge, while a 200 list gets top 700 and ends at 900.
            ViewUtils.layoutAt(listView, 0, getMeasuredHeight() - listView.getMeasuredHeight());
        }else {
            ViewUtils.layoutAt(listView, 0, getMeasuredHeight() - leftHeight);
        }

    }

    public void setLeftHeight(int height) {
        // Called from the room's onLayout: an unchanged value must not ask for another pass.
        if (leftHeight == height) {
            return;
        }
        leftHeight = height;
        requestLayout();
    }
}
