/*
 * Horizontal topic list for a TopicsSectionView: it builds a TopicView for each item and keeps a
 * reference to the owning section.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

class TopicsItemRecyclerView extends TopicsHorizantalRecyclerView {
    final TopicsSectionView section;

    TopicsItemRecyclerView(TopicsSectionView section, Context context) {
        super(context);
        this.section = section;
    }

    @Override
    public WaBaseRecycleItem getItemView() {
        return new TopicView(getContext());
    }
}
