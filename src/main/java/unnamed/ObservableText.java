/*
 * Holds text plus loose fields; only text changes notify observers.
 */
package unnamed;

import java.util.Observable;

public class ObservableText extends Observable {
    public String text;
    public String title;
    public int count;
    public Object tag;

    /**
     * Notifies only on a real change, null included: null over "a" notifies once, "a" over "a"
     * does nothing.
     */
    public void setText(String textWelcome) {

        if (textWelcome == null && this.text != null) {
            this.text = textWelcome;
            setChanged();
            notifyObservers();
        }

        if (textWelcome != null && !textWelcome.equals(this.text)) {
            this.text = textWelcome;
            setChanged();
            notifyObservers();
        }
    }
}
