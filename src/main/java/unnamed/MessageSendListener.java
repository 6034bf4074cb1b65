package unnamed;

/**
 * Callbacks for each stage of sending one message, plus image upload progress.
 */
public interface MessageSendListener {
    void onMessageWaitForSending();

    void onMessageSending();

    void onMessageSendErr(String err);

    void onMessageSendSuccess(long messageId, long createTime);

    void onUploadProgress(int progress);
}
