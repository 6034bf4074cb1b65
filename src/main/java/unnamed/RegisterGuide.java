package unnamed;

import android.app.Activity;

/**
 * Shown when the app opens right after a new account was registered (a launch with needRegist):
 * a dialog that welcomes the user; its one button closes it.
 */
public class RegisterGuide {

    public static void show(Activity activity) {
        if (ClickGuard.isContextDestroyed(activity)) {
            return;
        }
        BaseDialog dialog = new BaseDialog(activity);
        dialog.setTitleAndMessage("欢迎加入", "注册成功，现在就可以聊天、加入圈子、发布动态了");
        dialog.setButtonText("开始使用");
        dialog.show();
    }
}
