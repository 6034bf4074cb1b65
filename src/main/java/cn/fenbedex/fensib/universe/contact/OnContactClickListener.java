/*
 * Callback for a tap on one contact, receiving that entry's ContactItem.
 */
package cn.fenbedex.fensib.universe.contact;

public interface OnContactClickListener {

    void onClick(ContactItem contactItem);
}
