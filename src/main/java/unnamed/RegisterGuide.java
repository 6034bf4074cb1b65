package unnamed;

import android.app.Activity;

import cn.fenbedex.corelib.core.ExceptionCallback;

/**
 * Shown when the app is opened to register (a launch with needRegist): a dialog that invites the
 * user to sign up, and opens the login and register page on 去注册.
 */
public class RegisterGuide {

    public static void show(Activity activity) {
        if (ClickGuard.isContextDestroyed(activity)) {
            return;
        }
        BaseDialog dialog = new BaseDialog(activity);
        dialog.setTitleAndMessage("欢迎加入", "注册账号后就可以聊天、加入圈子、发布动态了");
        dialog.setCancelText("稍后");
        dialog.setButtonText("去注册");
        dialog.setConfirmCallback(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                UserManager.getInstance().showLogin();
            }
        });
        dialog.show();
    }
}
