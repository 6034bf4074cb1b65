package unnamed;

import java.io.File;

/**
 * What an ImageCompressor reports, on the main thread: the start, then either the compressed
 * file with its width and height, or the error.
 */
public interface CompressCallback {

    void onStart();

    void onSuccess(File file, int width, int height);

    void onError(Throwable error);
}
