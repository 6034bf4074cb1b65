package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.RequestManager;

import cn.fenbedex.fensib.common.base_model.ImageResult;

/**
 * Where a card's pictures go: loading hands on to ImageLoader (Glide), opening to the full-screen
 * ImagePreviewManager, and a retry uploads a picture whose upload failed again.
 */
public class ImageRouter {
    private static final ImageRouter INSTANCE = new ImageRouter();

    public static ImageRouter getInstance() {
        return INSTANCE;
    }

    public static RequestManager with(Context context) {
        return ImageLoader.with(context);
    }

    public void open(ImageResult images, int index) {
        ImagePreviewManager.getInstance().showImage(images, index);
    }

    /**
     * Uploads the first picture's local file (native_src) again; on success its src becomes the
     * uploaded URL. The model's listener hears of the end either way, with index 0.
     */
    public void retry(final ImageResult images) {
        String local = images.getNativeSrc();
        if (TextUtils.isEmpty(local)) {
            images.notifyListener(0);
            return;
        }
        MediaUploader.getInstance().uploadImage(local, new MediaUploader.UrlCallback() {
            @Override
            public void onResult(String url) {
                if (!TextUtils.isEmpty(url)) {
                    images.setSrc(url);
                }
                images.notifyListener(0);
            }
        });
    }
}
