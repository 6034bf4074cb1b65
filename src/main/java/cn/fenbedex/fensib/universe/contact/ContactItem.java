/*
 * Wraps one user record as a selectable contact-list entry, exposing a display name that prefers
 * the remark over the nickname, plus a pinyin form of that name computed once at construction. The
 * selection flags back the Selectable interface used by the recycler selection code.
 */
package cn.fenbedex.fensib.universe.contact;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.select.Selectable;

import unnamed.ClickGuard;
import unnamed.PinyinHelper;

public class ContactItem implements Selectable {

    public WaUserInfoModel userInfo;
    public String pinyin;
    public int index;

    /**
     * Defaults to true, so every new item can be selected until a caller clears it.
     */
    public boolean selectable = true;

    public boolean selected;
    public boolean pinned;
    public String remark;
    public String letter;

    public ContactItem(WaUserInfoModel userInfoModel) {
        userInfo = userInfoModel;
        if (userInfo != null) {
            initPinyin();
        }
    }

    public String getDisplayName() {
        return !ClickGuard.isEmpty(this.remark) ? this.remark : this.userInfo.getNickName();
    }

    private void initPinyin() {
        // Runs only from the constructor, so pinyin is fixed at that point; setting remark later
        // changes getDisplayName but leaves pinyin as it was.
        String name = getDisplayName();
        // When the name counts as empty, pinyin stays null.
        if (ClickGuard.isEmpty(name)) {
            return;
        }
        pinyin = PinyinHelper.getInstance().toPinyin(name);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public int getUserId() {
        return userInfo.getUserId();
    }

    public String getNickName() {
        return userInfo.getNickName();
    }

    public String getAvatar() {
        return userInfo.getAvatar();
    }
}
