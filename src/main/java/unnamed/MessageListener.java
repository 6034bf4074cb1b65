package unnamed;

/**
 * Answers a media pick (MediaUploader). onReceive gets the chosen (local) path; when the file is
 * uploaded, its URL then comes through onFail, which hands it to onUploaded (null: the upload
 * failed). The boolean options say how the pick runs; override the ones a caller needs.
 */
public interface MessageListener {

    default void onReceive(String path) {
        cn.fenbedex.corelib.core.Logger.debug("MessageListener", "picked " + path);
    }

    default void onFail(String url) {
        onUploaded(url);
    }

    default void onUploaded(String url) {
        cn.fenbedex.corelib.core.Logger.debug("MessageListener", "uploaded " + url);
    }

    default boolean allowMultiple() {
        return false;
    }

    default boolean needCrop() {
        return false;
    }

    /** Upload the picked file, not only hand back its path. */
    default boolean shouldUpload() {
        return false;
    }

    /** MediaUploader's name for shouldUpload. */
    default boolean canRetry() {
        return shouldUpload();
    }

    /** Compress the picture before uploading it. */
    default boolean isConnected() {
        return false;
    }
}
