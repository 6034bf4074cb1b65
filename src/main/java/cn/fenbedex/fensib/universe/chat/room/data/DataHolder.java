/*
 * Holds one chat message's raw fields and parses its typed model lazily. ensureData calls loadData
 * only while data is null, so a null result is retried on the next call.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

public abstract class DataHolder<M> {

    public M data;

    protected abstract M loadData();

    public WaChatSqlModel sqlModel;

    public void ensureData() {
        if(data == null) {
            data = loadData();
        }
    }

    public String json;

    public String dataType;

    public String content;

    public long createTime = System.currentTimeMillis();

    public boolean loaded;

    public WaChatSqlModel getSqlModel() {
        return sqlModel;
    }

    public String talkModel;

    public boolean changed;
}
