/*
 * Builds the flat list behind a sectioned group view: owned, topped, managed and joined groups,
 * each block led by a header row that is itself a GroupInfoModel with isFavorite set and its title
 * in notice. Callers fill the four lists through the merge methods, set joinedCount, then call
 * buildSections. A merge into a non-empty section keeps the existing model objects, matched by
 * groupId, updating them in place and reordering them to follow the new data.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import java.util.ArrayList;
import java.util.Iterator;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

public class GroupSections {
    private GroupInfoModel toppedHeader;
    private GroupInfoModel managedHeader;
    private GroupInfoModel mineHeader;
    private GroupInfoModel allHeader;
    /**
     * Set by the caller and shown in the all-groups header in place of the size of joinedGroups.
     */
    public int joinedCount;
    private boolean isMine;
    public ArrayList<GroupInfoModel> ownedGroups;
    public ArrayList<GroupInfoModel> toppedGroups;
    public ArrayList<GroupInfoModel> managedGroups;
    public ArrayList<GroupInfoModel> joinedGroups;

    public GroupSections(boolean isMine) {
        this.isMine = isMine;
        mineHeader = new GroupInfoModel();
        mineHeader.isFavorite = true;
        // Header titles get their counts later, in buildSections.
        mineHeader.notice = isMine ? "我的圈子" : "TA的圈子";
        toppedHeader = new GroupInfoModel();
        toppedHeader.isFavorite = true;
        toppedHeader.notice = "特别关注的圈子";
        managedHeader = new GroupInfoModel();
        managedHeader.isFavorite = true;
        managedHeader.notice = "我管理的圈子";
        allHeader = new GroupInfoModel();
        allHeader.isFavorite = true;
        allHeader.notice = "全部圈子";
        ownedGroups = new ArrayList<>();
        toppedGroups = new ArrayList<>();
        managedGroups = new ArrayList<>();
        joinedGroups = new ArrayList<>();
    }

    public void mergeOwnedGroups(ArrayList<GroupInfoModel> groups) {
        // Null or empty input empties the section rather than keeping old items; the other merge
        // methods follow the same rule.
        if (groups == null || groups.isEmpty()) {
            ownedGroups.clear();
            return;
        }
        if (ownedGroups.isEmpty()) {
            ownedGroups.addAll(groups);
        } else {
            mergeInto(groups, ownedGroups);
        }
    }

    public void mergeToppedGroups(ArrayList<GroupInfoModel> groups) {
        if (groups == null || groups.isEmpty()) {
            toppedGroups.clear();
            return;
        }
        if (toppedGroups.isEmpty()) {
            toppedGroups.addAll(groups);
        } else {
            mergeInto(groups, toppedGroups);
        }
    }

    public void mergeManagedGroups(ArrayList<GroupInfoModel> groups) {
        if (groups == null || groups.isEmpty()) {
            managedGroups.clear();
            return;
        }
        if(managedGroups.isEmpty()){
            managedGroups.addAll(groups);
        }else{
            mergeInto(groups,managedGroups);
        }
    }

    public void mergeJoinedGroups(ArrayList<GroupInfoModel> groups) {
        if (groups == null || groups.isEmpty()) {
            joinedGroups.clear();
            return;
        }
        if(joinedGroups.isEmpty()){
            joinedGroups.addAll(groups);
        }else{
            mergeInto(groups,joinedGroups);
        }
    }

    public ArrayList<GroupInfoModel> buildSections() {
        ArrayList<GroupInfoModel> capacity = new ArrayList<>();
        if (!ownedGroups.isEmpty()) {
            // Headers are added only for non-empty sections, in the fixed order owned, topped,
            // managed, joined; with 3 owned, 2 managed and 10 joined groups the list has 1 + 3 + 1
            // + 2 + 1 + 10 = 18 entries.
            mineHeader.notice = (isMine ? "我的圈子" : "TA的圈子")+ "（" + ownedGroups.size() + "）";
            capacity.add(mineHeader);
            capacity.addAll(ownedGroups);
        }
        if (!toppedGroups.isEmpty()) {
            toppedHeader.notice = "特别关注的圈子（" + toppedGroups.size() + "）";
            capacity.add(toppedHeader);
            capacity.addAll(toppedGroups);
        }
        if (!managedGroups.isEmpty()) {
            managedHeader.notice = "我管理的圈子（" + managedGroups.size() + "）";
            capacity.add(managedHeader);
            capacity.addAll(managedGroups);
        }
        if (!joinedGroups.isEmpty()) {
            // With 10 joined groups loaded and joinedCount 25, this title shows 25.
            allHeader.notice = "全部圈子（" + joinedCount + "）";
            capacity.add(allHeader);
            capacity.addAll(joinedGroups);
        }
        return capacity;
    }

    /**
     * Drops old items whose groupId is absent from newData; mergeGroupItem also refreshes each
     * kept item from its match.
     */
    private void removeMissing(ArrayList<GroupInfoModel> newData, ArrayList<GroupInfoModel> oldData) {
        Iterator<GroupInfoModel> iterator = oldData.iterator();
        while (iterator.hasNext()) {
            if (!mergeGroupItem(newData, iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Copies the first new item with the same groupId into oldItem and reports whether one was
     * found.
     */
    private boolean mergeGroupItem(ArrayList<GroupInfoModel> newData, GroupInfoModel oldItem) {
        for (GroupInfoModel item : newData) {
            if (item.groupId.equals(oldItem.groupId)) {
                oldItem.copyFrom(item);
                return true;
            }
        }
        return false;
    }

    private void mergeInto(ArrayList<GroupInfoModel> newData, ArrayList<GroupInfoModel> oldData) {
        // After removal, oldData holds only ids found in newData, so the loop below only inserts
        // or moves items.
        removeMissing(newData, oldData);
        if (oldData.isEmpty()) {
            oldData.addAll(newData);
            return;
        }
        // Reorder the old list to follow the new order, updating kept items in place
        for (int i = 0; i < newData.size(); i++) {
            GroupInfoModel group = newData.get(i);
            // Example: old [A, B, C], new [C, A, D]. Removal leaves [A, C]; C at index 1 moves to
            // 0, giving [C, A]; A already sits at 1 and is updated; D is absent and inserted at 2,
            // giving [C, A, D].
            int index = indexOfGroup(group, oldData);
            if (index == -1) {
                oldData.add(i, group);
            } else if (index == i) {
                oldData.get(i).copyFrom(group);
            } else {
                GroupInfoModel old = oldData.remove(index);
                old.copyFrom(group);
                // When i lies past the last index after the removal, the item is appended instead
                // of inserted at i.
                if (oldData.size() - 1 < i) {
                    oldData.add(old);
                } else {
                    oldData.add(i, old);
                }
            }
        }
    }

    /**
     * Linear search by groupId; returns -1 when absent.
     */
    private int indexOfGroup(GroupInfoModel group, ArrayList<GroupInfoModel> oldData) {
        for (int i = 0; i < oldData.size(); i++) {
            GroupInfoModel item = oldData.get(i);
            if (item.groupId.equals(group.groupId)) {
                return i;
            }
        }
        return -1;
    }

}
