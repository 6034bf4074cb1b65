package unnamed;

/** Wallet totals, rounded like every cash amount (MoneyUtils). */
public class AmountUtils {

    public static double round(double yuan) {
        return MoneyUtils.round(yuan);
    }
}
