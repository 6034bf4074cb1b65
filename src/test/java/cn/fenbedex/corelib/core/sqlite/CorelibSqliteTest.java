/*
 * Exercises the annotated-entity store end to end against an SQLite file. open() registers one
 * database holding a table named chat_history for the given entity class and initialises
 * DatabaseManager. The static LeSqliteEntityNew helpers then insert, query, update and delete, and
 * tearDown releases the manager after each test. Columns are looked up by their ColumnId numbers.
 * The upgrade test opens the same file twice: first at version 1, then at version 2 with a class
 * that has an extra versioned column.
 */
package cn.fenbedex.corelib.core.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CorelibSqliteTest {

    public static class Message extends LeSqliteEntityNew {
        @ColumnId(id = 1)
        @SqlIndex
        public long mCreateTime;
        @ColumnId(id = 2)
        public String mRoom = "";
        @ColumnId(id = 3)
        @SqlUnique
        public String mKey;
        /**
         * Has no ColumnId yet is still stored: the update test reads its changed value back from
         * the table.
         */
        public boolean mRead;
        @SqlIgnore
        public Object mTransient;
    }

    /** The same table one version later, with a column more. */
    public static class MessageV2 extends LeSqliteEntityNew {
        @ColumnId(id = 1)
        public long mCreateTime;
        @ColumnId(id = 2)
        public String mRoom = "";
        @ColumnId(id = 3)
        @SqlUnique
        public String mKey;
        public boolean mRead;
        @ColumnVersion(version = 2)
        public String mNumData;
    }

    /**
     * Empty create and upgrade hooks, so any schema change the tests observe comes from the table
     * binding itself.
     */
    private static final TableUpgradeListener NO_HOOKS = new TableUpgradeListener() {
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

    @After
    public void tearDown() {
        DatabaseManager.getInstance().release();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The upgrade test relies on each call using the same file name to find its version-1 row
     * again.
     */
    private static void open(int version, Class<?> entity) {
        DatabaseDefinition db = new DatabaseDefinition("corelib_test.db", version);
        db.addTable(new EntityTableBinding(entity, "chat_history", NO_HOOKS));
        DatabaseManager.getInstance().register(db);
        DatabaseManager.getInstance().init(context());
    }

    private static Message message(String room, long time, String key) {
        Message m = new Message();
        m.mRoom = room;
        m.mCreateTime = time;
        m.mKey = key;
        return m;
    }

    @Test
    public void storesQueriesUpdatesAndDeletesRows() {
        open(1, Message.class);
        SqlColumn time = LeSqliteEntityNew.getColumn(Message.class, 1);
        SqlColumn room = LeSqliteEntityNew.getColumn(Message.class, 2);
        SqlColumn key = LeSqliteEntityNew.getColumn(Message.class, 3);

        // insertFetch returns the stored entity with its row id filled in, or null when the insert
        // is refused.
        Message first = (Message) LeSqliteEntityNew.insertFetch(message("private_7", 100, "a"));
        assertNotNull(first);
        assertNotEquals(-1, first.mDbId);
        LeSqliteEntityNew.insertFetch(message("private_7", 300, "b"));
        LeSqliteEntityNew.insertFetch(message("private_7", 200, "c"));
        LeSqliteEntityNew.insertFetch(message("group_1", 250, "d"));
        // the unique key refuses a second row with the same value
        assertNull(LeSqliteEntityNew.insertFetch(message("group_1", 260, "d")));

        // The rows are a(100), b(300) and c(200) in private_7, and d(250) in group_1. The time
        // bound drops b and the room pattern drops d. Descending time gives c then a, well under
        // the limit of 40.
        List rows = new QueryRunner.Builder(Message.class)
                .where(LeSqliteEntityNew.lessSelection(time, 300L) + " AND "
                        + LeSqliteEntityNew.likeSelection(room, "private_", true, false))
                .orderBy(time).ascending(false).limit(40).build().execute();
        assertEquals(2, rows.size());
        assertEquals(200, ((Message) rows.get(0)).mCreateTime);
        assertEquals(100, ((Message) rows.get(1)).mCreateTime);

        // a '_' in the pattern matches only itself
        assertEquals(0, LeSqliteEntityNew.query(Message.class,
                LeSqliteEntityNew.likeSelection(room, "privateX", true, false), null, true, 0).size());

        first.mRead = true;
        // An apostrophe in the new value checks that the update's quoting keeps it intact.
        first.mRoom = "it's quoted";
        assertTrue(LeSqliteEntityNew.update(first));
        List updated = LeSqliteEntityNew.query(Message.class, LeSqliteEntityNew.equalSelection(key, "a"), null, true, 0);
        assertEquals(1, updated.size());
        assertTrue(((Message) updated.get(0)).mRead);
        assertEquals("it's quoted", ((Message) updated.get(0)).mRoom);

        // Only b and c still have room private_7, since a was renamed above, so two rows go and a
        // and d remain.
        assertEquals(2, LeSqliteEntityNew.delete(Message.class, LeSqliteEntityNew.equalSelection(room, "private_7")));
        assertEquals(2, LeSqliteEntityNew.query(Message.class, null, time, true, 0).size());
    }

    @Test
    public void upgradeAddsTheNewColumnAndKeepsRows() {
        open(1, Message.class);
        LeSqliteEntityNew.insertFetch(message("room", 5, "k"));

        open(2, MessageV2.class);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(MessageV2.class);
        try (Cursor c = db.rawQuery("PRAGMA table_info(chat_history)", null)) {
            boolean found = false;
            while (c.moveToNext()) {
                found |= "mNumData".equals(c.getString(c.getColumnIndex("name")));
            }
            assertTrue(found);
        }
        // The row written under version 1 survives the upgrade, and the new column then accepts
        // and returns a value.
        List rows = LeSqliteEntityNew.query(MessageV2.class, null, null, true, 0);
        assertEquals(1, rows.size());
        MessageV2 row = (MessageV2) rows.get(0);
        assertEquals("k", row.mKey);
        row.mNumData = "{\"likes\":3}";
        assertTrue(LeSqliteEntityNew.update(row));
        assertEquals("{\"likes\":3}", ((MessageV2) LeSqliteEntityNew.query(MessageV2.class, null, null, true, 0).get(0)).mNumData);
    }
}
