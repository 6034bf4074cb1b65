/*
 * Holds display settings for StateLayout's empty, loading and content states, with defaults; the
 * two setters return this so calls can be chained.
 */
package unnamed;

import cn.fenbedex.fensib.R;

public class LayoutConfig {

    public int iconRes = R.drawable.box2_icon;
    public String emptyText = "还木有通知";
    public int topMargin = 0;
    public boolean contentVisible = true;
    public boolean whiteBackground = false;
    public boolean transparentBackground = false;

    public LayoutConfig setEmptyText(String text) {
        this.emptyText = text;
        return this;
    }

    public LayoutConfig setIconRes(int res) {
        this.iconRes = res;
        return this;
    }
}
