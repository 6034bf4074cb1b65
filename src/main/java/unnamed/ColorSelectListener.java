/*
 * Callbacks that report a newly chosen background colour or highlight colour.
 */
package unnamed;

public interface ColorSelectListener {
    public void onBgColorChanged(int bgColor);

    public void onHighlightColorChanged(int highlightColor);
}
