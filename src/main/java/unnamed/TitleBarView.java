/*
 * Hands a TitleBarContent to BarLayout through setContent and forwards each title, icon and
 * side-view setter to it. addItemView is another name for addRightView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

public class TitleBarView extends BarLayout {
    private final TitleBarContent titleBar;

    public TitleBarView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // Created once in a final field, so every setter below acts on this same instance.
        titleBar = new TitleBarContent(context);
        setContent(titleBar);
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    public void setSubTitle(String title) {
        titleBar.setSubTitle(title);
    }

    public void setBackIcon(int icon) {
        titleBar.setBackIcon(icon);
    }

    public void setTitleColor(int color) {
        titleBar.setTitleColor(color);
    }

    public void setLeftView(View view, int width, int height) {
        titleBar.setLeftView(view, width, height);
    }

    public void addRightView(View view, int width, int height) {
        titleBar.addRightView(view, width, height);
    }

    public void addItemView(View view, int width, int height) {
        addRightView(view, width, height);
    }

    public void setRightButton(View view, int width, int height) {
        titleBar.setRightButton(view, width, height);
    }

    public void setBtnPadding(int padding) {
        titleBar.setBtnPadding(padding);
    }

    public View getTitleView() {
        return titleBar.getTitle();
    }
}
