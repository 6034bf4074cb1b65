package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Cash amounts in yuan, kept to whole fen (two decimals, half up). AmountUtils is the same rule. */
public class MoneyUtils {

    public static double round(double yuan) {
        return BigDecimal.valueOf(yuan).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
