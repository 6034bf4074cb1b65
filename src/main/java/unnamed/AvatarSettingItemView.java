/*
 * A settings row whose right-hand content is a DescriptionItemView showing the image resource
 * passed to the constructor, beside the row title.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

public class AvatarSettingItemView extends SettingItemView {
    private DescriptionItemView imageItem;
    public AvatarSettingItemView(@NonNull Context context, int imageId) {
        super(context);
        imageItem = new DescriptionItemView(context);
        imageItem.setDescImage(imageId);
        setContentView(imageItem);
    }
}
