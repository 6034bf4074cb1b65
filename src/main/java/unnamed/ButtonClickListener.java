package unnamed;

/**
 * The taps of a bottom button bar. Implementations override one name per button; each default
 * hands on to the next name of the same button.
 */
public interface ButtonClickListener {

    /** The single button of a one-button bar is its confirm button. */
    default void onButtonClick() {
        onConfirmClick();
    }

    default void onConfirmClick() {
        onConfirm();
    }

    default void onConfirm() {
    }

    default void onCancelClick() {
        onCancel();
    }

    default void onCancel() {
    }
}
