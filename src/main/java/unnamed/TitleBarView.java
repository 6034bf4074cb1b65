package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

public class TitleBarView extends BarLayout {
    private final TitleBarContent titleBar;

    public TitleBarView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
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
}
