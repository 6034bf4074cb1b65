package cn.fenbedex.fensib.chat.bar;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

/**
 * Row factory for the GIF grid. Each row is created as an inner WaGifRow of the owning plugin.
 */
class WaGifPlugin$1 extends WaRecycleView<WaGifPlugin.GifRowData> {
    final WaGifPlugin this$0;

    WaGifPlugin$1( WaGifPlugin plugin, Context context) {
        super(context);
        this.this$0 = plugin;
    }

    @Override
    protected WaBaseRecycleItem<WaGifPlugin.GifRowData> getItemView( ViewGroup parent, int viewType) {
        // This binds the row to the plugin, so its cells reach that plugin's listener.
        return this.this$0.new WaGifRow( getContext());
    }
}
