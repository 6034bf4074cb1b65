/*
 * Holds one entity query's settings, copied from a Builder when build() is called, so later
 * changes to that builder leave built runners untouched. execute() runs the query on the calling
 * thread through SqliteQueryHelper.query and passes the same list to the optional callback before
 * returning it.
 */
package cn.fenbedex.corelib.core.sqlite;

import java.util.List;

/**
 * One entity query, built with {@link Builder}: {@link #execute()} runs it at once, hands the rows
 * (or null on failure) to the callback if one is set, and returns them.
 */
public class QueryRunner {
    /**
     * Receives the list execute() returns, including null when the entity has no open table or the
     * query fails.
     */
    public interface Callback {
        void onQueryResult(List result);
    }

    protected final Class<?> entityClass;
    protected final String where;
    protected final SqliteColumn orderBy;
    protected final boolean ascending;
    protected final int limit;
    protected final Callback callback;

    protected QueryRunner(Builder builder) {
        this.entityClass = builder.entityClass;
        this.where = builder.where;
        this.orderBy = builder.orderBy;
        this.ascending = builder.ascending;
        this.limit = builder.limit;
        this.callback = builder.callback;
    }

    /**
     * Blocks the calling thread for the whole query; the callback, if any, runs on that same
     * thread before the result is returned.
     */
    public List execute() {
        List result = SqliteQueryHelper.query(entityClass, where, orderBy, ascending, limit);
        if (callback != null) {
            callback.onQueryResult(result);
        }
        return result;
    }

    public static class Builder {
        private final Class<?> entityClass;
        private String where;
        private SqliteColumn orderBy;
        /**
         * Defaults to true, so an orderBy without ascending(false) sorts ASC; it has no effect
         * when no orderBy is set.
         */
        private boolean ascending = true;
        private int limit;
        private Callback callback;

        public Builder(Class<?> entityClass) {
            this.entityClass = entityClass;
        }

        public Builder where(String where) {
            this.where = where;
            return this;
        }

        public Builder orderBy(SqliteColumn column) {
            this.orderBy = column;
            return this;
        }

        /** Ascending unless told otherwise. */
        public Builder ascending(boolean ascending) {
            this.ascending = ascending;
            return this;
        }

        /** At most this many rows; 0 (the default) for all. */
        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder callback(final SqliteQuery.ResultListener listener) {
            // A null listener clears any callback set before, instead of wrapping null.
            this.callback = listener == null ? null : new Callback() {
                @Override
                public void onQueryResult(List result) {
                    listener.onResult(result);
                }
            };
            return this;
        }

        public QueryRunner build() {
            return new QueryRunner(this);
        }
    }
}
