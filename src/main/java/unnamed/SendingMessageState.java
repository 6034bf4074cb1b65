/*
 * Holds the send status of one chat message and relays it to at most one listener. State codes are
 * 0 waiting, 1 sent, 2 failed and 3 sending; -1 means not yet computed and is derived lazily from
 * the model. As a MessageSendListener it receives send callbacks, updates its fields and the
 * model, and then replays the matching single callback to the current listener. setListener
 * immediately replays the current state and upload progress to a newly attached listener.
 */
package unnamed;

import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.ImageResult;

public class SendingMessageState implements MessageSendListener {

    private WaLabChatModel chatModel;
    /**
     * -2 marks upload progress as not yet computed. It is kept apart from -1, which
     * getUploadProgress uses for no image upload.
     */
    private final int noState = -2;
    private int state = -1;
    private int uploadProgress = noState;
    private MessageSendListener listener;
    private String errorMessage;

    public SendingMessageState(WaLabChatModel chatModel) {
        this.chatModel = chatModel;
    }

    public int getState() {
        // Example: a request_upload_image model with a blank image src gives progress -1 and state
        // 0. Otherwise a message id of 0 gives 2 (failed) and any other id gives 1 (sent).
        if (state == -1) {
            if ("request_upload_image".equals(chatModel.mType) && getUploadProgress() == -1) {
                state = 0;
            } else if (chatModel.mMessageId == 0) {
                state = 2;
            } else {
                state = 1;
            }
        }
        return state;
    }

    public int getUploadProgress() {
        // Computed once from the model's data: a blank src gives -1, and any other src gives 100.
        if (uploadProgress == noState) {
            //返回 -1 表示没有图片上传任务
            if (ClickGuard.isBlank(new ImageResult(chatModel.mData).getSrc())) {
                uploadProgress = -1;
            } else {
                uploadProgress = 100;
            }
        }
        return uploadProgress;
    }

    public void setListener(MessageSendListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            state = getState();
            notifyListener();
            this.listener.onUploadProgress(getUploadProgress());
        }
    }

    @Override
    public void onMessageWaitForSending() {
        state = 0;
        notifyListener();
    }

    @Override
    public void onMessageSending() {
        state = 3;
        notifyListener();
    }

    @Override
    public void onMessageSendErr(String err) {
        state = 2;
        errorMessage = err;
        notifyListener();
    }

    @Override
    public void onMessageSendSuccess(long messageId, long createTime) {
        state = 1;
        // Stores the server id, and the create time only when it is positive, then clears the
        // error and calls update on the model before the listener is told.
        chatModel.mMessageId = messageId;
        if (createTime > 0L)
            chatModel.mCreateTime = createTime;
        errorMessage = null;
        chatModel.update();
        notifyListener();
    }

    @Override
    public void onUploadProgress(int uploadProgress) {
        // Progress is stored even with no listener attached, so a later setListener replays the
        // latest value.
        this.uploadProgress = uploadProgress;
        if (listener != null) {
            listener.onUploadProgress(uploadProgress);
        }
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        switch (state) {
            case 0:
                listener.onMessageWaitForSending();
                break;
            case 1:
                listener.onMessageSendSuccess(chatModel.mMessageId, chatModel.mCreateTime);
                break;
            case 2:
                listener.onMessageSendErr(errorMessage);
                break;
            case 3:
                listener.onMessageSending();
                break;
        }
    }
}
