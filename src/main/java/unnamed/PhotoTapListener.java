package unnamed;

import android.widget.ImageView;

/** A tap on a ZoomableImageView's picture, at x and y as fractions (0..1) of the picture. */
public interface PhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
