/*
 * Persists one chat message as a row in the lab_chat_history SQLite table and serves it to the
 * feed through FeedEntryApi and TalkMessage. Static helpers build where clauses from the columns
 * numbered by @ColumnIndex and deliver rows through callbacks, while the two max-id lookups read
 * the list that execute() returns. The message key, built from the server id or the creation time,
 * is the unique column used to find an existing row before inserting. State lives both as JSON
 * text in mState, a plain column, and as the WaChatStateModel in mStateModel, marked
 * @NotPersisted; setStateModel, setState and insertFetchAndKeepTransient keep the two in step.
 */
package cn.fenbedex.fensib.common;

import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.sqlite.BoundTable;
import cn.fenbedex.corelib.core.sqlite.ColumnIndex;
import cn.fenbedex.corelib.core.sqlite.Indexed;
import cn.fenbedex.corelib.core.sqlite.LeSqliteEntityNew;
import cn.fenbedex.corelib.core.sqlite.NotPersisted;
import cn.fenbedex.corelib.core.sqlite.SqliteColumn;
import cn.fenbedex.corelib.core.sqlite.QueryRunner;
import cn.fenbedex.corelib.core.sqlite.SqliteQuery;
import cn.fenbedex.corelib.core.sqlite.SqliteTable;
import cn.fenbedex.corelib.core.sqlite.TableUpgradeListener;
import cn.fenbedex.corelib.core.sqlite.Unique;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.StateModel;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.common.room.chat.TalkMessage;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import java.util.List;

import unnamed.ClickGuard;
import unnamed.SendingMessageState;

public class WaLabChatModel extends LeSqliteEntityNew implements FeedEntryApi, TalkMessage {
    public String mType;
    public String mData = "";
    @NotPersisted
    public Object mDataModel;
    public String mSummary;
    public String mTo;
    public String mFrom;
    /**
     * Column indices 1 to 4 are what the private get*Column helpers pass to getColumn, so
     * renumbering them changes which column every query filters or sorts on.
     */
    @ColumnIndex(index = 3)
    @Indexed
    public long mMessageId;
    @ColumnIndex(index = 2)
    @Indexed
    public String mRoom = "";
    public String mState = "{}"; /** state 数据库存储形式，详见model  {@link WaChatStateModel}*/
    @ColumnIndex(index = 1)
    @Indexed
    public long mCreateTime = System.currentTimeMillis();
    /** 点赞数 **/
    @NotPersisted
    public long mLikeSum;
    /**
     * Held only in memory; insertFetchAndKeepTransient calls toString on it, so it must be set
     * through setStateModel or setState before that call.
     */
    @NotPersisted
    private WaChatStateModel mStateModel;

    @Unique
    @ColumnIndex(index = 4)
    public String mMessageKey;

    @NotPersisted
    private boolean mIsRefer;

    @NotPersisted
    private Object mExtraData;

    public String mUploadImage;

    /**
     * Created in both constructors and recreated by getStateUpdater if it has been cleared.
     */
    @NotPersisted
    public SendingMessageState mStateUpdater;

    public WaLabChatModel() {
        mStateUpdater = new SendingMessageState(this);
    }

    /**
     * Copies the holder's id, text, model, url and time into type, data, data model, summary and
     * creation time; the state model is left unset.
     */
    public WaLabChatModel(FeedEntryHolder entry) {
        mType = entry.id;
        mData = entry.text;
        mDataModel = entry.model;
        mSummary = entry.url;
        mCreateTime = entry.time;
        mStateUpdater = new SendingMessageState(this);
    }

    public static SqliteTable bindTable() {
        // Binds the class to the table named by Table.tableName.
        return new BoundTable(WaLabChatModel.class, Table.tableName, new TableUpgradeListener() {
            @Override
            public void onCreate(SQLiteDatabase db) {

            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }

            @Override
            public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, SqliteTable table) {

            }
        });
    }

    /**
     * Both insertFetchAndKeepTransient and update treat -1 as a model not yet stored.
     */
    public long getDbId() {
        return mDbId;
    }

    /** Stores the model unless a row with the same message key exists; either way the db id is copied back. */
    public static void insertFetchAndKeepTransient(final WaLabChatModel feedHolder) {
        if (feedHolder == null) return;
        // A model that already has a database id is neither looked up nor inserted again.
        if (feedHolder.getDbId() != -1) return;

        // mState is refreshed from the model before the row is written, so the stored text matches
        // the in-memory state; a null mStateModel throws a NullPointerException here.
        feedHolder.mState = feedHolder.mStateModel.toString();
        // The key must exist before the lookup below, which matches on it.
        feedHolder.genMessageKey();

        queryMessage(feedHolder.mMessageKey, new ValueResultCallback<WaLabChatModel>() {
            @Override
            public void onResult(WaLabChatModel previousModel) {
                // No row has this key yet, so the model is inserted and the new row's id is copied
                // back; if insertFetch returns null the id stays -1.
                if (previousModel == null) {
                    WaLabChatModel feedInDatabase = (WaLabChatModel) WaLabChatModel.insertFetch(feedHolder);
                    if (feedInDatabase == null) return;

                    feedHolder.mDbId = feedInDatabase.mDbId;
                    return;
                }

                // A row with the same key already exists, so its id is adopted and nothing new is
                // written; two models with the same server id map to one row.
                feedHolder.mDbId = previousModel.mDbId;
            }
        });
    }

    private static SqliteColumn getTimeColumn() {
        return getColumn(WaLabChatModel.class, 1);
    }

    private static SqliteColumn getMessageColumn() {
        return getColumn(WaLabChatModel.class, 3);
    }

    private static SqliteColumn getMessageKeyColumn() {
        return getColumn(WaLabChatModel.class, 4);
    }

    private static SqliteColumn getRoomColumn() {
        return getColumn(WaLabChatModel.class, 2);
    }

    public static void queryHistory(String room, long time, final ValueResultCallback<List> callback) {
        // Picks rows of room whose time column passes lessSelection against time, newest first, at
        // most 40 per call.
        new QueryRunner.Builder(WaLabChatModel.class).where(lessSelection(getTimeColumn(), time) + " AND " + equalSelection(getRoomColumn(), room))
                .orderBy(getTimeColumn())
                .ascending(false)
                .limit(40)
                .callback(new SqliteQuery.ResultListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && !list.isEmpty()) {
                            for (Object chatModel : list) {
                                boolean isChatModel = chatModel instanceof WaLabChatModel;
                            }
                        }

                        // The list, which may be null or empty, goes to the callback unchanged.
                        callback.onResult(list);
                    }
                })
                .build().execute();
    }

    public static void queryMessage(String messageKey, final ValueResultCallback<WaLabChatModel> callback) {
        new QueryRunner.Builder(WaLabChatModel.class)
                .where(equalSelection(getMessageKeyColumn(), messageKey))
                .callback(new SqliteQuery.ResultListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && !list.isEmpty()) {
                            // Only the first match is passed on; the key column is marked @Unique.
                            callback.onResult((WaLabChatModel) list.get(0));
                            return;
                        }

                        // Both a null and an empty result report null, which
                        // insertFetchAndKeepTransient reads as no existing row.
                        callback.onResult(null);
                    }
                }).build().execute();
    }

    public static void queryHistoryByRoomAndTime(String room, long time, final ValueResultCallback<List> callback) {
        // Unlike queryHistory this matches the exact creation time, so it finds messages of room
        // created in the same millisecond.
        new QueryRunner.Builder(WaLabChatModel.class).where(equalSelection(getTimeColumn(), time) + " AND " + equalSelection(getRoomColumn(), room))
                .orderBy(getTimeColumn())
                .ascending(false)
                .limit(40)
                .callback(new SqliteQuery.ResultListener() {
                    @Override
                    public void onResult(List list) {
                        callback.onResult(list);
                    }
                })
                .build().execute();
    }

    /** Returns the newer messages if there are at least 40 of them, otherwise the latest history page. */
    public static void queryUnreadAndHistory(final String room, long time, final ValueResultCallback<List> callback) {
        // No limit is set here, so every matching row is loaded.
        final String where = largeSelection(getTimeColumn(), time) + " AND " + equalSelection(getRoomColumn(), room);
        new QueryRunner.Builder(WaLabChatModel.class).where(where).orderBy(getTimeColumn()).ascending(false).callback(new SqliteQuery.ResultListener() {
            @Override
            public void onResult(List list) {
                // With 40 or more matching rows the whole list is returned, which can exceed 40;
                // with fewer, for example 12, those rows are dropped and the history page is
                // returned instead.
                if (list != null && list.size() >= 40) {
                    callback.onResult(list);
                    return;
                }

                // Uses the current time rather than time, so the fallback page is the latest one
                // regardless of what the caller passed.
                queryHistory(room, System.currentTimeMillis(), callback);
            }
        }).build().execute();
    }

    public static long getPrivateMaxMessageId() {
        // Filters to rows with a message id above 0 whose room matches the private_ prefix
        // pattern, then keeps the one with the highest id.
        String statement = largeSelection(getMessageColumn(), 0L) + " AND "
                + likeSelection(getRoomColumn(), "private_", true, false);
        // Reads the list that execute() returns directly rather than waiting for a callback.
        List list = new QueryRunner.Builder(WaLabChatModel.class).where(statement).orderBy(getMessageColumn()).ascending(false).limit(1).build().execute();
        if (list != null && !list.isEmpty()) {
            return ((WaLabChatModel) list.get(0)).mMessageId;
        }

        // 0 means no matching private message with a server id is stored.
        return 0;
    }

    public static void deleteRoom(String room) {
        // Returns without deleting when ClickGuard.isEmpty reports the room as empty.
        if(ClickGuard.isEmpty(room)){
            return;
        }
        LeSqliteEntityNew.delete(WaLabChatModel.class, equalSelection(getRoomColumn(), room));
    }

    public static long getExpertMaxMessageId() {
        // Same lookup as getPrivateMaxMessageId but for rooms matching the expert_ prefix,
        // returning 0 when none is found.
        String statement = largeSelection(getMessageColumn(), 0L) + " AND "
                + likeSelection(getRoomColumn(), "expert_", true, false);
        List list = new QueryRunner.Builder(WaLabChatModel.class).where(statement).orderBy(getMessageColumn()).ascending(false).limit(1).build().execute();
        if (list != null && !list.isEmpty()) {
            return ((WaLabChatModel) list.get(0)).mMessageId;
        }

        return 0;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getData() {
        return mData;
    }

    @Override
    public Object getDataModel() {
        return mDataModel;
    }

    @Override
    public String getSummary() {
        return mSummary;
    }

    @Override
    public long getTime() {
        return mCreateTime;
    }

    @Override
    public void setStateModel(StateModel model) {
        // Any other StateModel type is ignored, leaving both mStateModel and mState as they were.
        if (model instanceof WaChatStateModel) {
            mStateModel = (WaChatStateModel) model;
            mState = mStateModel.toString();
        }
    }

    /**
     * The reverse direction of setStateModel: the text is stored as given and parsed into the
     * model with JsonReflector.
     */
    public void setState(String chatState){
        mState=chatState;
        mStateModel = JsonReflector.fromJsonString(WaChatStateModel.class, chatState);
    }

    @Override
    public long getSortValue() {
        return mCreateTime;
    }

    @Override
    public WaChatStateModel getStateModel() {
        return mStateModel;
    }

    @Override
    public void update() {
        // Models never inserted keep mDbId -1 and are skipped; the key is regenerated first so a
        // server id learned after insertion replaces the time-based key, and any failure in the
        // update is swallowed.
        if (mDbId != -1) {
            genMessageKey();
            try {
                super.update(this);
            } catch (Exception e) {
            }
        }
    }

    /** Uses the server message id when known, otherwise a key derived from the creation time. */
    public String genMessageKey() {
        // With id 5000 the key is "5000"; with no id and creation time 5000 it is "5000_", so the
        // trailing underscore keeps a time-based key from colliding with an id-based one.
        if (mMessageId != 0) {
            mMessageKey = mMessageId + "";
        } else {
            mMessageKey = mCreateTime + "_";
        }

        return mMessageKey;
    }

    @Override
    public Object getModel() {
        return this;
    }

    @Override
    public Object getExtraData() {
        return mExtraData;
    }

    @Override
    public void setExtraData(Object extraData){
        mExtraData=extraData;
    }

    @Override
    public void setData(String data) {
        mData = data;
    }

    @Override
    public void setType(String type) {
        mType = type;
    }

    @Override
    public long getUniqueId() {
        // Reports the server message id, which is 0 until one is assigned.
        return mMessageId;
    }

    @Override
    public boolean didSkipUnReadCheck() {
        // Notification messages and messages whose mFrom is userbot_ plus the current user id
        // (userbot_42 for user 42) skip the unread check.
        boolean systemMessage = "notification".equals(mType);
        return systemMessage || ("userbot_" + AppConfig.getUserId()).equals(mFrom);
    }

    private static class Table {
        /**
         * Name of the table that bindTable binds this class to.
         */
        public static String tableName = "lab_chat_history";
    }

    public SendingMessageState getStateUpdater() {
        // Recreated on demand because the public field can be set to null from outside.
        if(mStateUpdater == null) {
            mStateUpdater = new SendingMessageState(this);
        }

        return mStateUpdater;
    }
}
