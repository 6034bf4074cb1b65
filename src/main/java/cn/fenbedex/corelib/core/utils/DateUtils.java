package cn.fenbedex.corelib.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The date header above a batch of messages, e.g. "2018年9月17日" (time in milliseconds). */
public class DateUtils {
    public static String format(long timeMillis) {
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(timeMillis));
    }
}
