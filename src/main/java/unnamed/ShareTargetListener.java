/*
 * Callbacks from the share panel; ShareTargetView's send button calls onConfirm.
 */
package unnamed;

public interface ShareTargetListener {
    void onSubmit(String extra);
    void onConfirm();
}
