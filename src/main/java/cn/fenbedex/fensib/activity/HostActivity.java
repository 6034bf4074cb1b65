package cn.fenbedex.fensib.activity;

import android.content.Context;
import android.view.View;

/**
 * A screen that can show the app's toasts when no main layout is up (AppUiManager.fallbackHost).
 */
public interface HostActivity {

    Context getContext();

    void showToast(View toastView);
}
