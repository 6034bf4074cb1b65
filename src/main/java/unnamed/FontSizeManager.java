package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

/** Text sizes in px for text drawn by hand (Paint), following the user's font scale. */
public class FontSizeManager {

    /** Small labels (share targets): 12sp. */
    public static float getTextSize() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, Resources.getSystem().getDisplayMetrics());
    }
}
