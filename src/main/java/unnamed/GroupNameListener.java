package unnamed;

/** The length of an edited group name or announcement changed (to enable its done button). */
public interface GroupNameListener {

    default void onNameLengthChanged(int count) {
        onTextLengthChanged(count);
    }

    default void onTextLengthChanged(int count) {
    }
}
