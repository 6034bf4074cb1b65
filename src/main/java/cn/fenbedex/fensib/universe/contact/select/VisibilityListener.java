/*
 * Reports a change between shown and hidden.
 */
package cn.fenbedex.fensib.universe.contact.select;

public interface VisibilityListener {

    public void onVisibilityChanged(boolean show);
}
