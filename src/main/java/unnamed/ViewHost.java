package unnamed;

import android.content.Context;

/** The view that hosts the app's pages, panels and toasts (FeatureOverlayView). */
public interface ViewHost {
    Context getContext();
}
