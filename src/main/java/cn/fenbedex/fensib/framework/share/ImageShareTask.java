/*
 * Links cover-image caching to the share flow: SocialShareHelper.shareUrlWithImage passes one of
 * these to ImageLoadUtil, and accept receives the cached image path. An empty path goes straight
 * to finishShare; otherwise ImageSaveCallback copies the file and calls finishShare itself.
 * finishShare turns a saved URI into the share bitmap, sets the link-share fields on the helper
 * and then calls the caller's callback with null.
 */
package cn.fenbedex.fensib.framework.share;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.fensib.AppUiManager;

import unnamed.ClickGuard;
import unnamed.ImageLoadUtil;

class ImageShareTask implements ValueResultCallback<String> {
    final SocialShareHelper helper;
    final String coverImage;
    final String url;
    final String desc;
    final String title;
    final ExceptionCallback callback;

    ImageShareTask(SocialShareHelper helper, String coverImage, String url, String desc, String title, ExceptionCallback callback) {
        this.helper = helper;
        this.coverImage = coverImage;
        this.url = url;
        this.desc = desc;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public void accept(String imagePath) {
        if (ClickGuard.isEmpty(imagePath)) {
            this.helper.hasShareImage = false;
            finishShare();
            return;
        }

        ImageLoadUtil.detectExtension(imagePath, new ImageSaveCallback(this, imagePath));
    }

    final void finishShare() {
        if (this.helper.shareImageUri != null) {
            try {
                this.helper.shareBitmap = WaBitmapUtil.getShareIconFromUri(AppUiManager.getInstance().container.getContext(), this.helper.shareImageUri);
            } catch (Exception ex) {

            }
        }
        this.helper.shareType = 0;
        if (this.helper.shareTitle.isEmpty()) {
            this.helper.shareTitle = "这篇帖子太有意思了";
        }
        this.helper.shareUrl = url;
        // A null desc becomes the title, URL and app share text from buildShareText; an empty desc
        // is kept as is.
        this.helper.shareDesc = desc == null ? this.helper.buildShareText(url, title) : desc;
        this.callback.onFinish(null);
    }
}
