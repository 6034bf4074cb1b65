/*
 * Shows a full-screen white page with a title bar above a scrolling list of group entries, each
 * drawn by a WaSelfFansGroupViewItem. The caller's list is added to the adapter once, at
 * construction; a null list leaves the list empty. While the view is attached, it replaces the
 * activity's status bar flags, and it puts the saved flags back when it is detached.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.List;

import unnamed.StatusBarUtils;
import unnamed.ViewUtils;

public class FansGroupListView extends FrameLayout {
    private TitleBar titleBar;
    private WaRecycleView<GroupInfoModel> fansRecyclerView;
    /**
     * Holds the status bar flags read on attach and restored on detach; it stays -1 until the
     * first attach.
     */
    int savedOrientation = -1;

    public FansGroupListView(@NonNull Context context, String fromType, List<GroupInfoModel> data) {
        super(context);

        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(getContext());
        titleBar.setTitle(fromType);
        addView(titleBar);

        fansRecyclerView = new WaRecycleView<GroupInfoModel>(getContext()) {
            @Override
            protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
                return new WaSelfFansGroupViewItem(getContext());
            }
        };

        if (data != null) {
            fansRecyclerView.getAdapter().addAll(data);
        }

        addView(fansRecyclerView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        savedOrientation = StatusBarUtils.savedFlags;
        // The context must be an Activity, or the cast fails. The current flags are read just
        // before this call so the earlier value is kept for detach.
        StatusBarUtils.setStatusBarFlags((Activity) getContext(), -1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StatusBarUtils.setStatusBarFlags((Activity) getContext(), savedOrientation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED, so the title bar takes its own natural height. The
        // list gets the rest: a 1920 px page with a 150 px bar leaves 1770 px.
        titleBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(fansRecyclerView, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children stack from top to bottom. The list starts at the title bar's bottom edge, so it
        // depends on the bar's height from onMeasure.
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(fansRecyclerView, 0, titleBar.getBottom());
    }
}
