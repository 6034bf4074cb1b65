package unnamed;

import android.text.TextUtils;

/**
 * Image URLs and the app's channel and version.
 * <p>
 * An image is stored under a key on the media CDN; the server hands out either that key or a
 * full URL. Every full-URL method turns a key (with or without a leading "/") into
 * https://media-cdn.example/key, a scheme-less "//host/path" into https:, and leaves http(s)
 * URLs as they are. The thumbnail methods ask the CDN for a scaled copy (its imageView2 query) of
 * images on the app's own media hosts; other hosts, and URLs that already carry a query, are
 * loaded as given.
 */
public class ImageUrlUtil {
    public static final String CDN_BASE = "https://media-cdn.example/";
    private static final int THUMB_SIZE = 200;
    private static final int AVATAR_SIZE = 120;

    private static String channel = "";
    private static String versionName = "";
    private static int versionCode;

    public static String toFullUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        while (url.startsWith("/")) {
            url = url.substring(1);
        }
        return CDN_BASE + url;
    }

    /** A square thumbnail of size x size pixels, cropped from the centre. */
    public static String toThumbnailUrl(String url, int size) {
        String full = toFullUrl(url);
        if (!isOwnMedia(full) || full.contains("?")) {
            return full;
        }
        return full + "?imageView2/1/w/" + size + "/h/" + size + "/format/jpg/q/75|imageslim";
    }

    private static boolean isOwnMedia(String url) {
        return url.contains("media-cdn.example") || url.contains("media.example");
    }

    public static String resolveImageUrl(String url) {
        return toFullUrl(url);
    }

    public static String resolveUrl(String url) {
        return toFullUrl(url);
    }

    public static String convertUrl(String url) {
        return toFullUrl(url);
    }

    public static String normalizeUrl(String url) {
        return toFullUrl(url);
    }

    public static String formatUrl(String url) {
        return toFullUrl(url);
    }

    public static String formatImageUrl(String url) {
        return toFullUrl(url);
    }

    public static String buildUrl(String url) {
        return toFullUrl(url);
    }

    public static String toAvatarUrl(String url) {
        return toThumbnailUrl(url, AVATAR_SIZE);
    }

    public static String getThumbnailUrl(String url) {
        return toThumbnailUrl(url, THUMB_SIZE);
    }

    public static String getThumbUrl(String url) {
        return toThumbnailUrl(url, THUMB_SIZE);
    }

    public static String thumbnailUrl(String url) {
        return toThumbnailUrl(url, THUMB_SIZE);
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String value) {
        channel = value == null ? "" : value;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void setVersionName(String value) {
        versionName = value;
    }

    public static void setVersionCode(int value) {
        versionCode = value;
    }

    /** True when the server's version code is newer than the running one. */
    public static boolean isNewVersion(int serverVersionCode) {
        return serverVersionCode > versionCode;
    }

    public static boolean isValidVersion(int serverVersionCode) {
        return isNewVersion(serverVersionCode);
    }
}
