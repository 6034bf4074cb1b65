package cn.fenbedex.corelib.core.utils;

/** A local file name (without extension) for a URL; the same URL always gives the same name. */
public class FileNameUtil {
    public static String fromUrl(String url) {
        return HashUtils.hash(url);
    }
}
