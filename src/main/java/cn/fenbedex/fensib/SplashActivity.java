/*
 * Swaps views inside one activity: the splash, then WaEducationView when the first-start
 * preference is set, then LoginPage when UserManager has no session, and finally starts
 * WaMainActivity and finishes. While the login page is shown it is registered as AppUiManager's
 * fallbackHost. That registration is cleared when leaving through startMain or when the activity
 * is destroyed.
 */
package cn.fenbedex.fensib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.fenbedex.corelib.core.DataType;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.activity.LoginPage;

import unnamed.Preference;
import unnamed.UserManager;

/**
 * The launcher: shows the splash, the intro on the first run, the login when nobody is logged
 * in, then hands over to WaMainActivity.
 */
public class SplashActivity extends Activity {

    private static final long SPLASH_MILLIS = 1500L;

    // FeatureOverlayView clears this flag once the main screen has been shown.
    private final Preference eduFirstStartPref = new Preference(DataType.BOOLEAN, "is_education_first_start", true);

    private LoginPage loginPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SplashView(this));
        // The runnable is not removed on destroy, so it still fires after the user backs out
        // during the wait; the isFinishing check turns it into a no-op then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showIntroOrLogin();
                }
            }
        }, SPLASH_MILLIS);
    }

    private void showIntroOrLogin() {
        // The preference defaults to true, so a fresh install sees the intro; nothing here clears
        // it.
        if (eduFirstStartPref.getBooleanValue()) {
            setContentView(new WaEducationView(this, new ValueResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    showLoginOrMain();
                }
            }));
        } else {
            showLoginOrMain();
        }
    }

    private void showLoginOrMain() {
        if (UserManager.getInstance().hasSession()) {
            startMain(false);
            return;
        }
        loginPage = new LoginPage(this);
        loginPage.setOnLoginCallback(new ExceptionCallback() {
            @Override
            public void onComplete(Exception error) {
                // The login result is not inspected; after the callback, UserManager's new-user
                // flag becomes the needRegist extra for the main screen.
                startMain(UserManager.getInstance().isNewUser());
            }
        });
        // The login page shows the app's toasts until WaMainActivity takes over; its dismiss
        // timer runs on the task handler.
        AppUiManager.getInstance().initHandler();
        AppUiManager.getInstance().fallbackHost = loginPage;
        setContentView(loginPage);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the host is still this login page, so a host set by another screen is
        // left alone.
        if (loginPage != null && AppUiManager.getInstance().fallbackHost == loginPage) {
            AppUiManager.getInstance().fallbackHost = null;
        }
        super.onDestroy();
    }

    private void startMain(boolean needRegist) {
        // Cleared before leaving, so toasts no longer go to a login page that is about to
        // disappear.
        AppUiManager.getInstance().fallbackHost = null;
        Intent intent = new Intent(this, WaMainActivity.class);
        intent.putExtra("needRegist", needRegist);
        startActivity(intent);
        finish();
    }
}
