/*
 * Data object with a code, an urgency flag and optional text. The package-private constructor
 * marks an unset notice with code -1, and the three-argument constructor stores bigStyle in
 * urgent.
 */
package unnamed;

public class Notice extends BaseData {

    public int code;
    public boolean urgent;
    public String text;

    Notice() {
        code = -1;
        text = null;
    }

    public Notice(int code, boolean urgent) {
        this.code = code;
        this.urgent = urgent;
    }

    public Notice(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public Notice(int code, String text, boolean bigStyle) {
        this.code = code;
        this.urgent = bigStyle;
        this.text = text;
    }
}
