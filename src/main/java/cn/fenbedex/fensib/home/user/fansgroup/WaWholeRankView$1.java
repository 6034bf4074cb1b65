package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

/**
 * List for the ranking page. Every row, whatever its view type, is a new ItemView with the page's
 * context.
 */
class WaWholeRankView$1 extends WaRecycleView<WaWholeRankView.RankItemModel>
{

    final WaWholeRankView this$0;

    protected WaBaseRecycleItem<WaWholeRankView.RankItemModel> getItemView(ViewGroup viewgroup, int i)
    {
        return new WaWholeRankView.ItemView(this$0.getContext());
    }

    WaWholeRankView$1(WaWholeRankView wawholerankview, Context context)
    {
        super(context);
        this$0 = wawholerankview;
    }
}
