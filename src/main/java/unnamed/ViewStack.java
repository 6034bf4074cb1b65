package unnamed;

/** The stack of pages and panels shown over the main layout. */
public class ViewStack {

    /**
     * A page option that also hears when its show animation ended (the panel finished opening,
     * which is when it collapses into its resting place).
     */
    public static class CollectionSourceOption extends BackPressHandler.CollectionSourceOption {

        @Override
        public void onCollapse() {
            onShowEnd();
        }

        public void onShowEnd() {
        }
    }
}
