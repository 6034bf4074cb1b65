/*
 * Receives events when a contact is added to or removed from the selection.
 */
package cn.fenbedex.fensib.universe.contact.select;

import cn.fenbedex.fensib.universe.contact.ContactItem;

public interface MemberChangeListener {

    void onMemberAdd(ContactItem member);

    void onMemberRemove(ContactItem member);
}
