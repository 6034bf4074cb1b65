package unnamed;

import android.content.Context;
import android.text.TextUtils;

import cn.fenbedex.corelib.core.ContextHolder;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.common.base_model.ImageResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens pictures full screen in a ThemeImagePanel over the current activity, starting at the
 * given picture.
 */
public class ImagePreviewManager {
    private static final ImagePreviewManager INSTANCE = new ImagePreviewManager();

    public static ImagePreviewManager getInstance() {
        return INSTANCE;
    }

    public void showImage(ImageResult images, int index) {
        Context context = ContextHolder.get();
        if (images == null || context == null) {
            return;
        }
        new ThemeImagePanel(context).bind(images, index);
    }

    /** One picture by its URL or storage key. */
    public void openImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            showImage(new ImageResult(new JSONObject().put("src", ImageUrlUtil.toFullUrl(url)).toString()), 0);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void openAvatarPreview(String avatarUrl) {
        openImage(avatarUrl);
    }
}
