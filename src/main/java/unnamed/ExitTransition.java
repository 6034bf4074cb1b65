package unnamed;

import android.app.Activity;

/** The fade an activity leaves with, played as it finishes. */
public class ExitTransition {
    private final Activity activity;

    private ExitTransition(Activity activity) {
        this.activity = activity;
    }

    public static ExitTransition from(Activity activity) {
        return new ExitTransition(activity);
    }

    public void play() {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
