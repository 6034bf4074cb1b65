/*
 * Callback that list items use to report an integer-coded action along with an argument.
 */
package cn.fenbedex.fensib.home.user.fans.detail.member;

public abstract class ItemActionListener {
    public abstract void onAction(int action, Object object);
}
