package unnamed;

/** Dialogs stacked over the pages: what a dialog's owner hears. */
public class ViewStackManager {
    public interface DialogCallbacks extends BackPressHandler.Callback {
    }
}
