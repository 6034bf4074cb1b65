package cn.fenbedex.fensib.chat.list;

/**
 * Selection callback. The parameter is the selected item itself.
 */
public interface ChatItemListener {
    public void onItemSelected(ChatListItem position);
}
