package unnamed;

import android.net.Uri;

import java.io.File;

/** Local paths as URIs. */
public class FilePathUtils {

    /** "file:///..." for a local path; a string that already has a scheme is returned as it is. */
    public static String toUriString(String path) {
        if (path == null) {
            return null;
        }
        if (path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }
}
