/*
 * Callback that TabBar uses to report the zero-based index of a tapped tab.
 */
package unnamed;

public interface TabListeners {
    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }
}
