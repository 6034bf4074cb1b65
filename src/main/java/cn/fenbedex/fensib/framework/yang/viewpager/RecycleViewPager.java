/*
 * Base ViewPager whose page views are recycled WaBaseRecycleItem instances. It holds the state
 * that RecycleViewPagerAdapter reads and changes: the model adapter, the page width, the
 * view-to-type map and the per-type pools. Subclasses create views for a type and may override the
 * type chosen per position and the rebuild check. On window detach, each child and pooled view is
 * released and the pools are cleared.
 */
package cn.fenbedex.fensib.framework.yang.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class RecycleViewPager<E> extends ViewPager {

    /**
     * Starts at 0, which the pager adapter treats as a request for the default page width.
     */
    float pageWidth;
    HashMap<Object, Integer> itemPositions = new HashMap<>();
    /**
     * Idle page views per item type, handed out before any new view is created.
     */
    HashMap<Integer, ArrayList<WaBaseRecycleItem>> recycledItems = new HashMap<>();

    /**
     * The model list the pager adapter indexes into, wrapping around by its size.
     */
    WaViewPagerAdapter<E> adapter;

    protected RecycleViewPager(Context context) {
        super(context);
    }


    protected abstract WaBaseRecycleItem<E> createItemView(Context context, final int type);

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            for (int i = 0; i < this.getChildCount(); i++) {
                final View view = this.getChildAt(i);
                if (view instanceof WaBaseRecycleItem) {
                    ((WaBaseRecycleItem) view).release();
                }
            }

            for (final Map.Entry<Integer, ArrayList<WaBaseRecycleItem>> entry : this.recycledItems.entrySet()) {
                final ArrayList<WaBaseRecycleItem> list = entry.getValue();
                for (final WaBaseRecycleItem item : list) {
                    item.release();
                }

                list.clear();
            }
        } catch (final Exception e) {
        }
    }

    public void setPageWidth(final float pageWidth) {
        this.pageWidth = pageWidth;
    }

    @Override
    public WaViewPagerAdapter<E> getAdapter() {
        return this.adapter;
    }

    protected int getItemType(final int position) {
        return 0;
    }

    protected boolean needsRebuild(final Object obj) {
        return false;
    }
}
