/*
 * A TextView subclass whose only constructor is protected, takes no arguments and passes a null
 * Context to TextView.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.widget.TextView;

public class BaseTextView extends TextView {

    protected BaseTextView() {
        super(null);
    }
}
