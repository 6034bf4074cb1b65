/*
 * Stacks a title bar, a search bar and a list with a loading state vertically, and refills the
 * list with the user's groups through reload. Measuring gives the two bars their natural heights
 * and hands all remaining height to the list. Layout then places each child under the bottom of
 * the one before it. Group action callbacks read the topped count from fansManager and call reload
 * after a follow toggle or a quit.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.home.user.ugc.SearchBarView;
import cn.fenbedex.fensib.widget.TitleBar;

import unnamed.StateLayout;
import unnamed.ViewUtils;

/**
 * 显示用户参与的所有圈子，分[特别关注], [全部圈子]显示
 */

public class AllMyJoinedGroupsView extends FrameLayout {
    private TitleBar headerView;
    private SearchBarView tabView;
    private StateLayout listView;
    private LoadMoreController loader;
    private WaRecycleAdapter<GroupInfoModel, ?> adapter;
    GroupSearchLoader fansManager;

    /**
     * Clears the adapter before showing the loading state so no old rows stay visible. It then
     * starts a search with an empty query through fansManager and resets the load-more controller
     * so paging starts over.
     */
    final void reload() {
        adapter.clear();
        listView.showLoading();
        fansManager.search("");
        loader.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A zero spec is UNSPECIFIED, so the header and the search bar take their own preferred
        // heights.
        headerView.measure(widthMeasureSpec, 0);
        tabView.measure(widthMeasureSpec, 0);
        // The list gets exactly the height left over below the 1dp gap.
        listView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                selfHeight - headerView.getMeasuredHeight() - tabView.getMeasuredHeight() - ViewUtils.dpToPxRounded(1), MeasureSpec.EXACTLY));

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Order matters here: each child is placed at the bottom of the one above it, so the
        // header must be laid out before the search bar, and the search bar before the list.
        ViewUtils.layoutAt(headerView, 0, 0);
        ViewUtils.layoutAt(tabView, 0, headerView.getBottom());
        ViewUtils.layoutAt(listView, 0, tabView.getBottom() + ViewUtils.dpToPxRounded(1));
    }

    protected AllMyJoinedGroupsView() {
        super(null);
    }

    /**
     * Header row of fixed 40dp height with a bold single-line title, cut with an ellipsis at the
     * end and taken from the model's notice.
     */
    static class TitleItem extends WaBaseRecycleItem<GroupInfoModel> {
        private TextView mTitle;
        public TitleItem(@NonNull Context context) {
            super(context);
            setBackgroundColor(0xFFFFFFFF);
            mTitle = new TextView(getContext());
            mTitle.setTextSize(16);
            mTitle.setTextColor(0xFF424242);
            mTitle.setSingleLine();
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            mTitle.getPaint().setFakeBoldText(true);
            addView(mTitle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Leaves 16dp on each side; for example, at 3px per dp a 1080px row gives the title
            // 1080 - 96 = 984px.
            mTitle.measure(MeasureSpec.makeMeasureSpec(selfWidth - ViewUtils.dpToPxRounded(32), MeasureSpec.EXACTLY), 0);
            setMeasuredDimension(selfWidth, ViewUtils.dpToPxRounded(40));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(mTitle, ViewUtils.dpToPxRounded(16), getMeasuredHeight() - ViewUtils.dpToPxRounded(2) - mTitle.getMeasuredHeight());
        }

        @Override
        protected void onModelChanged(GroupInfoModel data) {
            mTitle.setText(data.notice);
        }
    }
}
