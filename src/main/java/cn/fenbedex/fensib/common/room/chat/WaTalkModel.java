package cn.fenbedex.fensib.common.room.chat;

import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.sqlite.ColumnId;
import cn.fenbedex.corelib.core.sqlite.EntityTableBinding;
import cn.fenbedex.corelib.core.sqlite.LeSqliteEntityNew;
import cn.fenbedex.corelib.core.sqlite.QueryRunner;
import cn.fenbedex.corelib.core.sqlite.SqlColumn;
import cn.fenbedex.corelib.core.sqlite.SqlIgnore;
import cn.fenbedex.corelib.core.sqlite.SqlIndex;
import cn.fenbedex.corelib.core.sqlite.SqlUnique;
import cn.fenbedex.corelib.core.sqlite.TableBinding;
import cn.fenbedex.corelib.core.sqlite.TableUpgradeListener;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.card_feature.talk.private_talk.ChatRoomProvider;
import cn.fenbedex.fensib.card_feature.talk.private_talk.PrivateTalkView;

import java.util.List;

import org.json.JSONArray;


/**
 * One talk room (a conversation of the chat list) as a row of "lab_chat_room". Types: 3 private
 * room, 5 expert (group) room; the others are system rooms. mRoomId is unique. Its messages live
 * in "lab_chat_history" under the same room id, held in memory by the provider of mModelHelper,
 * or, while a PrivateTalkView shows the room, by its ChatRoomProvider (WaLabChatModel messages).
 */
public class WaTalkModel extends LeSqliteEntityNew {

    @ColumnId(id = 1)
    @SqlUnique
    public String mRoomId = "";

    @ColumnId(id = 2)
    @SqlIndex
    public long mLastUpdateTime;

    public int mType;

    public String mName;

    public String mAvatar;

    public String mBackground;

    public String mDesc;

    public String mHost = "-1";

    /** JSON array text of member uids, e.g. "[7,9]". */
    public String mMembers = "[]";

    public String mRemarkName;

    public String mLastMessage;

    public String mExtraData;

    public long mCreateTime;

    public long mLastReadTime;

    public long mMessageId;

    public int mUnReadNum;

    public int mSize;

    public boolean mIsTop;

    public boolean mIsSilence;

    public boolean mJoined;

    @SqlIgnore
    public Object mExtraModel;

    @SqlIgnore
    public ChatRoomPresenter mModelHelper;

    /** The lab chat's provider, handed out while labShown (a PrivateTalkView listens). */
    @SqlIgnore
    private ChatRoomProvider labProvider;

    @SqlIgnore
    private boolean labShown;

    public static TableBinding bindTable() {
        return new EntityTableBinding(WaTalkModel.class, RoomTable.tableName, new TableUpgradeListener() {
            @Override
            public void onCreate(SQLiteDatabase table) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, TableBinding table) {
            }
        });
    }

    private static class RoomTable {
        public static String tableName = "lab_chat_room";
    }

    private static SqlColumn getRoomColumn() {
        return getColumn(WaTalkModel.class, 1);
    }

    private static SqlColumn getUpdateTimeColumn() {
        return getColumn(WaTalkModel.class, 2);
    }

    /** Every stored room, most recently updated first. */
    public static void queryAllTalkRoom(final ValueResultCallback<List> callback) {
        new QueryRunner.Builder(WaTalkModel.class).orderBy(getUpdateTimeColumn()).ascending(false)
                .callback(new QueryRunner.Callback() {
                    @Override
                    public void onQueryResult(List result) {
                        callback.onResult(result);
                    }
                }).build().execute();
    }

    public static void queryRoom(String roomId, final ValueResultCallback<WaTalkModel> callback) {
        new QueryRunner.Builder(WaTalkModel.class).where(equalSelection(getRoomColumn(), roomId))
                .callback(new QueryRunner.Callback() {
                    @Override
                    public void onQueryResult(List result) {
                        callback.onResult(result == null || result.isEmpty() ? null : (WaTalkModel) result.get(0));
                    }
                }).build().execute();
    }

    /** Stores the room unless a row with its room id exists; either way the row id is copied back. */
    public static void insertFetchAndKeepTransient(final WaTalkModel model) {
        if (model == null || model.getDbId() != -1) {
            return;
        }
        queryRoom(model.mRoomId, new ValueResultCallback<WaTalkModel>() {
            @Override
            public void onResult(WaTalkModel stored) {
                if (stored == null) {
                    WaTalkModel ret = (WaTalkModel) insertFetch(model);
                    if (ret != null) {
                        model.mDbId = ret.mDbId;
                    }
                } else {
                    model.mDbId = stored.mDbId;
                }
            }
        });
    }

    public static void delete(WaTalkModel model) {
        if (model == null || model.mRoomId == null || model.mRoomId.isEmpty()) {
            return;
        }
        delete(WaTalkModel.class, equalSelection(getRoomColumn(), model.mRoomId));
        model.mDbId = -1;
    }

    public long getDbId() {
        return mDbId;
    }

    /** Builds the presenter (and with it the message provider) once. */
    public void initHelper() {
        if (mModelHelper == null) {
            mModelHelper = new ChatRoomPresenter(this);
        }
    }

    public TalkMessageProvider getProvider() {
        if (labShown) {
            return labProvider;
        }
        if (mModelHelper == null) {
            return null;
        }
        return mModelHelper.getDataSource();
    }

    /** Stores the room's fields and tells the list item showing it. */
    public void changeModel() {
        if (mDbId != -1) {
            try {
                update(this);
            } catch (Exception ignored) {
            }
        }
        if (mModelHelper != null) {
            mModelHelper.notifyChanged();
        }
    }

    /**
     * A PrivateTalkView gets the room's ChatRoomProvider: from now on getProvider hands it out, so
     * the messages the room receives go to it. Shown again, it reads the stored messages anew.
     */
    public void setTalkMessageModelChangedListener(RoomCollection callback) {
        initHelper();
        if (callback instanceof PrivateTalkView) {
            if (labProvider == null) {
                labProvider = new ChatRoomProvider(this);
                labShown = true;
            }
            labProvider.setListener(callback);
            if (!labShown) {
                labShown = true;
                labProvider.load();
            }
            return;
        }
        mModelHelper.setCallback(callback);
    }

    /** After a PrivateTalkView the room's own provider reads the stored messages again. */
    public void removeTalkMessageChangedListener() {
        if (labShown) {
            labShown = false;
            labProvider.setListener(null);
            mModelHelper.getDataSource().load();
            return;
        }
        if (mModelHelper != null) {
            mModelHelper.clearCallback();
        }
    }

    public void clearListener() {
        if (mModelHelper != null) {
            mModelHelper.clearAll();
        }
    }

    /** After the socket is back the stored messages are read again, so ones saved meanwhile show. */
    public void onSocketConnect() {
        TalkMessageProvider provider = getProvider();
        if (provider != null) {
            provider.load();
        }
    }

    /** Everything in the room counts as read from now on. */
    public void updateReadTime() {
        if (mModelHelper != null) {
            mModelHelper.markAsRead();
            return;
        }
        mLastReadTime = System.currentTimeMillis();
        mUnReadNum = 0;
        changeModel();
    }

    public boolean isHost() {
        return String.valueOf(AppConfig.getUid()).equals(mHost);
    }

    /** The first member uid that is not the current user's, or 0. */
    public int getOtherUserId() {
        try {
            JSONArray members = new JSONArray(mMembers);
            int self = AppConfig.getUid();
            for (int i = 0; i < members.length(); i++) {
                int uid = members.optInt(i);
                if (uid != 0 && uid != self) {
                    return uid;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }
}
