/*
 * Set up with with, load, setTargetDir and setCallback; launch then runs compress on a new thread.
 * Results go to the main thread as onStart, then onSuccess or onError. compress reads only the
 * bounds and EXIF rotation first, then picks a power-of-two sample. It returns the source
 * untouched when no shrinking or rotation is needed and the file is small; otherwise it decodes,
 * rotates and writes a new file. Settings must be made before launch, because the thread reads the
 * fields as they are when it runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses a picture before upload, on a background thread: the long side is brought down to
 * at most 1280 pixels (by halving while decoding), the camera's EXIF rotation is applied, and the
 * result is written as JPEG (PNG when the picture has transparency) into the target folder. A
 * file of at most 100 KB that needs neither is handed back as it is.
 */
public class ImageCompressor {
    static final int MAX_SIDE = 1280;
    static final long KEEP_BELOW_BYTES = 100 * 1024;
    private static final int QUALITY = 75;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private String targetDir;
    private CompressCallback callback;

    private ImageCompressor(Context context) {
        // The application context is kept, so the worker thread holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(String path) {
        this.path = path;
        return this;
    }

    /** The folder the compressed file goes to; the app's cache folder when not set. */
    public ImageCompressor setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public ImageCompressor setCallback(CompressCallback callback) {
        this.callback = callback;
        return this;
    }

    public ImageCompressor setCompressListener(CompressCallback callback) {
        return setCallback(callback);
    }

    /**
     * A null path fails inside the worker thread, and that failure reaches the callback through
     * onError.
     */
    public void launch() {
        post(new Runnable() {
            @Override
            public void run() {
                // Posted before the thread starts, so on the main thread's queue onStart always
                // comes before onSuccess or onError.
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Result result = compress();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result.file, result.width, result.height);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }, "ImageCompressor").start();
    }

    /**
     * Without a callback nothing is posted, but the compression still runs and writes its file.
     */
    private void post(Runnable runnable) {
        if (callback != null) {
            mainHandler.post(runnable);
        }
    }

    Result compress() throws IOException {
        File source = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decodes only the header: outWidth and outHeight are filled without allocating pixels. A
        // file that is not a picture leaves them non-positive.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        int rotation = ImageRotationUtils.readDegree(path);
        int sample = 1;
        // E.g. a 4000x3000 photo: 4000/1 and 4000/2 are above 1280, 4000/4 = 1000 is not, so the
        // sample is 4 and the decode is about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // All three conditions must hold. A small file that is too large in pixels, or that is
        // rotated, is still re-encoded.
        if (sample == 1 && rotation == 0 && source.length() <= KEEP_BELOW_BYTES) {
            return new Result(source, bounds.outWidth, bounds.outHeight);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("can't decode " + path);
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The true argument filters the rotated pixels. createBitmap may return the same
            // bitmap, which then must not be recycled.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        // A bitmap with an alpha channel is written as PNG, where the quality value has no effect.
        // Otherwise it is written as JPEG at quality 75.
        boolean png = bitmap.hasAlpha();
        String dir = targetDir != null ? targetDir : context.getCacheDir().getAbsolutePath();
        new File(dir).mkdirs();
        // The millisecond timestamp gives each output file its own name in the target folder.
        File out = new File(dir, "compress_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } finally {
            stream.close();
        }
        // Width and height are read before recycle. After a 90 or 270 degree rotation they are the
        // source's sides swapped.
        Result result = new Result(out, bitmap.getWidth(), bitmap.getHeight());
        bitmap.recycle();
        return result;
    }

    static class Result {
        final File file;
        final int width;
        final int height;

        Result(File file, int width, int height) {
            this.file = file;
            this.width = width;
            this.height = height;
        }
    }
}
