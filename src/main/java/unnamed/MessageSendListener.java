package unnamed;

/**
 * Callbacks for each stage of sending one message, plus image upload progress.
 * MessageSendTracker both receives them and forwards them to a single listener.
 */
public interface MessageSendListener {
    void onMessageWaitForSending();

    void onMessageSending();

    void onMessageSendErr(String err);

    void onMessageSendSuccess(long messageId, long createTime);

    void onUploadProgress(int progress);
}
