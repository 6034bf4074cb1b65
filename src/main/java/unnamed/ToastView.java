package unnamed;

import android.content.Context;

/** A toast: its content is shown at the bottom for two seconds, or until replaced when persistent. */
public class ToastView extends ToastPanel {

    public boolean persistent;

    public ToastView(Context context) {
        super(context);
        int padding = Math.round(48 * getResources().getDisplayMetrics().density);
        setPadding(0, 0, 0, padding);
    }
}
