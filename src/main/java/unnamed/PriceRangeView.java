/*
 * Shows a red single-line price and adds the upper price only when it exceeds the lower one.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import java.math.BigDecimal;

/** A product's current price, or its price range: ¥12 or ¥12 - ¥30. */
public class PriceRangeView extends TextView {

    public PriceRangeView(Context context) {
        super(context);
        setTextSize(14);
        setTextColor(0xfff04848);
        setSingleLine();
    }

    public void setPriceRange(float low, float high) {
        String text = "¥" + format(low);
        if (high > low) {
            text += " - ¥" + format(high);
        }
        setText(text);
        setVisibility(VISIBLE);
    }

    private static String format(float price) {
        // Going through Float.toString keeps the short decimal form: 12.5f gives "12.5" and 30.0f
        // gives "30".
        return new BigDecimal(Float.toString(price)).stripTrailingZeros().toPlainString();
    }
}
