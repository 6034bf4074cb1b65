/*
 * Adds InputFilters to an EditText that bound the number of digits after and before the decimal
 * point. Each filter rebuilds the text the edit would produce and checks it. addFilter appends the
 * filter, so limits already on the field stay in force.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/** Input limits for amount fields. Each limit is added to the field's other filters. */
public class EditTextUtils {

    /** At most places digits after the decimal point. */
    public static void setDecimalLimit(EditText editText, final int places) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The would-be text is the kept text before the replaced range, then the inserted
                // text, then the rest. For example, dest "1.2" with the caret at the end and "3"
                // typed gives "1.23".
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                if (dot >= 0 && result.length() - dot - 1 > places) {
                    // Returning "" drops the insertion, while null accepts it unchanged. With
                    // places 2, "1.23" passes and "1.234" is refused.
                    return "";
                }
                return null;
            }
        });
    }

    public static void setDecimalPlaces(EditText editText, int places) {
        setDecimalLimit(editText, places);
    }

    /** At most digits digits before the decimal point. */
    public static void setIntegerLimit(EditText editText, final int digits) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                int integerDigits = dot >= 0 ? dot : result.length();
                if (integerDigits > digits) {
                    // Returning the replaced slice of dest keeps the old characters, so a refused
                    // edit becomes a no-op whether it inserted or deleted. With digits 3, "1234"
                    // has no dot, counts 4 digits and is refused.
                    return dest.subSequence(dstart, dend);
                }
                return null;
            }
        });
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        // Copying into an array one longer keeps the existing filters in their order, with the new
        // filter last.
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }
}
