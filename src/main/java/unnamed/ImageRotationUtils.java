package unnamed;

import android.media.ExifInterface;

import java.io.IOException;

/** The rotation a camera wrote into a photo's EXIF data. */
public class ImageRotationUtils {

    /** 0, 90, 180 or 270; 0 when the file has no readable orientation. */
    public static int readDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
