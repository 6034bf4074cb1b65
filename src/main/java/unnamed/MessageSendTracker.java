/*
 * Tracks one chat message's send state and upload progress and relays them to at most one attached
 * listener. Status starts at -1 and is derived lazily from the message type, its data fields and
 * whether it has a server message id; send callbacks then overwrite it. Codes map to listener
 * calls in notifyListener: 0 waiting, 1 success, 2 error, 3 sending. Attaching a listener replays
 * the current status and progress to it at once.
 */
package unnamed;

import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaLinkModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVideoModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVoiceModel;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;
import cn.fenbedex.fensib.common.base_model.ImageResult;

public class MessageSendTracker implements MessageSendListener {

    private WaChatSqlModel model;
    private int status;
    /**
     * Sentinel meaning no upload progress has been recorded or computed yet.
     */
    private final int defaultStatus = -2;

    private MessageSendListener listener;
    private String error;
    private int progress = defaultStatus;

    public MessageSendTracker(WaChatSqlModel model) {
        status = -1;
        this.model = model;
    }

    public int computeStatus() {
        // Any value other than -1 was already set, by an earlier call or a send callback, and is
        // returned unchanged.
        if (status != -1) return status;
        boolean needPost = true;
        switch (model.mType) {
            case "image":
            case "link":
            case "file":
            case "video":
                needPost = computeDataValidity() != -1;    // 有错就进入待发送队列
                if (!needPost) status = 0;
                break;
        }

        // For example an image with valid data and mMessageId 0 becomes 2, and the same with id
        // 12345 becomes 1; types outside the switch skip the validity check and land here
        // directly.
        if (needPost) {
            if (model.mMessageId == 0)
                 status = 2;
            else status = 1;
        }

        return status;
    }

    public int computeDataValidity() {
        // Returns -1 for missing required fields and 100 otherwise; only the last branch stores
        // its answer in progress, so the typed branches are rechecked on each call until
        // onUploadProgress sets a value.
        if (progress != defaultStatus) return progress;

        if (model.mDataModel instanceof WaFileModel) {
            if (ClickGuard.isEmpty(((WaFileModel) model.mDataModel).mFileUrl)) return -1;
            return 100;
        }
        else if (model.mDataModel instanceof WaLinkModel) {
            WaLinkModel linkModel = (WaLinkModel) model.mDataModel;
            if (ClickGuard.isEmpty(linkModel.mTitle)) return -1;
            if (ClickGuard.isEmpty(linkModel.mUrl)) return -1;
            return 100;
        }
        else if (model.mDataModel instanceof WaVideoModel) {
            if (ClickGuard.isEmpty(((WaVideoModel) model.mDataModel).mSource)) return -1;
            return 100;
        }
        else if (model.mDataModel instanceof WaVoiceModel) {
            if (ClickGuard.isEmpty(((WaVoiceModel) model.mDataModel).mUrl)) return -1;
            return 100;
        }
        else {
            if (ClickGuard.isEmpty(new ImageResult(model.mData).getSrc())) return progress = -1;
            return progress = 100;
        }
    }

    public void setListener(MessageSendListener listener) {
        this.listener = listener;
        // Status is computed before notifyListener so the replay reports a real code rather than
        // -1, which matches no case.
        if (this.listener != null) {
            status = computeStatus();
            notifyListener();
            this.listener.onUploadProgress(computeDataValidity());
        }
    }

    @Override
    public void onMessageWaitForSending() {
        status = 0;
        notifyListener();
    }

    @Override
    public void onMessageSending() {
        status = 3;
        notifyListener();
    }

    @Override
    public void onMessageSendErr(String err) {
        status = 2;
        error = err;
        notifyListener();
    }

    @Override
    public void onMessageSendSuccess(long messageId, long timestamp) {
        status = 1;
        model.mMessageId = messageId;
        if (timestamp > 0) {
            model.mCreateTime = timestamp;
        }
        this.error = null;
        // The id and, when positive, the server timestamp are written into the model before
        // model.update() and before the listener reads them.
        model.update();
        notifyListener();
    }

    @Override
    public void onUploadProgress(int progress) {
        this.progress = progress;
        if (listener != null) listener.onUploadProgress(progress);
    }

    private void notifyListener() {
        if (listener == null) return;
        switch (status) {
            case 0: listener.onMessageWaitForSending(); break;
            case 1: listener.onMessageSendSuccess(model.mMessageId, model.mCreateTime); break;
            case 2: listener.onMessageSendErr(error); break;
            case 3: listener.onMessageSending(); break;
        }
    }
}
