package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;
import cn.fenbedex.fensib.home.user.ugc.WaTodoListView;

import java.util.ArrayList;

/**
 * A to-do list posted in a group: its id, title, group and items. The items are written and read
 * one by one (TodoListApi), since the reflector does not nest them on its own.
 */
public class WaTodoListModel extends WaJSONModel implements Cloneable {

    /** What MessageParser tells a to-do piece of a post by. */
    @JsonKey(key = "type")
    public String type = "todo";

    @JsonKey(key = "id")
    public long id;

    @JsonKey(key = "title")
    public String title;

    @JsonKey(key = "group_id")
    public String groupId;

    public ArrayList<WaTodoListView.WaTodoListItemModel> list = new ArrayList<>();

    public ArrayList<WaTodoListView.WaTodoListItemModel> getList() {
        return list;
    }

    /** A copy with its own item list (the items themselves are shared). */
    @Override
    public WaTodoListModel clone() {
        WaTodoListModel copy = new WaTodoListModel();
        copy.id = id;
        copy.title = title;
        copy.groupId = groupId;
        copy.list = new ArrayList<>(list);
        return copy;
    }
}
