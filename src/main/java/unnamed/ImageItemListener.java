/*
 * Receives taps on an image message and its display size once the real image size is known.
 */
package unnamed;

public interface ImageItemListener {
    
    void onItemClick();
    void onSizeResolved(int w, int h);
}
