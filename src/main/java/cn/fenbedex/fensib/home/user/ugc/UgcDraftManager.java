/*
 * Keeps the user's post drafts in an in-memory list and mirrors the whole list as one JSON array
 * string in a TypedPreference. The constructor fills the list once through load, and every save or
 * delete rewrites the stored string through persist. maxId and selectedId are shared state: a save
 * with no positive selection creates a draft with the next id and selects it, while a positive
 * selection makes the next save overwrite that draft. Readers get new lists ordered newest first,
 * optionally limited to picture drafts.
 */
package cn.fenbedex.fensib.home.user.ugc;

import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.base_model.MessageParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TypedPreference;
import unnamed.StringUtils;

public class UgcDraftManager {

    /**
     * Highest id known: load raises it to the largest stored id and each new draft takes maxId +
     * 1, so ids keep growing even after deletes.
     */
    private int maxId = 0; //最大草稿Id
    /**
     * Only values above 0 count as a selection, so both the initial 0 and the -1 set by
     * clearSelection make the next saveDraft create a new draft.
     */
    private int selectedId = 0;

    private TypedPreference storage;
    private static UgcDraftManager instance = null;

    private ArrayList<GroupSelection> drafts;

    private UgcDraftManager() {
        drafts = new ArrayList<GroupSelection>();
        storage = new TypedPreference(WaApplication.appContext, "ugc_saver", 0, "");
        load();
    }

    /**
     * Created on first call; construction runs load, so this first call reads storage.
     */
    public static UgcDraftManager getInstance() {
        if (instance == null) {
            instance = new UgcDraftManager();
        }
        return instance;
    }

    public void clearSelection() {
        selectedId = -1;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    public ArrayList<GroupSelection> getDrafts(boolean onlyPicture) {
        if (onlyPicture) {
            return getImageDrafts();
        }

        return getSortedDrafts();
    }

    /**
     * Insertion sort into a new list, newest timestamp first. A draft goes before the first entry
     * with a strictly smaller timestamp, so equal timestamps keep list order: timestamps 5, 9, 5
     * give [5], then [9, 5], then [9, 5, 5]. The entries are the manager's own draft objects.
     */
    public ArrayList<GroupSelection> getSortedDrafts() {
        ArrayList<GroupSelection> drafts = new ArrayList<GroupSelection>();
        for (int i = 0; i < this.drafts.size(); i++) {
            GroupSelection draft = this.drafts.get(i);

            int insertIdx = 0;
            for (; insertIdx < drafts.size(); insertIdx++) {
                if (drafts.get(insertIdx).timestamp < draft.timestamp) {
                    break;
                }
            }
            drafts.add(insertIdx, draft);
        }

        return drafts;
    }

    /**
     * Same ordering as getSortedDrafts, limited to drafts whose plain text passes the check below.
     */
    public ArrayList<GroupSelection> getImageDrafts() {
        ArrayList<GroupSelection> drafts = new ArrayList<GroupSelection>();
        for (int i = 0; i < this.drafts.size(); i++) {
            GroupSelection draft = this.drafts.get(i);

            // 判断是否为图片草稿：纯文本包含“图片”
            String plainText = MessageParser.toPlainText(draft.data);
            if (!(plainText.contains("图片"))) {
                continue;
            }

            int insertIdx = 0;
            for (; insertIdx < drafts.size(); insertIdx++) {
                if (drafts.get(insertIdx).timestamp < draft.timestamp) {
                    break;
                }
            }
            drafts.add(insertIdx, draft);
        }

        return drafts;
    }

    public void saveDraft(GroupInfoModel group, String data) {
        // A selection of 0 or -1 goes to the create branch through id -1.
        if (selectedId > 0) {
            saveDraftById(selectedId, group, data);
        } else {
            saveDraftById(-1, group, data);
        }
    }

    public void saveDraftById(int id, GroupInfoModel group, String data) {
        // Empty data, or data MessageParser judges to be empty text, returns without touching
        // drafts, ids, selection or storage.
        if (StringUtils.isEmpty(data)) {
            return;
        }

        if (MessageParser.isEmptyText(data)) {
            return;
        }

        // A draft keeps at most one group; a null group stores an empty list.
        ArrayList<GroupInfoModel> groups = new ArrayList<GroupInfoModel>();

        if (group != null) {
            groups.add(group);
        }

        // A positive id that is found is overwritten in place and the selection is unchanged. A
        // positive id that is not found is not reused: a new draft gets maxId + 1 and becomes the
        // selection.
        if (id > 0) {
            GroupSelection draft = this.findDraft(id);
            if (draft == null) {
                draft = new GroupSelection();
                maxId++;
                draft.id = maxId;
                drafts.add(draft);

                selectedId = maxId;
            }
            draft.groups = groups;
            draft.data = data;
            draft.timestamp = System.currentTimeMillis();
        } else {
            maxId++;
            GroupSelection draft = new GroupSelection();
            draft.id = maxId;
            draft.groups = groups;
            draft.data = data;
            draft.timestamp = System.currentTimeMillis();

            drafts.add(draft);
            selectedId = maxId;
        }

        persist();
    }

    public void deleteSelected() {
        deleteDraft(selectedId);
        selectedId = -1;
    }

    /**
     * Storage is rewritten even when no draft matched, as after deleteSelected with a selection of
     * -1.
     */
    public void deleteDraft(int id) {
        for (int i = 0; i < drafts.size(); i++) {
            GroupSelection draft = drafts.get(i);
            if (draft.id == id) {
                drafts.remove(draft);
            }
        }
        persist();
    }

    public GroupSelection findDraft(int id) {
        for (GroupSelection draft : drafts) {
            if (draft.id == id) {
                return draft;
            }
        }

        return null;
    }

    /**
     * Any parse failure, such as a malformed string or a missing id, data or timestamp, is
     * swallowed; drafts read before the failing item stay loaded. A missing groups key reads as an
     * empty string. Items are appended without clearing the list first.
     */
    public void load() {
        String s = storage.getValue();

        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                int id = item.getInt("id");
                String groupJson = item.optString("groups");
                String data = item.getString("data");
                long timestamp = item.getLong("timestamp");

                GroupSelection draft = new GroupSelection();
                draft.id = id;
                draft.data = data;
                draft.timestamp = timestamp;
                draft.parseGroups(groupJson);
                drafts.add(draft);

                if (id > maxId) {
                    maxId = id;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Serializes every draft and writes the whole array in one setValue; an exception skips the
     * write, so storage keeps its previous value.
     */
    private void persist() {
        try {
            JSONArray array = new JSONArray();
            for (GroupSelection draft : drafts) {
                JSONObject item = new JSONObject();
                item.put("id", draft.id);
                String groupJson = draft.serializeGroups();
                item.put("groups", groupJson);
                item.put("data", draft.data);
                item.put("timestamp", draft.timestamp);
                array.put(item);
            }
            storage.setValue(array.toString());
        } catch (Exception e) {
        }
    }

}
