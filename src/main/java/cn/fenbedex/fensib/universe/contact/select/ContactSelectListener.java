/*
 * Receives the picker's confirmed contacts and decides which of the selected contacts to pass on.
 */
package cn.fenbedex.fensib.universe.contact.select;

import java.util.ArrayList;

import cn.fenbedex.fensib.universe.contact.ContactItem;

public interface ContactSelectListener {

    void onContactsSelected(ArrayList<ContactItem> contacts);

    /**
     * The default passes only items whose selected flag is set.
     */
    default boolean canSelect(ContactItem item){
        return item.selected;
    }
}
