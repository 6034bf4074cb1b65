/*
 * Registers the app's SQLite database definition with DatabaseManager and then initializes the
 * manager. Registering must happen first so that init sees the definition. FensibDatabase names
 * the file, sets schema version 18, and binds the media-data and topic-flow tables.
 */
package cn.fenbedex.fensib;

import android.content.Context;

import cn.fenbedex.corelib.core.CoreBase;
import cn.fenbedex.corelib.core.sqlite.DatabaseDefinition;
import cn.fenbedex.corelib.core.sqlite.DatabaseManager;
import cn.fenbedex.corelib.core.sqlite.UpgradeCallback;
import cn.fenbedex.fensib.card_feature.flow.WaTopicFlowModel;
import cn.fenbedex.fensib.framework.media.WaMediaDataEntity;

public class DatabaseInit extends CoreBase {

    public static void initDatabase(Context context) {
        registerDatabase();
        DatabaseManager.getInstance().init(context);
    }


    private static void registerDatabase() {
        DatabaseManager.getInstance().register(new FensibDatabase());
    }


    public static class FensibDatabase extends DatabaseDefinition {
        public FensibDatabase() {
            super("fensib.db", 18);
            // The upgrade callback is empty, so onUpgrade runs no migration code of its own.
            setUpgradeCallback(new UpgradeCallback() {
                @Override
                public void onUpgrade() {
                }
            });
            bindTables();
        }

        private void bindTables() {
            addTable(WaMediaDataEntity.bindTable());
            addTable(WaTopicFlowModel.bindTable());
        }
    }
}
