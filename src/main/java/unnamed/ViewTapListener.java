package unnamed;

import android.view.View;

/** A tap on a ZoomableImageView, at x and y in view pixels. */
public interface ViewTapListener {
    void onViewTap(View view, float x, float y);
}
