/*
 * PagerAdapter that is also a List of the page models, backed by one ArrayList. The boolean
 * mutators notify only when the list reports a change. The indexed set, add and remove notify on
 * every call. Either way, the pager refreshes without a separate call. Reads delegate straight to
 * the list, and a page object matches a view only when both are the same instance.
 */
package cn.fenbedex.fensib.framework.yang.viewpager;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import cn.fenbedex.corelib.core.WaINoProGuard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 本Adapter实现了 List 接口及PagerAdapter
 * 功能增加了自动刷新的功能
 */

public class WaViewPagerAdapter<E> extends PagerAdapter implements WaINoProGuard, List<E> {
    /**
     * Holds every page model; list position equals page position.
     */
    private final List<E> mList = new ArrayList<>();
    /**
     * Taken only by the mutators; reads such as get, size and iterator run without it.
     */
    private final Object mLock = new Object();

    @Override
    public int getCount() {

        // One page per model.
        return this.size();
    }

    @Override
    public int size() {
        return this.mList.size();
    }

    @Override
    public boolean isEmpty() {
        return this.mList.isEmpty();
    }

    @Override
    public boolean contains(final Object o) {
        return this.mList.contains(o);
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Changes made through this iterator, listIterator or subList reach the list without
        // notifyDataSetChanged.
        return this.mList.iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return this.mList.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull final T[] array) {
        return this.mList.toArray(array);
    }

    @Override
    public boolean add(final E e) {
        synchronized (this.mLock) {
            final boolean result = this.mList.add(e);

            // notifyDataSetChanged runs while the lock is still held.
            if (result) {
                this.notifyDataSetChanged();
            }

            return result;
        }
    }

    @Override
    public boolean remove(final Object o) {
        synchronized (this.mLock) {
            final boolean result = this.mList.remove(o);
            if (result) {
                this.notifyDataSetChanged();
            }

            return result;
        }
    }

    @Override
    public boolean containsAll(@NonNull final Collection<?> c) {
        return this.mList.containsAll(c);
    }

    @Override
    public boolean addAll(@NonNull final Collection<? extends E> c) {
        synchronized (this.mLock) {
            final boolean result = this.mList.addAll(c);
            if (result) {
                this.notifyDataSetChanged();
            }

            return result;
        }
    }

    @Override
    public boolean addAll(final int index, @NonNull final Collection<? extends E> c) {
        synchronized (this.mLock) {
            final boolean result = this.mList.addAll(index, c);
            if (result) {
                this.notifyDataSetChanged();
            }

            return result;
        }
    }

    @Override
    public boolean removeAll(@NonNull final Collection<?> c) {
        // Scans once, removing each element that c contains. The lock is held per removal, not for
        // the whole scan. The pager is notified once at the end, outside the lock. Example: [a, b,
        // a] with c = {a} leaves [b] and gives one notification.
        final Iterator<E> iterator = this.mList.iterator();
        boolean result = false;

        while (iterator.hasNext()) {
            if (c.contains(iterator.next())) {
                synchronized (this.mLock) {
                    iterator.remove();
                    result = true;
                }
            }
        }

        if (result) {
            this.notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public boolean retainAll(@NonNull final Collection<?> c) {
        // Keeps only the elements contained in c. Example: [a, b, c] with c = {b} leaves [b] and
        // notifies once. If every element is kept, no notification is sent.
        final Iterator<E> iterator = this.mList.iterator();
        boolean result = false;

        while (iterator.hasNext()) {
            final E item = iterator.next();
            if (!c.contains(item)) {
                synchronized (this.mLock) {
                    this.indexOf(item);
                    iterator.remove();
                    result = true;
                }
            }
        }

        if (result) {
            this.notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public void clear() {
        synchronized (this.mLock) {
            // Clearing an already empty list sends no notification.
            if (this.mList.size() > 0) {
                this.mList.clear();
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public E get(final int index) {
        return this.mList.get(index);
    }

    @Override
    public E set(final int index, final E element) {
        E result = null;
        synchronized (this.mLock) {
            result = this.mList.set(index, element);

            // Notifies even when the new element is the one already stored there.
            this.notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public void add(final int index, final E element) {
        synchronized (this.mLock) {
            // An out-of-range index throws from the list before any notification.
            this.mList.add(index, element);

            this.notifyDataSetChanged();
        }
    }

    @Override
    public E remove(final int index) {
        E result = null;
        synchronized (this.mLock) {
            result = this.mList.remove(index);
            // Notifies after every successful removal by index.
            this.notifyDataSetChanged();
        }
        return result;
    }

    @Override
    public int indexOf(final Object o) {
        return this.mList.indexOf(o);
    }

    @Override
    public int lastIndexOf(final Object o) {
        return this.mList.lastIndexOf(o);
    }

    @Override
    public ListIterator<E> listIterator() {
        return this.mList.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<E> listIterator(final int index) {
        return this.mList.listIterator(index);
    }

    @NonNull
    @Override
    public List<E> subList(final int fromIndex, final int toIndex) {
        return this.mList.subList(fromIndex, toIndex);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The instantiateItem implementations here return the page view itself as the page object,
        // so identity is the match.
        return view == object;
    }

}
