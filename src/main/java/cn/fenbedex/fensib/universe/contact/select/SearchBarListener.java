/*
 * Receives search bar focus changes and every change to the search text.
 */
package cn.fenbedex.fensib.universe.contact.select;

public interface SearchBarListener {

    void onSearchActiveChanged(boolean active);
    void onSearchTextChanged(String search);
}
