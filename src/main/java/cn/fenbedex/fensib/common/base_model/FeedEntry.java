/*
 * Feed entry built from a parsed FeedEntryHolder and exposed through FeedEntryApi, with its type,
 * raw data string, parsed model and a ChatState. copy and clone both give a shallow duplicate that
 * shares the model, state and extra objects.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.corelib.core.sqlite.DbIgnore;

public class FeedEntry implements FeedEntryApi, Cloneable {
    public long time;
    public String type;
    /**
     * data starts as an empty string, so getData and toString see text rather than null on a
     * default-constructed entry.
     */
    public String data = "";
    @DbIgnore
    public Object dataModel;
    public String summary;
    public String extraText;
    public String source;
    public long timestamp;
    @DbIgnore
    public long sortKey;
    @DbIgnore
    public boolean enabled; // 是否可用

    @DbIgnore
    public ChatState stateModel;

    @DbIgnore
    public Object extraData;

    public FeedEntry() {
    }

    public FeedEntry(FeedEntryHolder holder) {
        type = holder.id;
        data = holder.text;
        dataModel = holder.model;
        // The holder's url slot carries what FeedParser.summarize returned, so it becomes summary
        // here, while holder.summary goes to extraText.
        summary = holder.url;
        extraText = holder.summary;
        stateModel = holder.state;
    }

    @Override
    public String toString() {
        return (" mAchievement " + type).concat(" mData " + data)
                .concat(" mSource " + source);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public Object getDataModel() {
        return dataModel;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public long getTime() {
        // Returns timestamp, not the time field; the holder constructor sets neither.
        return timestamp;
    }

    @Override
    public void update() {
    }

    @Override
    public void setStateModel(StateModel stateModel) {
        // Any other StateModel, such as WaChatStateModel, is ignored and the current state is
        // kept.
        if (stateModel instanceof ChatState) {
            this.stateModel = (ChatState) stateModel;
        }
    }

    @Override
    public StateModel getStateModel() {
        return stateModel;
    }

    @Override
    public Object getExtraData() {
        return extraData;
    }

    @Override
    public void setExtraData(Object object) {
        this.extraData = object;
    }

    @Override
    public Object getModel() {
        return this;
    }

    @Override
    public void setData(String newData) {
        data = newData;
    }

    public FeedEntry copy() {
        FeedEntry copy = null;
        try {
            // Object.clone copies fields shallowly; the class implements Cloneable, so the catch
            // only prints, and copy would return null if it ever ran.
            copy = (FeedEntry)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which calls super.clone rather than this method, so the two do not
        // recurse.
        return copy();
    }
}
