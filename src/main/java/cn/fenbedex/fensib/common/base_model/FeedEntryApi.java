/*
 * Contract for a feed entry: a type, a raw data string, the model parsed from it, a summary, a
 * time, a state model and an extra object.
 */
package cn.fenbedex.fensib.common.base_model;

public interface FeedEntryApi {
    String getType();
    void setType(String type);
    String getData();
    Object getDataModel(); // 消息中解析出来的数据结构 模型
    String getSummary();
    long getTime();
    void update();
    void setStateModel(StateModel stateModel);
    StateModel getStateModel();
    Object getExtraData();
    void setExtraData(Object object);

    Object getModel();

    void setData(String newData);
}
