/*
 * Wraps a single text string as a BaseModel.
 */
package unnamed;

public class TextHolder extends BaseModel {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
