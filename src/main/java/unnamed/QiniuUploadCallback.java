package unnamed;

/**
 * What MediaUploader.uploadVideo reports: the progress of video and cover together (0..1), then
 * the video's URL with its cover's URL, or the failure.
 */
public interface QiniuUploadCallback {

    void onProgress(double percent);

    void onSuccess(String videoUrl, String coverUrl);

    void onFailure();
}
