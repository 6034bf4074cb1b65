/*
 * Runs once the extension of a cached cover image has been detected. It copies that image into the
 * image cache directory under a name built from the cover URL plus the extension, and stores the
 * file URI on the share helper. It always ends by calling the task's finishShare.
 */
package cn.fenbedex.fensib.framework.share;

import android.net.Uri;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.FileNameUtil;

import java.io.File;

import unnamed.StorageUtils;

class ImageSaveCallback implements ValueResultCallback<String> {
    final ImageShareTask task;
    final String imagePath;

    ImageSaveCallback(ImageShareTask task, String imagePath) {
        this.task = task;
        this.imagePath = imagePath;
    }

    @Override
    public void accept(String extension) {
        this.task.helper.hasShareImage = true;

        String sharePath = StorageUtils.getImageCacheDir() + File.separator + FileNameUtil.fromUrl(this.task.coverImage) + extension;
        File shareFile = new File(sharePath);
        // A file already at that path is reused without copying. hasShareImage drops back to false
        // only when the copy leaves nothing there.
        if (!shareFile.exists()) {
            StorageUtils.copyFile(this.imagePath, sharePath);
            shareFile = new File(sharePath);

            if (!shareFile.exists()) {
                // no image saved.
                this.task.helper.hasShareImage = false;
                this.task.finishShare();
            } else {
                this.task.helper.shareImageUri = Uri.fromFile(shareFile);
                this.task.finishShare();
            }
        } else {
            this.task.helper.shareImageUri = Uri.fromFile(shareFile);
            this.task.finishShare();
        }
    }
}
