/*
 * One node of a topic tree, holding child topics, selection, expansion, fixed and disabled flags,
 * and a display color.
 */
package unnamed;

import java.util.ArrayList;

public class TopicItem {
    public String name;
    public long id;
    public ArrayList<TopicItem> children;
    public boolean selected;
    public boolean expanded;
    public boolean fixed;
    public boolean disabled;
    public int color;

    /**
     * Equality uses only id and name, matching hashCode, so list lookups and removals treat items
     * with the same pair as one topic.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TopicItem)) return false;
        return this.id == ((TopicItem) obj).id && this.name.equals(((TopicItem) obj).name);
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(id) + (name == null ? 0 : name.hashCode());
    }
}
