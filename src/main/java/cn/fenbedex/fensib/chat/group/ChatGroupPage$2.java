package cn.fenbedex.fensib.chat.group;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

/**
 * Recycler whose every row is a ChatGroupItem.
 */
class ChatGroupPage$2 extends WaRecycleView {
    final ChatGroupPage outer;

    ChatGroupPage$2(final ChatGroupPage outerc, Context context) {
        super(context);
        outer=outerc;
    }

    @Override
    protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
        // ChatGroupItem is an inner class, so it is created through the enclosing page and can
        // reach that page's unread count and refresher.
        return outer.new ChatGroupItem(getContext());
    }
}
