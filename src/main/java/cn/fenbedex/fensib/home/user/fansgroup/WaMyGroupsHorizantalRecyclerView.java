/*
 * A horizontal strip of group cards with an optional title row above it. onModelChanged wraps each
 * GroupInfoModel from a GroupListResult in a RankItemData, replaces the adapter's contents, and
 * installs a new see-more title layout. onMeasure stacks the title over a recycler view of fixed
 * height, and equal spacer views at both ends keep the first and last cards away from the edges.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.WaHorizonalRecycleView;

import java.util.ArrayList;

import unnamed.ViewUtils;

public abstract class WaMyGroupsHorizantalRecyclerView<M, T> extends WaHorizonalRecycleView<M, T> {

    public WaMyGroupsHorizantalRecyclerView(@NonNull Context context) {
        // The default end spacing is 12 dp.
        this(context, ViewUtils.dpToPxRounded(12));
    }

    public WaMyGroupsHorizantalRecyclerView(@NonNull Context context, int margin) {
        super(context);
        mRecyclerViewHeight = ViewUtils.dpToPxRounded(108);
        View header = new View(getContext());
        // The header and footer spacers share one margin-by-margin LayoutParams, so the space
        // before the first card always equals the space after the last card.
        FrameLayout.LayoutParams headerLP = new FrameLayout.LayoutParams(margin, margin);
        header.setLayoutParams(headerLP);
        mRecycleView.setHeaderView(header);

        View footer = new View(getContext());
        footer.setLayoutParams(headerLP);
        mRecycleView.setFooterView(footer);
    }

    public void setRecycleViewHeight(int recyclerViewHeight) {
        // Only stores the value, and the next onMeasure uses it. It replaces the 108 dp default
        // set in the constructor.
        mRecyclerViewHeight = recyclerViewHeight;
    }

    @Override
    public WaRecycleView getRecycleView() {
        return mRecycleView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        // The title is measured with an UNSPECIFIED height spec (0), so it takes its natural
        // height.
        if (mTitleView != null)
            mTitleView.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(mRecycleView, w, mRecyclerViewHeight);

        // The total height is the title height, or 0 with no title, plus the recycler's fixed
        // height.
        int h = 0 + (mTitleView == null ? 0 : mTitleView.getMeasuredHeight()) + mRecycleView.getMeasuredHeight();
        setMeasuredDimension(w, h);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mTitleView != null)
            ViewUtils.layoutAt(mTitleView, 0, 0);
        ViewUtils.layoutAt(mRecycleView, 0, mTitleView == null ? 0 : mTitleView.getBottom());
    }

    private int mRecyclerViewHeight;

    public void setModel(WaFansGroupPage.GroupListResult model) {
        // An unchecked cast to T, and onModelChanged casts back. T is only ever treated as a
        // GroupListResult here.
        onModelChanged((T)model);
    }

    @Override
    protected void onModelChanged(T model) {
        WaFansGroupPage.GroupListResult groupListResult = (WaFansGroupPage.GroupListResult)model;
        // Iterates groups without a null check, so the result must carry a non-null list. An empty
        // list clears the strip.
        ArrayList<GroupInfoModel> groups = groupListResult.groups;
        ArrayList<WaClassifyGroupView.RankItemView.RankItemData> listItems = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            GroupInfoModel groupInfoModel = groups.get(i);
            WaClassifyGroupView.RankItemView.RankItemData listItem = new WaClassifyGroupView.RankItemView.RankItemData();
            listItem.data = groupInfoModel;
            listItems.add(listItem);
        }
        // The raw Collection cast lets the RankItemData list pass to the adapter whatever its
        // declared element type is.
        mRecycleView.getAdapter().replaceWith((java.util.Collection) listItems);
        Logger.log("xyz:"+model);
        // A new title view is built on every model change and replaces the previous one through
        // setTitleView.
        WaHorizonalRecycleView.SeeMoreTitleLayout seeMoreTitleLayout = new WaHorizonalRecycleView.SeeMoreTitleLayout(getContext());
        seeMoreTitleLayout.setTitle(0xff424242,14,groupListResult.title);
        seeMoreTitleLayout.setSeeMoreTxt("查看更多");
        setTitleView(seeMoreTitleLayout);
    }
}
