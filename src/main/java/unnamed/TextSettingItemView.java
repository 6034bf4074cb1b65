/*
 * Settings row whose content is a DescriptionItemView; setName shows the given text in it,
 * creating the text view on the first call.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

public class TextSettingItemView extends SettingItemView {
    private DescriptionItemView textItem;
    public TextSettingItemView(@NonNull Context context) {
        super(context);
        textItem = new DescriptionItemView(context);
        setContentView(textItem);
    }

    public void setName(String name) {
        textItem.setDescText(name);
    }
}
