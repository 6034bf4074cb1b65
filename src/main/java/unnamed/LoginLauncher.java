package unnamed;

import android.content.Context;

/** Opens the login page from anywhere (the profile header while logged out). */
public class LoginLauncher {

    public static void launch(Context context) {
        UserManager.getInstance().showLoginView(null);
    }
}
