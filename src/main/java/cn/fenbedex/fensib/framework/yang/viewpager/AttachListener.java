/*
 * Callback told, with the page's model, when a pager page view attaches to or detaches from the
 * window.
 */
package cn.fenbedex.fensib.framework.yang.viewpager;

public interface AttachListener<E> {
    void onAttached(E model);

    void onDetached(E model);
}
