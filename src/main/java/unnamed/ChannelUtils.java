package unnamed;

/** Image addresses stored as a bare key (e.g. "avatar/1.png") are served from the image host. */
public class ChannelUtils {

    static final String IMAGE_HOST = "https://image.example/";

    public static String toImageUrl(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("file://")) {
            return value;
        }
        return IMAGE_HOST + (value.startsWith("/") ? value.substring(1) : value);
    }
}
