package cn.fenbedex.fensib.framework.media;

import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.corelib.core.sqlite.ColumnId;
import cn.fenbedex.corelib.core.sqlite.EntityTableBinding;
import cn.fenbedex.corelib.core.sqlite.LeSqliteEntityNew;
import cn.fenbedex.corelib.core.sqlite.QueryRunner;
import cn.fenbedex.corelib.core.sqlite.SqlUnique;
import cn.fenbedex.corelib.core.sqlite.TableBinding;
import cn.fenbedex.corelib.core.sqlite.TableUpgradeListener;

import java.util.List;

/**
 * A resolved video source kept in "media_data" of fensib.db: the source address (unique), the
 * address the player plays, the cover and the post it belongs to.
 */
public class WaMediaDataEntity extends LeSqliteEntityNew {

    @ColumnId(id = 1)
    @SqlUnique
    public String mSourceUrl = "";

    public String mPlayUrl;

    public String mCoverUrl;

    public long mLegoId;

    public long mUpdateTime;

    public static TableBinding bindTable() {
        return new EntityTableBinding(WaMediaDataEntity.class, "media_data", new TableUpgradeListener() {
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

    /** The stored entry of this source, or null. */
    public static WaMediaDataEntity find(String sourceUrl) {
        List rows = new QueryRunner.Builder(WaMediaDataEntity.class)
                .where(equalSelection(getColumn(WaMediaDataEntity.class, 1), sourceUrl)).limit(1).build().execute();
        return rows == null || rows.isEmpty() ? null : (WaMediaDataEntity) rows.get(0);
    }

    /** Stores the entry, replacing a stored one of the same source. */
    public static void save(WaMediaDataEntity entity) {
        WaMediaDataEntity stored = find(entity.mSourceUrl);
        entity.mUpdateTime = System.currentTimeMillis();
        if (stored == null) {
            insert(entity);
        } else {
            entity.mDbId = stored.mDbId;
            update(entity);
        }
    }
}
