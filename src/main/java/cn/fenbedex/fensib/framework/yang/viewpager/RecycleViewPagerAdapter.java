/*
 * PagerAdapter that shows a RecycleViewPager's models as an endless loop. It reports
 * Integer.MAX_VALUE pages and maps each page position onto the model list by remainder. Page views
 * come from the outer pager's per-type pools, or are created by it when a pool is empty. Views go
 * back to those pools on destroy, using the outer view-to-type map.
 */
package cn.fenbedex.fensib.framework.yang.viewpager;

import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;

class RecycleViewPagerAdapter extends WaViewPagerAdapter {

    final RecycleViewPager outer;

    RecycleViewPagerAdapter(final RecycleViewPager recycleViewPager) {
        super();
        this.outer = recycleViewPager;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // With no models, a bare View is returned; it is neither added to the container nor
        // recorded for pooling.
        if (this.outer.adapter.isEmpty()) {
            return new View(this.outer.getContext());
        }

        // Example: with 3 models, page position 7 shows model index 1.
        final int index = position % this.outer.adapter.size();
        final int itemType = this.outer.getItemType(index);
        final ArrayList<WaBaseRecycleItem> recycledList = (ArrayList<WaBaseRecycleItem>) this.outer.recycledItems.get(itemType);

        final WaBaseRecycleItem item;
        if (recycledList == null || recycledList.isEmpty()) {
            item = this.outer.createItemView(this.outer.getContext(), itemType);
        } else {
            // The first pooled view of this type is taken out, so it cannot be given to two pages
            // at once.
            item = recycledList.remove(0);
        }

        final Object model = this.outer.adapter.get(index);

        item.setModel(model);
        // A view taken from the pool has no parent after destroyItem, so it is added back to the
        // container.
        if (item.getParent() == null) {
            container.addView(item);
        }

        this.outer.itemPositions.put(item, itemType);
        return item;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);

        // A placeholder from the empty case has no type entry, so it is dropped instead of pooled.
        final Integer itemType = (Integer) this.outer.itemPositions.remove(object);
        if (itemType != null) {
            ArrayList<WaBaseRecycleItem> recycledList = (ArrayList<WaBaseRecycleItem>) this.outer.recycledItems.get(itemType);

            if (recycledList == null) {
                recycledList = new ArrayList<>();
                this.outer.recycledItems.put(itemType, recycledList);
            }

            // Guards against pooling the same view twice.
            if (!recycledList.contains(object)) {
                recycledList.add((WaBaseRecycleItem) object);
            }
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        if (this.outer.needsRebuild(object)) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public float getPageWidth(final int position) {
        // A width of zero or less falls back to PagerAdapter's own default of a full page.
        if (this.outer.pageWidth <= 0) {
            return super.getPageWidth(position);
        }
        return this.outer.pageWidth;
    }

    @Override
    public int getCount() {
        // The page index keeps growing as the user swipes forward, while instantiateItem wraps it
        // back onto the real models.
        return Integer.MAX_VALUE;
    }
}
