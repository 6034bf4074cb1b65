package cn.fenbedex.corelib.core.sqlite;

import java.util.List;

/** The listener form of a query result, for {@link QueryRunner.Builder#callback(ResultListener)}. */
public final class SqliteQuery {
    public interface ResultListener {
        void onResult(List list);
    }

    private SqliteQuery() {
    }
}
