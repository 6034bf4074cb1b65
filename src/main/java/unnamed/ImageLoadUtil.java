/*
 * Static image helpers built on Glide and OkHttp. They sniff an image's type from its stream
 * header, check whether a URL serves a GIF, cache a GIF's first frame in a file named from a hash
 * of the URL, load images into ImageViews with transforms, and build a share-icon bitmap. Network
 * results arrive through callbacks on OkHttp's background callback thread. loadShareIcon chains a
 * storage permission check, cacheImageFile, detectExtension and a copy into the shared directory.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import cn.fenbedex.corelib.core.Logger;
import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.corelib.core.utils.HashUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.home.user.ImageFrame;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoadUtil {


    /**
     * Reads the leading bytes of the stream, so its position moves forward. Any IOException maps
     * to UNKNOWN.
     */
    private static ImageHeaderParser.ImageType detectImageType(InputStream is) {
        DefaultImageHeaderParser parser = new DefaultImageHeaderParser();
        try {
            return parser.getType(is);
        } catch (IOException e) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    /**
     * True only for GIF. The sniffed header bytes are consumed from the stream.
     */
    public static boolean isGifStream(InputStream is) {
        ImageHeaderParser.ImageType imageType = detectImageType(is);
        Logger.log(imageType.toString());
        return ImageHeaderParser.ImageType.GIF == imageType;
    }


    /**
     * Reports true once Glide delivers the drawable to the target, and false on load failure.
     */
    public static void loadImageCallback(Context context, String url, final ValueResultCallback<Boolean> callback) {
        // With an empty url and a non-null callback, this reports false and returns without
        // starting a load.
        if (cn.fenbedex.corelib.core.utils.StringUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onResult(false);
                return;
            }
        }

        // DATA keeps the original source bytes in the disk cache, not the decoded or transformed
        // result.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);

        ImageLoader.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                     Object model,
                                     Target<Drawable> target,
                                     boolean isFirstResource) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        // Returning false lets Glide carry on with its own failure handling after
                        // the callback fires.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                     Object model,
                                     Target<Drawable> target,
                                     DataSource dataSource,
                                     boolean isFirstResource) {
                        // False lets the resource pass on to the target below, which reports true.
                        return false;
                    }
                })
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                });
    }

    /**
     * Answers true at once when a first-frame file for this url is already cached. Otherwise it
     * fetches the url and reports whether its header says GIF. Needs a url starting with "http",
     * which also matches "https".
     */
    public static void checkGifUrl(String url, ValueResultCallback<Boolean> callback) {
        if (url != null && url.startsWith("http") && ClickGuard.isValidUrl(url)) {

            final String cachePath = getFirstFrameCachePath(url);
            File firstFrame = new File(cachePath);
            if (firstFrame.exists()) {
                callback.onResult(true);
                return;
            }

            if (!ClickGuard.isValidUrl(url)) {
                callback.onResult(false);
                return;
            }

            Request request = new Request.Builder().url(url).build();
            // Uses a fresh OkHttpClient for this request, not ClientPool.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        InputStream stream = response.body().byteStream();

                        boolean isGif = isGifStream(stream);
                        // available() counts only bytes readable without blocking, not the full
                        // body size.
                        Logger.log("mira is gif " + isGif + " size " + stream.available());
                        // Cancels the call once the type is known, so the rest of the body is not
                        // downloaded.
                        call.cancel();

                        if (callback != null) {
                            callback.onResult(isGif);
                        }
                    } finally {
                        // Closes the response even if sniffing throws.
                        response.close();
                    }
                }
            });

        } else {
            callback.onResult(false);
        }
    }


    /**
     * Reports (url, path) at once when the first frame is already cached. An invalid url reports
     * (url, null). Otherwise it streams the body into GifFrameDecoder and, when a first bitmap
     * appears, writes it to the cache path and reports that path.
     */
    public static void downloadFirstFrame(Context context, final String url, final PairResultCallback<String, String> callback) {

        final String cachePath = getFirstFrameCachePath(url);
        File firstFrame = new File(cachePath);
        if (firstFrame.exists()) {
            callback.onResult(url, cachePath);
            return;
        }

        if (!ClickGuard.isValidUrl(url)) {
            callback.onResult(url, null);
            return;
        }

        // These callbacks run on OkHttp's callback thread, inside readUntilFrameReady.
        GifFrameDecoder decoder = new GifFrameDecoder(context, new GifFrameDecoder.FrameListener() {
            @Override
            public void onHeaderParsed(GifHeader header) {
                // ignore
            }

            @Override
            public boolean onFrameDecoded(Bitmap firstFrame) {
                // The frame is turned into bytes by WaBitmapUtil before writing. The file then
                // short-circuits later calls here and in checkGifUrl.
                byte[] bytes = cn.fenbedex.corelib.core.utils.WaBitmapUtil.bitmapToBytes(firstFrame);

                StorageUtils.writeBytes(bytes, cachePath);
                callback.onResult(url, cachePath);
                // GifFrameDecoder ignores this return value. Its loop stops because decodeFrame
                // returns true once a bitmap exists.
                return true;
            }
        });

        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            // On network failure the callback is not invoked. It is also not invoked when the
            // stream ends before any frame decodes.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    InputStream stream = response.body().byteStream();
                    // Reads 1024-byte chunks and re-decodes the whole growing buffer after each
                    // one until a frame is produced or the stream ends. The returned bytes are
                    // discarded.
                    decoder.readUntilFrameReady(stream);
                    // Stops the download once the first frame has been handled.
                    call.cancel();
                } finally {
                    response.close();
                }
            }
        });

    }

    @NonNull
    private static String getFirstFrameCachePath(String url) {
        // The hash is appended directly to "first_frame" with no separator or extension.
        // checkGifUrl and downloadFirstFrame share this path.
        return StorageUtils.getCacheDir() + "/gif/first_frame" + HashUtils.hash(url);
    }

    /**
     * Runs synchronously and calls back with "." plus the lowercased ImageType name, or "" for
     * UNKNOWN. For example GIF gives ".gif" and PNG_A gives ".png_a". When an exception is caught
     * it is logged and the callback is not called.
     */
    public static void detectExtension(String path, ValueResultCallback<String> callback) {
        if (callback == null) {
            return;
        }

        InputStream in = null;
        try {
            File file = new File(path);
            // A stream is opened only for an existing, non-empty file.
            if (file.exists() && file.length() > 0) {
                in = new FileInputStream(path);
            }

            ImageHeaderParser.ImageType type = detectImageType(in);

            if (type == ImageHeaderParser.ImageType.UNKNOWN) {
                callback.onResult("");
            } else {
                callback.onResult("." + type.toString().toLowerCase());
            }

        } catch (FileNotFoundException e) {
            cn.fenbedex.corelib.core.ErrorLogger.logError(e);
        } catch (Exception e) {
            cn.fenbedex.corelib.core.ErrorLogger.logError(e);
        } finally {
            // Closes the stream on every path, logging any close failure.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    cn.fenbedex.corelib.core.ErrorLogger.logError(e);
                }
            }
        }
    }

    /**
     * An ImageFrame clears itself. Any other view is cleared through ImageLoader, with exceptions
     * swallowed.
     */
    public static void clearImage(final View view) {
        if (view == null) {
            return;
        }

        if (view instanceof ImageFrame) {
            ((ImageFrame) view).clearImage();
            return;
        }

        try {
            ImageLoader.with(view.getContext()).clear(view);
        } catch (Exception ignore) {
        }
    }

    public static void loadImageWithPlaceholder(final ImageView imageView, final String url, int placeHolderResId) {
        if (imageView == null) {
            return;
        }

        Context context = imageView.getContext();

        // When ClickGuard.isFastClick reports true, nothing happens and the previous image stays,
        // because the return comes before clearImage.
        if (ClickGuard.isFastClick(context)) return;

        // Clears earlier content so the new request starts from an empty view.
        clearImage(imageView);

        // placeHolderResId goes to CircleCropTransformation, not to Glide's placeholder.
        // sizeMultiplier 0.7 decodes at 70% of the target size, so a 100x100 view gets a 70x70
        // bitmap.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(new CircleCropTransformation(WaApplication.appContext, placeHolderResId))
                .sizeMultiplier(0.7f);

        ImageLoader
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);

    }

    public static void loadImageWithSize(final ImageView imageView, final String url, int width, int height) {
        if (imageView == null) {
            return;
        }

        Context context = imageView.getContext();

        if (ClickGuard.isFastClick(context)) return;

        clearImage(imageView);

        // Same flow as loadImageWithPlaceholder, except CircleCropTransformation receives the
        // given width and height.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(new CircleCropTransformation(WaApplication.appContext, width, height))
                .sizeMultiplier(0.7f);

        ImageLoader
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);

    }

    public static void loadImageDefault(final ImageView imageView, final String url) {
        if (imageView == null) {
            return;
        }

        Context context = imageView.getContext();

        if (ClickGuard.isFastClick(context)) return;

        clearImage(imageView);

        // Shows a gray circle drawable while loading, then center-crops with no size multiplier.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.shape_circle_gray)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop();

        ImageLoader
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    /**
     * Downloads the source into Glide's disk cache. Reports the cached file's absolute path, or
     * null on failure. The listener does the reporting, and the target is only there to start the
     * request.
     */
    public static void cacheImageFile(String url, ValueResultCallback<String> callback) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        ImageLoader.with(WaApplication.appContext)
                .download(url)
                .apply(options)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(
                            @Nullable GlideException e,
                            Object model,
                            Target<File> target,
                            boolean isFirstResource) {
                        callback.onResult(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            File resource,
                            Object model,
                            Target<File> target,
                            DataSource dataSource,
                            boolean isFirstResource) {
                        callback.onResult(resource.getAbsolutePath());
                        return false;
                    }
                })
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {

                    }
                });
    }

    public static void loadShareIcon(String imageUrl, ResultCallback<Bitmap> callback) {
        // Without storage write permission, this requests it with code 3 and, once granted, calls
        // itself again with the same arguments.
        if (!PermissionManager.hasPermission(WaApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.getInstance().requestPermission(3, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    loadShareIcon(imageUrl, callback);
                }
            });
            return;
        }

        cacheImageFile(imageUrl, new ValueResultCallback<String>() {
            @Override
            public void onResult(final String path) {
                // An empty cached path reports (null, null).
                if (ClickGuard.isEmpty(path)) {
                    callback.onResult(null, null);
                } else {
                    detectExtension(path, new ValueResultCallback<String>() {
                        @Override
                        public void onResult(String extension) {
                            // Share file name is the hash of imageUrl plus the detected extension,
                            // for example hash + ".jpeg", or just the hash when the type is
                            // unknown.
                            String shareIconName = HashUtils.hash(imageUrl);
                            String shareIconPath = StorageUtils.getSharedDir() + File.separator + shareIconName + extension;


                            Uri sharedFile = null;

                            File tempFile = new File(shareIconPath);
                            // An existing copy is reused, so repeated shares of one url copy only
                            // once.
                            if (tempFile.exists()) {
                                sharedFile = Uri.fromFile(tempFile);
                            } else {
                                StorageUtils.copyFile(path, shareIconPath);

                                // Existence is checked again after copying to confirm the copy
                                // landed.
                                tempFile = new File(shareIconPath);
                                if (tempFile.exists()) {
                                    sharedFile = Uri.fromFile(tempFile);
                                }
                            }

                            if (sharedFile == null) {
                                callback.onResult(null, null);
                            } else {
                                try {
                                    // Decoding errors report (null, null). The first pair value is
                                    // null on every path.
                                    Bitmap bitmap = cn.fenbedex.corelib.core.utils.WaBitmapUtil.getShareIconFromUri(AppUiManager.getInstance().getContext(), sharedFile);

                                    callback.onResult(null, bitmap);
                                } catch (Exception e) {
                                    callback.onResult(null, null);
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
