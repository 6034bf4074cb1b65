package unnamed;

import cn.fenbedex.corelib.core.Logger;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF from a stream as bytes arrive. The header is reported once and the first frame
 * that decodes is passed to the listener.
 */
public class GifFrameDecoder {

    private GifDecoder gifDecoder;
    private Context context;
    private FrameListener listener;

    private int decodeCount = 0;
    private boolean headerReported = false;

    public GifFrameDecoder(Context context, FrameListener listener) {
        this.context = context;
        this.listener = listener;
        gifDecoder = new StandardGifDecoder(new FrameBitmapProvider(Glide.get(this.context).getBitmapPool()));
    }


    /**
     * Reads 1 KB chunks and re-parses every byte received so far after each chunk. Stops once a
     * frame decodes or the stream ends. Returns all bytes read up to then, or null on a read
     * error.
     */
    public byte[] readUntilFrameReady(InputStream is) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        try {
            byte[] buffer = new byte[1024];
            int len;

            for (; ; ) {
                len = is.read(buffer);

                if (len != -1) {
                    os.write(buffer, 0, len);

                    try {
                        // Each attempt copies and parses the whole buffer, so cost grows with the
                        // amount received. A throwing attempt just means "not ready yet".
                        if (decodeFrame(os.toByteArray())) {
                            break;
                        }
                    } catch (Exception e) {
                        //ignore , may be not enough data...
                    }
                } else {
                    break;
                }
            }

            os.flush();
            return os.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Uses a fresh parser over the full array on every call. The header goes to the listener only
     * once per instance, and only when header.getNumFrames() is nonzero. Returns true only when a bitmap was
     * produced; the listener's return value is not used.
     */
    private boolean decodeFrame(byte[] dataToHandle) {
        decodeCount++;
        GifHeaderParser parser = new GifHeaderParser();
        parser.setData(dataToHandle);
        GifHeader header = parser.parseHeader();
        if (header.getNumFrames() != 0 && !headerReported && listener != null) {
            listener.onHeaderParsed(header);
            headerReported = true;
            Logger.log("mira" , "mira ++++ header " + decodeCount + " " + header.getNumFrames());
        }

        gifDecoder.setData(header, dataToHandle);
        gifDecoder.advance();
        int frameCount = gifDecoder.getFrameCount();

        if (frameCount == 0) {
            // no frame yet: reset the decoder before the next attempt
            gifDecoder.clear();
            return false;
        }

        Logger.log("mira" , "mira ++++ frameCount " + frameCount);

        Bitmap bitmap = gifDecoder.getNextFrame();
        if (bitmap != null) {
            if (listener != null) {
                listener.onFrameDecoded(bitmap);
            }
        }
        return bitmap != null;
    }

    /**
     * Frame bitmaps come from the given pool and are never handed back, because the release
     * methods are empty. Array requests get new arrays of the asked size.
     */
    class FrameBitmapProvider implements GifDecoder.BitmapProvider {

        private final BitmapPool bitmapPool;

        public FrameBitmapProvider(BitmapPool bitmapPool) {
            this.bitmapPool = bitmapPool;
        }

        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return bitmapPool.getDirty(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }

    /**
     * Both callbacks run on whichever thread calls readUntilFrameReady.
     */
    interface FrameListener {
        void onHeaderParsed(GifHeader header);

        boolean onFrameDecoded(Bitmap bitmap);
    }
}
