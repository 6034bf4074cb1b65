package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/** The groups page's column: its sections (my groups, recommended groups) stacked top to bottom. */
public class GroupsLayout extends LinearLayout {

    public GroupsLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
