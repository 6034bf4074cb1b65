package unnamed;

/**
 * Receives what MainThreadEventBus posts. Implementers override onEvent or onPictureSelected (each hands
 * on to the other).
 */
public interface EventListener {

    default void onEvent(Object event) {
        onPictureSelected(event);
    }

    default void onPictureSelected(Object event) {
        onEvent(event);
    }
}
