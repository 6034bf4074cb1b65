package unnamed;

import android.graphics.RectF;

/** Told where a ZoomableImageView's picture now lies, in view coordinates, after a zoom or move. */
public interface MatrixChangeListener {
    void onMatrixChanged(RectF rect);
}
