package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF from a stream as bytes arrive. The header is reported once and the first frame
 * that decodes is passed to the listener.
 */
public class GifFrameDecoder {

    private adp gifDecoder;
    private Context context;
    private FrameListener listener;

    private int decodeCount = 0;
    private boolean headerReported = false;

    public GifFrameDecoder(Context context, FrameListener listener) {
        this.context = context;
        this.listener = listener;
        gifDecoder = new adt(new FrameBitmapProvider(add.a(this.context).a()));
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
                        boolean flag = decodeFrame(os.toByteArray());
                        if (flag) {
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
     * once per instance, and only when header.b() is nonzero. Returns true only when a bitmap was
     * produced; the listener's return value is not used.
     */
    private boolean decodeFrame(byte[] dataToHandle) {
        decodeCount++;
        ads parser = new ads();
        parser.a(dataToHandle);
        adr header = parser.b();
        if (header.b() != 0 && !headerReported && listener != null) {
            listener.onHeaderParsed(header);
            headerReported = true;
            Logger2.log("mira" , "mira ++++ header " + decodeCount + " " + header.b());
        }

        gifDecoder.a(header, dataToHandle);
        gifDecoder.b();
        int frameCount = gifDecoder.d();

        if (frameCount == 0) {
            // no frame yet: reset the decoder before the next attempt
            gifDecoder.i();
            return false;
        }

        Logger2.log("mira" , "mira ++++ frameCount " + frameCount);

        Bitmap bitmap = gifDecoder.h();
        if (bitmap != null) {
            if (listener != null) {
                listener.onFrameDecoded(bitmap);
            }
        }
        return bitmap != null;
    }

    /**
     * Frame bitmaps come from the given pool and are never handed back, because the release
     * methods are empty. Array requests get zero-length arrays.
     */
    class FrameBitmapProvider implements adp.a {

        private final afq bitmapPool;

        public FrameBitmapProvider(afq bitmapPool) {
            this.bitmapPool = bitmapPool;
        }

        @NonNull
        @Override
        public Bitmap a(int width, int height, @NonNull Bitmap.Config config) {
            return bitmapPool.b(width, height, config);
        }

        @Override
        public void a(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] a(int size) {
            return new byte[0];
        }

        @Override
        public void a(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] b(int size) {
            return new int[0];
        }

        @Override
        public void a(@NonNull int[] array) {
        }
    }

    /**
     * Both callbacks run on whichever thread calls readUntilFrameReady.
     */
    interface FrameListener {
        void onHeaderParsed(adr header);

        boolean onFrameDecoded(Bitmap bitmap);
    }
}
