package unnamed;

/** The host of slide panels: what a panel's owner hears (drag start, closed, collapsed). */
public class PanelHost {
    public interface PanelListener extends SlidePanelLayout.PanelListener {
    }
}
