/*
 * Holds one tag's text and the prefix wrapped around it, "#" by default. TagEditText rewrites the
 * text in place when it inserts and returns tags.
 */
package unnamed;

public class TagObject {

    private String prefix = "#";
    private String text;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
