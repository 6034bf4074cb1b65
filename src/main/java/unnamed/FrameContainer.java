/*
 * A plain FrameLayout subclass that adds nothing beyond the context constructor.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public class FrameContainer extends FrameLayout {
    public FrameContainer(Context context) {
        super(context);
    }
}
