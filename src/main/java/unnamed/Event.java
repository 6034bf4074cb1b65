package unnamed;

import java.util.ArrayList;

/** A picker result posted on MainThreadEventBus: its type (WaPictureSelectActivity.TYPE_*) and the chosen path(s). */
public class Event {
    public int type;
    public String path;
    public String item;
    public ArrayList items;
}
