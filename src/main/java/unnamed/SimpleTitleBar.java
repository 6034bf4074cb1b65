package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

/** A white title bar with the back arrow and a title (the plain TitleBarView). */
public class SimpleTitleBar extends TitleBarView {

    public SimpleTitleBar(@NonNull Context context) {
        super(context);
    }
}
