package unnamed;

/**
 * Send lifecycle events. MessageSendTracker both receives them and forwards them to a single
 * listener.
 */
public interface MessageSendListener2 {
    void onMessageWaitForSending();
    void onMessageSending();
    void onMessageSendErr(String err);
    void onMessageSendSuccess(long messageId, long timestamp);
    void onUploadProgress(int progress);
}
