/*
 * Hosts the short-video screen in a fullscreen activity. start stores the caller's listener in a
 * static before launching. Permissions 8, 15 and 3 are requested one after another; once all are
 * granted, a ShortVideoPresenter built with that listener is pushed onto the panel stack, and any
 * denial finishes. Closing the presenter also finishes. finish and onDestroy clear the static
 * state together with the video session.
 */
package cn.fenbedex.fensib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.RootLayout;

import unnamed.BackPressHandler;
import unnamed.ContextResourceManager;
import unnamed.PageStackLayout;
import unnamed.ShortVideoPresenter;
import unnamed.ShortVideoSession;
import unnamed.StatusBarUtils;
import unnamed.VideoPickListener;
import unnamed.VideoState;

public class WaShortVideoActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so between those two calls it refers to the live
     * activity.
     */
    public static WaShortVideoActivity instance;

    /**
     * Written by start and read when the presenter is created; it survives finish and is cleared
     * only in onDestroy.
     */
    private static VideoPickListener pendingData;
    /**
     * Set through setCallback and cleared in finish.
     */
    private static ValueResultCallback pendingCallback;

    private ContentLayout contentLayout;

    /**
     * The listener must be stored before startActivity because it is not carried in the intent.
     */
    public static void start(Context context, VideoPickListener callback) {
        pendingData = callback;

        Intent intent = new Intent(context, WaShortVideoActivity.class);
        context.startActivity(intent);
    }

    public static void setCallback(ValueResultCallback callback) {
        pendingCallback = callback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        if (StatusBarUtils.isTranslucentStatusSupported()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (StatusBarUtils.isLayoutFullscreenSupported()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Exceptions from setting FLAG_FULLSCREEN are swallowed so the screen still opens.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
        }

        StatusBarUtils.setStatusBarColor(this, -1);

        contentLayout = new ContentLayout(this);
        setContentView(contentLayout);

        // The three requests are nested, so each one is asked only after the previous one is
        // granted, and the presenter appears only when all three pass.
        PermissionManager.getInstance().requestPermissionFrom(8, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.getInstance().requestPermissionFrom(15, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        PermissionManager.getInstance().requestPermissionFrom(3, new PermissionManager.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                contentLayout.showPanel(new ShortVideoPresenter(WaShortVideoActivity.this, pendingData), new BackPressHandler.CollectionSourceOption() {
                                    @Override
                                    public void onClosed() {
                                        super.onClosed();
                                        // finish is posted through runOnUiThread so it runs on the
                                        // UI thread whichever thread delivers onClosed.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onDenied() {
                                finish();
                            }
                        }, WaShortVideoActivity.this);
                    }

                    @Override
                    public void onDenied() {
                        finish();
                    }
                }, WaShortVideoActivity.this);
            }

            @Override
            public void onDenied() {
                finish();
            }
        }, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; the open screen is not rebuilt for it.
        setIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();

        InputMethodManager imm = (InputMethodManager) contentLayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // A successful pop of the panel stack consumes the back press.
        if (contentLayout.hasPanel()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Cleanup runs after super.finish and releases the pending callback, context resources,
        // the short video session and VideoState.current; pendingData waits for onDestroy.
        super.finish();

        pendingCallback = null;

        ContextResourceManager.release(this);

        ShortVideoSession.release();

        VideoState.current = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        pendingData = null;
        instance = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean hasPanel() {
        return contentLayout.hasPanel();
    }

    public boolean isDialogShown() {
        // Returns the panel stack's popTo(0) result.
        return contentLayout.panelView.popTo(0);
    }

    class ContentLayout extends RootLayout {

        private PageStackLayout panelView;

        public ContentLayout(@NonNull Context context) {
            super(context, StatusBarUtils.isTranslucentStatusSupported());

            panelView = new PageStackLayout(context);
            addView(panelView);
        }

        public void showPanel(View view, BackPressHandler.Callback callback) {
            panelView.push(view, callback);
        }

        public boolean hasPanel() {
            return panelView.pop();
        }

    }

}
