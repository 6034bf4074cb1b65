package unnamed;

import android.content.Context;

/** A toast: its content shows near the bottom for two seconds, or until replaced when persistent. */
public class ToastView extends ToastPanel {

    public boolean persistent;

    public ToastView(Context context) {
        super(context);
    }
}
