/*
 * A frame layout that starts out GONE and so takes no space until shown.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public class HiddenFrameLayout extends FrameLayout {
    public HiddenFrameLayout(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
    }
}
