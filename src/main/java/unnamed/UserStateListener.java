package unnamed;

/**
 * A LoginStateListener under the names its users pick: onLogin / onLogout, and onUserChanged with
 * the previous uid after either. Override the ones needed.
 */
public interface UserStateListener extends LoginStateListener {

    default void onLogin(int uid) {
        cn.fenbedex.corelib.core.Logger.debug("UserStateListener", "login " + uid);
    }

    default void onLogout() {
        cn.fenbedex.corelib.core.Logger.debug("UserStateListener", "logout");
    }

    /** After a login or log-out; preUid is the uid before it. */
    default void onUserChanged(int preUid) {
        cn.fenbedex.corelib.core.Logger.debug("UserStateListener", "user changed from " + preUid);
    }

    @Override
    default void onStateChanged(int uid) {
        onLogin(uid);
    }

    @Override
    default void onStateCleared() {
        onLogout();
    }
}
