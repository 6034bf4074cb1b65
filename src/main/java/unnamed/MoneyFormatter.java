package unnamed;

import java.util.Locale;

/** A cash amount with exactly two decimals, e.g. 3.5 -> "3.50". */
public class MoneyFormatter {

    public static String format(double yuan) {
        return String.format(Locale.US, "%.2f", MoneyUtils.round(yuan));
    }
}
