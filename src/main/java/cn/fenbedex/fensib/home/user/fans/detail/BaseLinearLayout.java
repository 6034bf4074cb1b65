/*
 * A LinearLayout subclass whose only constructor is protected, takes no arguments and passes a
 * null Context to LinearLayout.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.widget.LinearLayout;

public class BaseLinearLayout extends LinearLayout {

    protected BaseLinearLayout() {
        super(null);
    }
}
