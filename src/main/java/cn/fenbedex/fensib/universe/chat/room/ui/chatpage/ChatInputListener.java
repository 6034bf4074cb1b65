/*
 * Callbacks through which the input bar and its panels deliver user input: ChatInputBar sends
 * typed text and finished voice clips, and setChatInputInterface hands the same instance to the
 * plus and emoji panels. Other methods carry drafts, files, media and custom records.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage;

import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaJumpModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVideoModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVoiceModel;

import unnamed.TransactionRecord;

public interface ChatInputListener {
    String getInputText();

    void sendText(String string);

    void sendFile(WaFileModel file);

    void sendJump(WaJumpModel jumpModel);

    void sendSingleImage(WaSingleImageModel image);

    void sendVideo(WaVideoModel image);

    void sendVoice(WaVoiceModel voice);

    void sendCustom(TransactionRecord data);

    void saveDraft(String draft);

    void updateCustom(TransactionRecord record);
}
