package cn.fenbedex.fensib.common.room.chat;

import android.content.Context;

import cn.fenbedex.corelib.core.sqlite.DatabaseDefinition;
import cn.fenbedex.corelib.core.sqlite.DatabaseManager;
import cn.fenbedex.corelib.core.sqlite.UpgradeCallback;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;

/**
 * The current user's chat database, "talk_<uid>.db": the rooms (lab_chat_room) and their
 * messages (lab_chat_history, for chat rooms and lab talks alike). Each account keeps its own file.
 */
public class TalkMessageDatabase extends DatabaseDefinition {

    public TalkMessageDatabase(int uid) {
        super("talk_" + uid + ".db", 1);
        setUpgradeCallback(new UpgradeCallback() {
            @Override
            public void onUpgrade() {
            }
        });
        addTable(WaTalkModel.bindTable());
        // Both message models map "lab_chat_history"; the lab model has the wider row (mTo,
        // mUploadImage), so it creates the table.
        addTable(WaLabChatModel.bindTable());
        addTable(WaChatSqlModel.bindTable());
    }

    /** Registers the tables and opens the file; false when it cannot be opened. */
    public boolean open(Context context) {
        try {
            DatabaseManager.getInstance().register(this);
            DatabaseManager.getInstance().init(context);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
