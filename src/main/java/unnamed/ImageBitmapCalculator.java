package unnamed;

import android.content.Context;

/**
 * The size rule of BitmapSizeCalculator for images in a stream card: up to the screen width less
 * 16dp margins on each side, and up to 4/3 of that in height.
 */
public class ImageBitmapCalculator extends BitmapSizeCalculator {

    public ImageBitmapCalculator(Context context) {
        super(cardWidth(context), cardWidth(context) * 4 / 3,
                Math.round(60 * context.getResources().getDisplayMetrics().density));
    }

    private static int cardWidth(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return context.getResources().getDisplayMetrics().widthPixels - Math.round(32 * density);
    }
}
