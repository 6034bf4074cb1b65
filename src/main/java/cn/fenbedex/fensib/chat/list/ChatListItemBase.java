package cn.fenbedex.fensib.chat.list;

import java.util.Observable;

/**
 * Observable base for list items. Subclasses handle events by integer id in onEvent.
 */
public abstract class ChatListItemBase extends Observable {
    public boolean pinned = false;
    public String key;
    public boolean hidden = false;

    public boolean muted = false;

    public boolean expanded = false;
    public boolean locked = false;
    public boolean highlighted = false;
    public boolean checked = false;

    public boolean sticky;

    public abstract void onEvent(int eventId, Object param);
}
