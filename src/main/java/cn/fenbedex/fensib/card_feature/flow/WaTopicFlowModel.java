package cn.fenbedex.fensib.card_feature.flow;

import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.corelib.core.sqlite.ColumnId;
import cn.fenbedex.corelib.core.sqlite.EntityTableBinding;
import cn.fenbedex.corelib.core.sqlite.LeSqliteEntityNew;
import cn.fenbedex.corelib.core.sqlite.SqlIndex;
import cn.fenbedex.corelib.core.sqlite.TableBinding;
import cn.fenbedex.corelib.core.sqlite.TableUpgradeListener;

/**
 * A post of a topic feed kept in "topic_flow" of fensib.db: the post's id and data, and its state
 * (likes, comments…) as the card last showed it, so the feed opens with what was seen.
 */
public class WaTopicFlowModel extends LeSqliteEntityNew {

    @ColumnId(id = 1)
    @SqlIndex
    public long mLegoId;

    @ColumnId(id = 2)
    @SqlIndex
    public String mTopic = "";

    public String mData;

    /** The card's ChatState as JSON text. */
    public String mStateData;

    public long mCreateTime = System.currentTimeMillis();

    public long getDbId() {
        return mDbId;
    }

    public static TableBinding bindTable() {
        return new EntityTableBinding(WaTopicFlowModel.class, "topic_flow", new TableUpgradeListener() {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, TableBinding table) {
            }
        });
    }
}
