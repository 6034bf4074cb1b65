/*
 * Receives text shared into the app and opens an editor for its link. Each resume consumes the
 * current intent. It needs an action and a logged-in user, pulls the URL out of the text, and
 * pushes a WaEditUGCView onto the panel stack with the remaining text as the title; closing that
 * panel finishes the activity. While open, the activity is registered with AppUiManager, so other
 * code can show panels or dialogs in it; finish clears that registration.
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
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.CoreLog;
import cn.fenbedex.corelib.core.ui.RootLayout;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.ugc.WaEditUGCView;

import unnamed.BackPressHandler;
import unnamed.ClickGuard;
import unnamed.ContextResourceManager;
import unnamed.PageStackLayout;
import unnamed.SlidePanelLayout;
import unnamed.StatusBarUtils;

public class WaShareActivity extends Activity {

    private ShareLayout contentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws under a translucent status bar where supported; ShareLayout is built with the same
        // support check.
        if (StatusBarUtils.isTranslucentStatusSupported()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (StatusBarUtils.isLayoutFullscreenSupported()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        StatusBarUtils.setStatusBarColor(this, -1);

        contentLayout = new ShareLayout(this);
        setContentView(contentLayout);

        AppUiManager.getInstance().setShareActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the intent lets onResume handle a second share that arrives while the activity
        // is already running.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CoreLog.log("dev: share activity: onresume");

        Intent intent = getIntent();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // ACTION_VIEW text is read from an extra keyed by the action string rather than
        // EXTRA_TEXT. A null action, which is also what the blank intent set below has, ends here
        // without showing anything.
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            text = intent.getStringExtra(Intent.ACTION_VIEW);
        }

        // A logged-out user gets a toast, and the activity closes before the intent is cleared.
        if (!AppConfig.isLogin()) {
            AppUiManager.getInstance().showStatusToast("登录后才能收藏哦!");

            finish();
            return;
        }

        // 避免多次分享导致一直起同一个分享页
        setIntent(new Intent());

        // Empty text leaves any panel already shown in place.
        if (ClickGuard.isEmpty(text)) {
            return;
        }

        // Clears the previous share's editor so only one is stacked.
        contentLayout.panelView.removeAllViews();

        String link = ClickGuard.extractUrl(text);
        if (ClickGuard.isEmpty(link)) {
            // url 为空, 无法收藏
            finish();
            return;
        }

        // The title is the text with every occurrence of the link removed; for "Nice read "
        // followed by the link, the title is "Nice read ".
        String title = text.replace(link, "");

        WaEditUGCView view = new WaEditUGCView(this, (GroupInfoModel) null);
        view.setExternalData(title, link);

        showPanel(view, new BackPressHandler.CollectionSourceOption() {
            @Override
            public void onClosed() {
                super.onClosed();
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides any soft keyboard tied to this window when the activity leaves the foreground.
        InputMethodManager imm = (InputMethodManager) contentLayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // hasPanel pops the panel stack; when that pop returns true, the back press is consumed
        // instead of closing the activity.
        if (contentLayout.hasPanel()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The AppUiManager reference is cleared first; context resources are released only after
        // super.finish.
        AppUiManager.getInstance().setShareActivity((WaShareActivity) null);
        super.finish();

        ContextResourceManager.release(this);
    }

    public void showPanel(View view, BackPressHandler.Callback callback) {
        contentLayout.showPanel(view, callback);
    }

    /**
     * Calls the panel stack's pop, so a true result means a panel was removed.
     */
    public boolean hasPanel() {
        return contentLayout.hasPanel();
    }

    public void postDelayedTask(ActionCallback callback, long delay) {
        contentLayout.postDelayed(callback, delay);
    }

    public void showDialog(View view, SlidePanelLayout.PanelListener callback) {
        contentLayout.showDialog(view, callback);
    }

    public boolean dismissDialog() {
        return contentLayout.dismissDialog();
    }

    /**
     * Root view holding the panel stack and, added after it, a container for slide panels drawn
     * above the panels.
     */
    class ShareLayout extends RootLayout {

        private PageStackLayout panelView;
        private FrameLayout dialogContainer;

        public ShareLayout(@NonNull Context context) {
            super(context, StatusBarUtils.isTranslucentStatusSupported());

            panelView = new PageStackLayout(context);
            addView(panelView);

            dialogContainer = new FrameLayout(context);
            addView(dialogContainer);
        }

        public void showPanel(View view, BackPressHandler.Callback callback) {
            panelView.push(view, callback);
        }

        public boolean hasPanel() {
            return panelView.pop();
        }

        public void showDialog(View view, SlidePanelLayout.PanelListener callback) {
            SlidePanelLayout slidePanelLayout = new SlidePanelLayout(getContext());
            dialogContainer.addView(slidePanelLayout);
            slidePanelLayout.setContentView(view);
            slidePanelLayout.setCallback(callback);
            slidePanelLayout.setVisibility(View.VISIBLE);
            slidePanelLayout.open();
        }

        public boolean dismissDialog() {
            //关闭最上面那个
            for (int i = dialogContainer.getChildCount() - 1; i >= 0; i--) {
                SlidePanelLayout child = (SlidePanelLayout) dialogContainer.getChildAt(i);
                if (child.getMode() == SlidePanelLayout.DisplayMode.DIALOG) {
                    child.closeDeferred();
                    return true;
                }
            }

            return false;
        }
    }

}
