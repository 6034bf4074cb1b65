/*
 * Keeps one group page in step with FansGroupManager while the panel lives: it subscribes when
 * constructed, rebuilds the page on each notification, and on detach unsubscribes and drops the
 * group's cached data.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.chat.search.WaRecentViewedArea;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import unnamed.StatusBarUtils;

/**
 * Hosts a FansGroupPageView for one group and rebuilds it whenever FansGroupManager notifies its
 * listeners.
 */
public class FansGroupPanel extends FrameLayout implements ValueResultCallback {

    private FansGroupPageView groupView;
    private GroupInfoModel group;
    private FansGroupState pageState;

    public FansGroupPanel(@NonNull Context context) {
        super(context);
        FansGroupManager.getInstance().addListener(this);
    }

    public void bindGroup(boolean isMe, GroupInfoModel groupInfoModel, FansGroupState state) {
        group = groupInfoModel;
        pageState = state;
        // A new page view replaces the previous one on every call, so whatever the old page held
        // is discarded on each refresh.
        groupView = new FansGroupPageView(getContext(), groupInfoModel,isMe).setConfig(state);
        removeAllViews();
        addView(groupView);
        WaRecentViewedArea.addRecentGroup(getContext(), group);
    }

    public boolean isEditing() {
        // Delegates to the page's back handling, so it may only be called after bindGroup has set
        // groupView.
        return groupView.handleBackPressed();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the panel to be created with an Activity context.
        StatusBarUtils.setStatusBarColor((Activity) getContext(), Color.BLACK);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FansGroupManager.getInstance().removeListener(this);
        if (group != null) {
            FansGroupManager.getInstance().removeCache(group.groupId);
        }
    }

    @Override
    public void onResult(Object object) {
        if (group == null)
            return;
        // The page is rebuilt in isMe mode when the manager reports the group as hidden or
        // isExaminer holds for it, reusing the stored pageState.
        bindGroup(FansGroupManager.getInstance().isHiddenGroup(group.groupId)||FansGroupManager.getInstance().isExaminer(group),group,pageState);
    }
}
