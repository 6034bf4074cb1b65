/*
 * Full-screen member list for one group: a title bar with a help action sits above a loading
 * container that wraps a recycler of user rows with titles. When the group has a current user,
 * that user is pinned as the first row with the host title. Pages delivered through onData are
 * appended after it, with the host's own entry removed and only its active score copied over.
 * setProvider attaches the data source. The view paints the status bar white while attached and
 * restores the earlier color on detach.
 */
package cn.fenbedex.fensib.home.user.fans.detail.member;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fans.detail.WaUserWithTitleItemView;

import java.util.ArrayList;

import unnamed.HelpTitleBar;
import unnamed.ListDividerDecoration;
import unnamed.LoadingContainer;
import unnamed.StatusBarUtils;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class MemberListView extends FrameLayout implements DataProviders.DataListener<WaSortableUserInfoModel> {
    private HelpTitleBar header;
    private LoadingContainer listContainer;
    private DataProviders.DataSource<WaSortableUserInfoModel> provider;

    private WaUserInfoModel hostInfo;
    private WaRecycleAdapter adapter;

    /**
     * Status bar color captured on attach so that detach can restore it; it stays -1 until the
     * first attach.
     */
    int savedFlag = -1;

    public MemberListView(Context context, String groupName, final GroupInfoModel group) {
        super(context);

        setBackgroundColor(0xffffffff);

        header = new HelpTitleBar(context, groupName, "头衔说明");
        header.setHelpClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The help action opens a notification detail page for a fixed id.
                AppUiManager.getInstance().showView(new NotificationDetailView(getContext(), 81903319L, false));
            }
        });
        addView(header);

        WaRecycleView<WaUserInfoModel> recycleView = new WaRecycleView<WaUserInfoModel>(context) {
            @Override
            protected WaBaseRecycleItem<WaUserInfoModel> getItemView(ViewGroup parent, int viewType) {
                // Every row is a WaUserWithTitleItemView built with this group's id, and viewType
                // is ignored.
                return new WaUserWithTitleItemView(getContext(), group.groupId);
            }
        };
        recycleView.addItemDecoration(new ListDividerDecoration(context));
        adapter = recycleView.getAdapter();
        listContainer = new LoadingContainer(context);
        listContainer.attach(recycleView, provider);
        addView(listContainer);

        if (group.currentUser != null) {
            hostInfo = group.currentUser;
            // The current user's title is replaced with the award-type host title before the user
            // is added as the first row.
            hostInfo.setTitle(WaMemberTitleModel.getHostTitle());
            adapter.add(hostInfo);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        savedFlag = StatusBarUtils.currentColor;
        // The context must be an Activity here, otherwise the cast throws.
        StatusBarUtils.setStatusBarColor((Activity) getContext(), 0xffffffff);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        StatusBarUtils.setStatusBarColor((Activity) getContext(), savedFlag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactWidth(header, w);
        // The header takes its natural height and the list fills the rest: 1920 in total with a
        // 144px header leaves 1776 for the list.
        ViewUtils.measureExactly(listContainer, w, h - header.getMeasuredHeight());

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(header, 0, 0);
        ViewUtils.layoutAt(listContainer, 0, header.getMeasuredHeight());
    }

    public void setProvider(DataProviders.DataSource<WaSortableUserInfoModel> provider) {
        // The listener is removed from any previous provider so the old source stops feeding this
        // adapter.
        if (this.provider != null) {
            this.provider.removeListener(this);
        }

        this.provider = provider;
        this.provider.addListener(this);
        listContainer.setProvider(provider);
    }

    @Override
    public void onData(ArrayList<WaSortableUserInfoModel> list) {
        // A null or empty page changes nothing.
        if (list == null || list.isEmpty()) {
            return;
        }

        // Finds the host's entry in the page by user id so the host is not shown twice.
        WaSortableUserInfoModel same = null;
        if (hostInfo != null) {
            for (WaSortableUserInfoModel info : list) {
                if (info.getUserId() == hostInfo.getUserId()) {
                    same = info;
                    break;
                }
            }
        }

        // Only the active score is taken from the page entry, and the pinned host row keeps its
        // host title; remove mutates the received list itself.
        if (same != null) {
            hostInfo.setActiveScore(same.getActiveScore());
            list.remove(same);
        }

        // Each page is appended after the rows already present.
        adapter.addAll(list);
    }

    @Override
    public void onResult(boolean success, boolean hasMore) {

    }

    @Override
    public void onLoadStart() {

    }
}
