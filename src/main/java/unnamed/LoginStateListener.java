package unnamed;

/** Hears logins (with the user id) and log-outs, through UserManager.enqueueMessage. */
public interface LoginStateListener {
    void onStateChanged(int uid);

    void onStateCleared();
}
