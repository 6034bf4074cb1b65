package cn.fenbedex.fensib.framework.media;

import cn.fenbedex.corelib.core.Logger;

/**
 * Log lines of the media loading, under one tag.
 */
public class MediaLogger {
    public static void log(String message) {
        Logger.debug("media", message);
    }
}
