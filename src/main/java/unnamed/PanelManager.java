package unnamed;

/** Dialog panels: what a dialog's owner hears (drag start, closed, collapsed). */
public class PanelManager {
    public interface PanelListener extends SlidePanelLayout.PanelListener {
    }
}
