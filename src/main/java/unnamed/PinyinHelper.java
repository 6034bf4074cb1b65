package unnamed;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Spells names in pinyin (upper case, no tones) for sorting contacts and their index letters;
 * Latin letters and digits stay as they are.
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    private final Transliterator transliterator;

    private PinyinHelper() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        return transliterator.transliterate(text).replace(" ", "").toUpperCase(Locale.ROOT);
    }
}
