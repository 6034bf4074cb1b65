package cn.fenbedex.fensib.debug.list;

/**
 * One line of the debug overlay: what happened and when. Its text is what the overlay lists.
 */
public class WaBaseDebugItem {

    public final String title;
    public final String detail;
    public final long time;

    public WaBaseDebugItem(String title, String detail) {
        this.title = title;
        this.detail = detail;
        this.time = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return detail == null || detail.isEmpty() ? title : title + ": " + detail;
    }
}
