/*
 * Stacks a title bar, a search bar and a state-wrapped member list from top to bottom, and fills
 * the list from a data provider's callbacks. onMeasure gives the two bars their own height and
 * hands the list whatever height is left, and onLayout places them in that order. onData appends
 * each batch to the adapter, records the load and empty flags, and carries out a pending scroll to
 * the top.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.ugc.SearchBarView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import unnamed.StateLayout;
import unnamed.ViewUtils;

public class FansMemberListView extends FrameLayout implements DataProviders.DataListener<WaSortableUserInfoModel>
{
    private TitleBar headerView;
    private SearchBarView tabView;
    private StateLayout listContainer;
    private WaRecycleView<WaSortableUserInfoModel> recycleView;
    private WaRecycleAdapter adapter;
    /**
     * Set when any delivered batch is empty; nothing in this class clears it again.
     */
    private boolean emptyResult = false;
    private boolean loaded = false;
    private boolean scrollToTopPending = false;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int wantWidth = MeasureSpec.getSize(widthMeasureSpec);
        int wantHeight = MeasureSpec.getSize(heightMeasureSpec);

        headerView.measure(widthMeasureSpec, 0);
        tabView.measure(widthMeasureSpec, 0);
        // The list gets the exact leftover height: with 1000 px available, a 120 px header and an
        // 80 px search bar leave 800 px.
        int subViewHeightSPec = MeasureSpec.makeMeasureSpec(wantHeight - headerView.getMeasuredHeight() - tabView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        listContainer.measure(widthMeasureSpec, subViewHeightSPec);

        setMeasuredDimension(wantWidth, wantHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        ViewUtils.layoutAt(headerView, 0, 0);
        ViewUtils.layoutAt(tabView, 0, headerView.getBottom());
        // The list starts 1 dp below the bottom of the search bar.
        ViewUtils.layoutAt(listContainer, 0, tabView.getBottom() + ViewUtils.dpToPxRounded(1));
    }

    @Override
    public void onData(ArrayList<WaSortableUserInfoModel> waBaseModels)
    {
        // The view is marked loaded before the null check, so a null delivery still counts as
        // loaded but adds no rows.
        loaded = true;
        if(null == waBaseModels) {
            return;
        }


        if(waBaseModels.isEmpty())
            emptyResult = true;

        adapter.addAll(waBaseModels);

        // The scroll runs after addAll so that position 0 exists, and the flag is cleared so that
        // later batches do not scroll again.
        if(scrollToTopPending) {
            recycleView.scrollToPosition(0);
            scrollToTopPending = false;
        }
    }

    @Override
    public void onLoadStart()
    {

    }

    @Override
    public void onResult(boolean empty, boolean err)
    {

    }

    protected FansMemberListView()
    {
        super(null);
    }
}
