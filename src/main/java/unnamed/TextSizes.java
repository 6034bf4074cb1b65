package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

/** Text sizes in px, following the user's font scale. */
public class TextSizes {

    /** Body text (chat input, messages): 16sp. */
    public static float getBodySize() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, Resources.getSystem().getDisplayMetrics());
    }
}
