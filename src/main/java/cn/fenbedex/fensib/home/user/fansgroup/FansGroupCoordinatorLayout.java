/*
 * A coordinator layout that turns the current activity's status bar black while it is attached to
 * a window and back to white once it is detached. It also holds a nested recycler view whose rows
 * are fans-group items with the over view switched off.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.view.ViewGroup;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import unnamed.StatusBarUtils;

public class FansGroupCoordinatorLayout extends CoordinatorLayout {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The black colour is applied only after the superclass attach has run, so it is set once
        // the view is in a window.
        StatusBarUtils.setColor(AppUiManager.currentActivity, Color.BLACK);

    }

    @Override
    public void onDetachedFromWindow() {
        // This undoes the black set in onAttachedToWindow, so the two calls have to stay paired or
        // the status bar keeps the wrong colour.
        StatusBarUtils.setColor(AppUiManager.currentActivity, Color.WHITE);

        super.onDetachedFromWindow();
    }

    protected FansGroupCoordinatorLayout() {
        super(null);
    }

    static class GroupRecycleView extends WaRecycleView {

        @Override
        protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
            WaSelfFansGroupViewItem view = new WaSelfFansGroupViewItem(getContext());
            view.setHasOverView(false);
            return view;
        }

        GroupRecycleView(final FansGroupCoordinatorLayout layout, Context ctx) {
            super(ctx);
            this.layout = layout;
        }

        final FansGroupCoordinatorLayout layout;
    }
}
