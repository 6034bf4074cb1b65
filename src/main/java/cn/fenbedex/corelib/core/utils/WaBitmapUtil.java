package cn.fenbedex.corelib.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.fenbedex.corelib.core.CoreBase;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;

/** Bitmap helpers: encode and decode, capture views, average colour, load from a URL, save. */
public class WaBitmapUtil {
    private static final int SHARE_ICON_MAX_SIDE = 400;

    /** JPEG bytes of the bitmap (quality 90); null for a missing or recycled bitmap. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The average colour of the bitmap, sampled on a grid of at most 32 x 32 pixels; opaque. */
    public static int getAvgColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Color.BLACK;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int stepX = Math.max(1, w / 32);
        int stepY = Math.max(1, h / 32);
        long r = 0;
        long g = 0;
        long b = 0;
        long n = 0;
        for (int y = stepY / 2; y < h; y += stepY) {
            for (int x = stepX / 2; x < w; x += stepX) {
                int c = bitmap.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    /** Draws the view as it is laid out now into a bitmap of its size; null before its first layout. */
    public static Bitmap getSnapBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws the view into a width x height bitmap. A view not laid out yet is measured and laid out
     * at that size first; a laid-out view of another size is scaled to fit.
     */
    public static Bitmap getViewScreenShot(View view, Bitmap.Config config, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(width / (float) view.getWidth(), height / (float) view.getHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the image behind the uri, scaled down so that its longer side is at most 400 px.
     * Throws when the uri cannot be read.
     */
    public static Bitmap getShareIconFromUri(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(resolver, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= SHARE_ICON_MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(resolver, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > SHARE_ICON_MAX_SIDE) {
            float scale = SHARE_ICON_MAX_SIDE / (float) longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /**
     * Loads the image at the URL (http/https, or a local path) on a background thread and hands it
     * to the callback on the main thread: (null, bitmap), or (error, null).
     */
    public static void getBitmapFromUrl(final String url, final ResultCallback<Bitmap> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = loadBitmap(url);
                    if (bitmap == null) {
                        error = new IOException("not an image: " + url);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(failure, result);
                        }
                    }
                });
            }
        }, "bitmap-load");
        worker.start();
    }

    private static Bitmap loadBitmap(String url) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("empty url");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
            return BitmapFactory.decodeFile(path);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Writes the bitmap as a JPEG into the app's cache ("images" folder) and returns its path, or null. */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || CoreBase.appContext == null) {
            return null;
        }
        File dir = new File(CoreBase.appContext.getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Adds the bitmap to the device's photo gallery as a JPEG; the callback gets null or the error. */
    public static void saveImageToGallery(Context context, Bitmap bitmap, ExceptionCallback callback) {
        Exception error = null;
        if (bitmap == null || bitmap.isRecycled()) {
            error = new IllegalArgumentException("no bitmap to save");
        } else {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            try {
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("gallery refused the image");
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                        throw new IOException("cannot write the image");
                    }
                }
            } catch (Exception e) {
                error = e;
            }
        }
        if (callback != null) {
            callback.onResult(error);
        }
    }
}
