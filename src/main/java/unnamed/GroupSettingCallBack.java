package unnamed;

/** Hands an edited group setting (name, announcement) to whoever saves it. */
public interface GroupSettingCallBack {

    default void onCallBack(String value) {
        onSubmit(value);
    }

    default void onSubmit(String value) {
    }
}
