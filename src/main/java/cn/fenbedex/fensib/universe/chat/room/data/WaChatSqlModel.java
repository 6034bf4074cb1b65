/*
 * Stores chat messages as rows of the lab_chat_history SQLite table and reads them back for chat
 * rooms. Each row is found by mMessageKey, which genMessageKey builds from the server message id
 * or the creation time. insertFetchAndKeepTransient and update both rebuild the key before they
 * write. Static helpers build where clauses from the ColumnId-numbered columns: the history
 * queries pass rows to callbacks, newest first, while the max-id queries return at once. Instance
 * methods expose the fields through FeedEntryApi and TalkMessage and keep the mState text in step
 * with the state model.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.corelib.core.Logger;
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
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.StateModel;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.common.room.chat.TalkMessage;

import java.util.List;

import unnamed.ClickGuard;
import unnamed.MessageSendTracker;

public class WaChatSqlModel extends LeSqliteEntityNew implements FeedEntryApi, TalkMessage {

    /**
     * Column ids 1 to 4 are the ids that getTimeColumn, getRoomColumn, getMessageColumn and
     * getMessageKeyColumn look up, so renumbering them changes those queries.
     */
    @ColumnId(id = 1)
    @SqlIndex
    public long mCreateTime = System.currentTimeMillis();


    @ColumnId(id = 2)
    @SqlIndex
    public String mRoom = "";

    /**
     * Server message id. A value of 0 means there is none yet, so genMessageKey falls back to the
     * creation time and getUniqueId returns 0.
     */
    @ColumnId(id = 3)
    @SqlIndex
    public long mMessageId;

    /**
     * Lookup key for a row. genMessageKey rebuilds it before insertFetchAndKeepTransient and
     * update use it.
     */
    @ColumnId(id = 4)
    @SqlUnique
    public String mMessageKey;

    public String mType;

    public String mSummary;

    @SqlIgnore
    private Object mExtraData;

    @SqlIgnore
    public Object mDataModel;

    public String mData = "";

    public String mFrom;

    /**
     * State kept as text. It starts as an empty JSON object, and setStateModel replaces it with
     * the model's toString.
     */
    public String mState = "{}";

    @SqlIgnore
    public MessageSendTracker mStateUpdater;

    @SqlIgnore
    private WaChatStateModel mStateModel;

    public WaChatSqlModel() {
        mStateUpdater = new MessageSendTracker(this);
    }

    /**
     * Copies a feed entry into a message: text becomes mData, id becomes mType, url becomes
     * mSummary, time becomes mCreateTime and model becomes mDataModel.
     */
    public WaChatSqlModel(FeedEntryHolder holder) {
        mData = holder.text;
        mType = holder.id;
        mSummary = holder.url;
        mCreateTime = holder.time;
        mDataModel = holder.model;
        mStateUpdater = new MessageSendTracker(this);
    }

    /**
     * Binds this class to the lab_chat_history table. The create and upgrade callbacks do nothing
     * here.
     */
    public static TableBinding bindTable() {
        return new EntityTableBinding(WaChatSqlModel.class, ChatTable.tableName, new TableUpgradeListener() {
            @Override
            public void onCreate(SQLiteDatabase table) { }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }

            @Override
            public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, TableBinding table) {

            }
        });
    }

    /**
     * Stores a message once and copies the row's dbId back onto it. A model that already has a
     * dbId is skipped. Otherwise its key is looked up: a stored row gives its dbId, and if there
     * is none, insertFetch adds the row and its dbId is copied. A null insert result leaves dbId
     * at -1.
     */
    public static void insertFetchAndKeepTransient(final WaChatSqlModel sqlModel) {
        if (sqlModel == null) return;
        if (sqlModel.getDbId() != -1) return;
        // The key must be set before the lookup, because queryMessage matches on it.
        sqlModel.genMessageKey();
        queryMessage(sqlModel.mMessageKey, new ValueResultCallback<WaChatSqlModel>() {
            @Override
            public void onResult(WaChatSqlModel result) {
                if (result == null) {
                    WaChatSqlModel ret = (WaChatSqlModel) insertFetch(sqlModel);
                    if (ret == null) return;
                    sqlModel.mDbId = ret.mDbId;
                } else {
                    sqlModel.mDbId = result.mDbId;
                }
            }
        });
    }

    private static class ChatTable {

        public static String tableName = "lab_chat_history";

    }

    private static SqlColumn getTimeColumn() {
        return getColumn(WaChatSqlModel.class, 1);
    }

    private static SqlColumn getMessageColumn() {
        return getColumn(WaChatSqlModel.class, 3);
    }

    private static SqlColumn getMessageKeyColumn() {
        return getColumn(WaChatSqlModel.class, 4);
    }

    private static SqlColumn getRoomColumn() {
        return getColumn(WaChatSqlModel.class, 2);
    }

    /**
     * Loads up to 40 messages of one room whose time passes lessSelection against cursor, newest
     * first.
     */
    public static void queryHistory(final String room, long cursor, final ValueResultCallback<List> callback) {
        new QueryRunner.Builder(WaChatSqlModel.class).where(lessSelection(getTimeColumn(), cursor) + " AND " + equalSelection(getRoomColumn(),
                        room))
                .orderBy(getTimeColumn()).ascending(false)
                .limit(40).callback(new QueryRunner.Callback() {
            @Override
            public void onQueryResult(List result) {
                if (result != null && !result.isEmpty()) {
                    for (Object item : result) {
                        boolean isModel = item instanceof WaChatSqlModel;
                    }
                }
                // The callback receives the list as returned, which may be null or empty.
                callback.onResult(result);
            }
        }).build().execute();
    }

    /**
     * Looks up messages by key and hands the callback the first match, or null when nothing
     * matches.
     */
    public static void queryMessage(String key, final ValueResultCallback<WaChatSqlModel> callback) {
        new QueryRunner.Builder(WaChatSqlModel.class).where(equalSelection(getMessageKeyColumn(), key)).callback(new QueryRunner.Callback() {
            @Override
            public void onQueryResult(List result) {
                if (result == null || result.isEmpty()) {
                    callback.onResult(null);
                } else {
                    callback.onResult((WaChatSqlModel) result.get(0));
                }
            }
        }).build().execute();
    }

    /**
     * Uses the same room filter as queryHistory but matches the creation time exactly against
     * cursor, newest first, capped at 40 rows.
     */
    public static void queryHistoryByRoomAndTime(String room, long cursor, final ValueResultCallback<List> callback) {
        new QueryRunner.Builder(WaChatSqlModel.class).where(equalSelection(getTimeColumn(), cursor) + " AND " + equalSelection(getRoomColumn(),
                        room))
                .orderBy(getTimeColumn()).ascending(false)
                .limit(40).callback(new QueryRunner.Callback() {
            @Override
            public void onQueryResult(List result) {
                callback.onResult(result);
            }
        }).build().execute();
    }

    /**
     * Fetches room messages newer than timestamp by largeSelection, with no row limit. With 40 or
     * more results, say 55, all 55 go to the callback. With fewer, say 12, those rows are dropped
     * and queryHistory loads the 40 newest before the current time instead.
     */
    public static void queryUnreadAndHistory(final String room, final long timestamp, final ValueResultCallback<List> callback) {
        new QueryRunner.Builder(WaChatSqlModel.class).where(largeSelection(getTimeColumn(), timestamp) + " AND " + equalSelection(getRoomColumn(),
                        room))
                .orderBy(getTimeColumn()).ascending(false).callback(new QueryRunner.Callback() {
            @Override
            public void onQueryResult(List result) {
                if (result != null && result.size() >= 40) {
                    callback.onResult(result);
                } else {
                    queryHistory(room, System.currentTimeMillis(), callback);
                }
            }
        }).build().execute();
    }

    /**
     * Runs the query synchronously and returns the largest positive message id among rooms matched
     * by likeSelection with "private_", or 0 when no row matches.
     */
    public static long getPrivateMaxMessageId() {
        List result = new QueryRunner.Builder(WaChatSqlModel.class).where(largeSelection(getMessageColumn(), 0L) + " AND " + likeSelection(getRoomColumn(), "private_",
                        true, false))
                .orderBy(getMessageColumn()).ascending(false).limit(1).build().execute();
        if (result == null || result.isEmpty()) return 0;

        WaChatSqlModel head = (WaChatSqlModel) result.get(0);

        return head.mMessageId;

    }

    /**
     * Removes every stored message of one room. The delete is skipped when ClickGuard.isEmpty
     * reports the room empty.
     */
    public static void deleteRoom(String room) {
        if (ClickGuard.isEmpty(room)) return;
        delete(WaChatSqlModel.class, equalSelection(getRoomColumn(), room));
    }

    /**
     * Works like getPrivateMaxMessageId but for rooms matched with "expert_".
     */
    public static long getExpertMaxMessageId() {
        List result = new QueryRunner.Builder(WaChatSqlModel.class).where(largeSelection(getMessageColumn(), 0L) + " AND " + likeSelection(getRoomColumn(), "expert_",
                        true, false))
                .orderBy(getMessageColumn()).ascending(false).limit(1).build().execute();
        if (result == null || result.isEmpty()) return 0;

        WaChatSqlModel head = (WaChatSqlModel) result.get(0);

        return head.mMessageId;
    }

    /**
     * A dbId of -1 marks a model that is not yet stored; insertFetchAndKeepTransient and update
     * both test for it.
     */
    public long getDbId() {
        return mDbId;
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

    public void setState(String state) {
        mState = state;
    }

    /**
     * Sorting uses the creation time, the same value getTime returns.
     */
    @Override
    public long getSortValue() {
        return mCreateTime;
    }

    /**
     * Writes changes only for stored rows. The key is rebuilt first, so a message stored with key
     * "1234_" from time 1234 is saved with key "42" once mMessageId becomes 42. Failures are
     * logged, not thrown.
     */
    @Override
    public void update() {
        if (mDbId != -1) {
            genMessageKey();
            try {
                update(this);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Builds the key from mMessageId when it is nonzero, e.g. 42 gives "42". Otherwise it uses the
     * creation time plus an underscore, e.g. 1234 gives "1234_".
     */
    public String genMessageKey() {
        if (mMessageId != 0) {
            mMessageKey = "" + mMessageId;
        } else {
            mMessageKey = mCreateTime + "_";
        }
        return mMessageKey;
    }

    @Override
    public Object getExtraData() {
        return mExtraData;
    }

    @Override
    public void setExtraData(Object extraData) {
        mExtraData = extraData;
    }

    @Override
    public void setData(String data) {
        mData = data;
    }

    @Override
    public void setType(String s) {
        mType = s;
    }

    @Override
    public Object getModel() {
        return this;
    }

    @Override
    public WaChatStateModel getStateModel() {
        return mStateModel;
    }

    @Override
    public void setStateModel(StateModel model) {
        // Other StateModel types are ignored; the stored text follows the model.
        if (model instanceof WaChatStateModel) {
            mStateModel = (WaChatStateModel) model;
            mState = mStateModel.toString();
        }
    }

    /**
     * The unique id is the server message id, so it is 0 for messages that have none.
     */
    @Override
    public long getUniqueId() {
        return mMessageId;
    }

    /**
     * Notifications, and messages whose sender is "userbot_" plus the current uid, skip the unread
     * check.
     */
    @Override
    public boolean didSkipUnReadCheck() {
        if ("notification".equals(mType)) return true;
        return ("userbot_" + AppConfig.getUid()).equals(mFrom);
    }

    /**
     * Creates a new tracker if the public field has been set to null.
     */
    public MessageSendTracker getStateUpdater() {
        if (mStateUpdater == null) {
            mStateUpdater = new MessageSendTracker(this);
        }
        return mStateUpdater;
    }

    /**
     * A message is the user's own when mFrom equals "userbot_" plus the current uid, the same test
     * didSkipUnReadCheck uses.
     */
    public boolean isSelf() {
        return ("userbot_" + AppConfig.getUid()).equals(mFrom);
    }

}
