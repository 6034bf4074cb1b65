/*
 * ViewPager with its own list-backed adapter that reuses page views. Each page view is taken from
 * a pool for its type, or created by the subclass when that pool is empty. It is then bound to the
 * model at that position, added to the pager, and returned to its pool when the pager destroys the
 * page. itemPositions maps each live view to its type, so destroyItem knows which pool to use. On
 * window detach, every child and pooled view is released and the pools are emptied.
 */
package cn.fenbedex.fensib.framework.yang.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ItemViewPager<E> extends ViewPager {

    /**
     * Fraction of the pager width that every page takes; 1 is a full-width page.
     */
    private float pageWidth;
    private AttachListener attachListener;

    /**
     * Maps each live page view to the item type it was created for.
     */
    private HashMap<Object, Integer> itemPositions;
    /**
     * Idle page views, grouped by item type, waiting to be reused before any new view is created.
     */
    private HashMap<Integer, ArrayList<WaBaseViewPagerItem>> recycledItems;

    private WaViewPagerAdapter<E> adapter;

    {
        pageWidth = 1;
        recycledItems = new HashMap<>();
        itemPositions = new HashMap<>();
        // This one adapter is both the model list and the page factory; adding to it refreshes the
        // pages.
        adapter = new WaViewPagerAdapter<E>() {
            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                final int itemType = getItemType(position);
                final ArrayList<WaBaseViewPagerItem> recycledList = recycledItems.get(itemType);

                final WaBaseViewPagerItem item;
                if (recycledList == null || recycledList.isEmpty()) {
                    item = createItemView(getContext(), itemType);
                } else {
                    // The first pooled view of this type is reused and removed from the pool, so
                    // no view is handed out twice.
                    item = recycledList.remove(0);
                }

                final Object model = adapter.get(position);

                // The attach listener is set before addView, so it is in place when the view
                // reaches the window.
                item.setAttachedListener(attachListener);
                // bindItem runs before setModel, while a reused item may still hold the model it
                // showed last.
                bindItem(item, (E) model);
                item.setModel(model);

                // A pooled view was removed from the container in destroyItem, so it is added
                // back; the check skips a view that still has a parent.
                if (item.getParent() == null) {
                    container.addView(item);
                }

                itemPositions.put(item, itemType);
                return item;
            }

            @Override
            public void destroyItem(final ViewGroup container, final int position, final Object object) {
                container.removeView((View) object);

                // Only views created here have a type entry; any other object is removed from the
                // container and not pooled.
                final Integer itemType = itemPositions.remove(object);
                if (itemType != null) {
                    ArrayList<WaBaseViewPagerItem> recycledList = recycledItems.get(itemType);

                    if (recycledList == null) {
                        recycledList = new ArrayList<>();
                        recycledItems.put(itemType, recycledList);
                    }

                    // Keeps a view from entering its pool twice if destroyItem is called for it
                    // more than once.
                    if (!recycledList.contains(object)) {
                        recycledList.add((WaBaseViewPagerItem) object);
                    }
                }
            }

            @Override
            public int getItemPosition(final Object object) {
                // POSITION_NONE makes the pager destroy and re-instantiate that page on
                // notifyDataSetChanged.
                if (needsRebuild(object)) {
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }

            @Override
            public float getPageWidth(final int position) {
                return pageWidth;
            }
        };
    }

    public ItemViewPager(final Context context) {
        super(context);
        // The adapter is installed once; getAdapter returns this same instance, so pages are
        // filled by adding models to it.
        this.setAdapter(this.adapter);
    }

    protected abstract WaBaseViewPagerItem<E> createItemView(Context context, final int type);


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Any exception from a release is swallowed, so the detach itself still completes.
        try {
            for (int i = 0; i < this.getChildCount(); i++) {
                final View view = this.getChildAt(i);
                if (view instanceof WaBaseViewPagerItem) {
                    ((WaBaseViewPagerItem) view).release();
                }
            }

            for (final Map.Entry<Integer, ArrayList<WaBaseViewPagerItem>> entry : this.recycledItems.entrySet()) {
                final ArrayList<WaBaseViewPagerItem> list = entry.getValue();
                for (final WaBaseViewPagerItem item : list) {
                    item.release();
                }

                // Emptying the pools means views released here are not handed out again.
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

    public void setChildAttachListener(final AttachListener attachListener) {
        this.attachListener = attachListener;
    }

    protected int getItemType(final int position) {
        // A single type by default, so all pages share one pool.
        return 0;
    }

    protected void bindItem(final WaBaseViewPagerItem<E> item, final E model) {}

    protected boolean needsRebuild(final Object obj) {
        // Default false keeps existing pages in place when the data changes.
        return false;
    }
}
