/*
 * A process-wide singleton that sends UI requests from across the app to one on-screen host. That
 * host is a FeatureOverlayView set through setRootLayout, or, when that is absent, a
 * WaShareActivity set through setShareActivity; a HostActivity is used only for toasts. Pages go
 * on a feature stack, dialogs and sheets on a panel layer, menus on popup containers and cards on
 * an overlay layer, and most methods return quietly when no host is set. Posted work runs on a
 * main-looper Handler that initHandler must create; before that, posts go through the share
 * activity or are dropped. It also turns shared links into jump types that handleJump opens,
 * passes bean-count changes to listeners, fetches QR-code URLs over HTTP and saves views as PNG
 * posters.
 */
package cn.fenbedex.fensib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.CoreBase;
import cn.fenbedex.corelib.core.PreloadTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.corelib.core.TaskManager;
import cn.fenbedex.corelib.core.ui.PopupContainer;
import cn.fenbedex.corelib.core.ui.PopupView;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.activity.HostActivity;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.card_feature.recommend.RecommendManager;
import cn.fenbedex.fensib.chat.group.GroupRoomInfo;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.share.ShareManager;
import cn.fenbedex.fensib.framework.webview.WebPageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.activity.ActivityEditView;
import cn.fenbedex.fensib.activity.vote.VoteEditEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.BackPressHandler;
import unnamed.ActionDialog;
import unnamed.BaseDialog;
import unnamed.ChatRoomView;
import unnamed.ClickGuard;
import unnamed.FeatureOverlayView;
import unnamed.GestureDialog;
import unnamed.HttpClient;
import unnamed.InputDialog;
import unnamed.JoinGroupView;
import unnamed.PopupMenuLayer;
import unnamed.SlidePanelLayout;
import unnamed.StorageUtils;
import unnamed.ToastView;
import unnamed.Tracker;
import unnamed.TitledContainer;
import unnamed.UserManager;
import unnamed.UserProfileView;
import unnamed.ChatItemMenu;
import unnamed.ViewUtils;
import unnamed.WebViewContainer;

public class AppUiManager extends CoreBase {

    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance after a
     * release builds a fresh manager that needs initHandler and setRootLayout again.
     */
    private static AppUiManager instance;
    /** The host activity on screen; WaMainActivity sets it when created and clears it when destroyed. */
    public static Activity currentActivity;
    /**
     * Secondary host. When it is set, handleBack, openWebPage and postTaskDelayed (without a
     * handler) use it ahead of or instead of the container.
     */
    private WaShareActivity shareActivity;
    /**
     * Listeners registered through addBeanListener and removeBeanListener, keyed by identity, so
     * adding the same listener twice keeps one entry.
     */
    private List<PairResultCallback<Integer, Integer>> progressListeners;
    private List<PairResultCallback<Integer, Long>> beanListeners;
    /**
     * When true, consumeBackPress treats every back press as consumed, unless a loaded chat is
     * refreshed first.
     */
    private boolean backHandled;
    /**
     * Main-looper handler behind postTask, postTaskDelayed and cancelTask; null until initHandler
     * runs and again after release.
     */
    private Handler handler;
    /**
     * Used only by the toast methods, as their host when the container is null.
     */
    public HostActivity fallbackHost;
    /**
     * Main host for pages, panels, popups, masks and toasts; nearly every method checks it for
     * null before using it.
     */
    public FeatureOverlayView container;
    /**
     * Only stored and read through its accessors; nothing else in this class uses it.
     */
    private boolean beanPending;
    private boolean flagged;

    public AppUiManager() {
        backHandled = false;
        progressListeners = new ArrayList();
        beanListeners = new ArrayList();
        flagged = false;
    }

    public boolean isBeanPending() {
        return this.beanPending;
    }

    public void setBeanPending(boolean beanPending) {
        this.beanPending = beanPending;
    }

    /**
     * Registers into the progress list that notifyBeanListeners walks; a listener already present
     * is not added again.
     */
    public void addBeanListener(PairResultCallback<Integer, Integer> listener) {
        if (!this.progressListeners.contains(listener)) {
            this.progressListeners.add(listener);
        }
    }

    public void removeBeanListener(PairResultCallback<Integer, Integer> listener) {
        this.progressListeners.remove(listener);
    }

    /**
     * Skips listeners entirely when the first argument is zero or negative, so callers can pass
     * raw deltas without filtering them.
     */
    public void notifyBeanListeners(int total, int bean) {
        if (total <= 0) {
            return;
        }
        if (this.progressListeners.isEmpty()) {
            return;
        }
        for (PairResultCallback<Integer, Integer> cb : this.progressListeners) {
            cb.onResult(total, bean);
        }
    }

    /**
     * Parses a JSON payload and reacts only to a non-zero delta. For total_bean 50 and
     * total_bean_delta 5, listeners receive (5, 50) and a task is posted that calls
     * setItemLevel(null, 5). For a delta of -3, notifyBeanListeners and setItemLevel both ignore
     * it, yet the method still returns true. Unparseable input or a zero delta returns false.
     */
    public boolean applyBeanDelta(String beanKey) {
        JSONObject beanData = ClickGuard.parseJson(beanKey);
        if (beanData == null) {
            return false;
        }
        int total = beanData.optInt("total_bean", 0);
        final int delta = beanData.optInt("total_bean_delta", 0);
        if (delta == 0) {
            return false;
        }
        // A total of zero skips the listeners but still lets the reward task below be posted.
        if (total != 0) {
            AppUiManager.getInstance().notifyBeanListeners(delta, total);
        }
        // Posted rather than run in place, so the reward display happens on the main thread even
        // when the payload arrives elsewhere.
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void execute() {
                AppUiManager.getInstance().setItemLevel((ValueResultCallback) null, delta);
            }
        });
        return true;
    }

    /**
     * Double-checked creation: the unsynchronised null check avoids locking once the instance
     * exists, and the second check inside the lock keeps two racing threads from building two
     * managers.
     */
    public static AppUiManager getInstance() {
        if (instance == null) {
            synchronized (AppUiManager.class) {
                if (instance == null) {
                    instance = new AppUiManager();
                }
            }
        }
        return instance;
    }

    public void setRootLayout(FeatureOverlayView frameLayout) {
        this.container = frameLayout;
    }

    /**
     * Must run on startup before posted work can reach the main thread; until then postTask falls
     * back to postTaskDelayed's share-activity path.
     */
    public void initHandler() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public PopupContainer getPopupLayer() {
        if (this.container == null) {
            return null;
        }
        return this.container.getPopupContainer();
    }

    public PopupContainer getTopPopupLayer() {
        if (this.container == null) {
            return null;
        }
        return this.container.getTopPopupContainer();
    }

    public void setShareActivity(WaShareActivity activity) {
        this.shareActivity = activity;
    }

    @Override
    public void onModelChanged(PreloadTask task) {
        TaskManager.getInstance().preload(task);
    }

    /**
     * With no handler this becomes a zero-delay postTaskDelayed, which goes to the share activity
     * or, with neither present, drops the task without running it.
     */
    public void postTask(ActionCallback task) {
        if (this.handler == null) {
            postTaskDelayed(task, 0L);
        } else {
            this.handler.post(task);
        }
    }

    public void postTaskDelayed(final ActionCallback task, long delayMillis) {
        if (this.handler == null) {
            // Wraps the task so the share activity's own delayed queue runs it; cancelTask cannot
            // remove such a wrapped task, because cancelTask only looks at the handler.
            if (this.shareActivity != null) {
                this.shareActivity.postDelayedTask(new ActionCallback(null, false) {
                    @Override
                    public void execute() {
                        task.execute();
                    }
                }, delayMillis);
                return;
            }
            return;
        }
        this.handler.postDelayed(task, delayMillis);
    }

    public void cancelTask(Runnable task) {
        if (this.handler == null) {
            return;
        }
        this.handler.removeCallbacks(task);
    }

    public void onModelChanged(GroupInfoModel model) {
    }

    @Override
    public void onCleared() {
    }

    /**
     * Opens a non-immersive card, then gives it an object to share and turns off its navigation.
     */
    public void showCardWithObject(String url, Object shareObject) {
        WebViewContainer webView = createCard(url, false);
        webView.setShareObj(shareObject);
        webView.setNeedNav(false);
    }

    public void openCard(String url) {
        createCard(url, false);
    }

    public void openFullCard(String url) {
        createCard(url, true);
    }

    /**
     * Back presses walk the web view's history through canGoBack and goBack before the card
     * closes. The listener never locks and never consumes touches.
     */
    public WebViewContainer createCard(String url, boolean immersive) {
        // Built from getContext(), so it uses the container's context or, without a container, the
        // share activity.
        final WebViewContainer cardView = new WebViewContainer(getContext());
        cardView.loadUrl(url);
        if (immersive) {
            cardView.enableVideoMode();
        }
        // Hands the card to showViewWithListener, which places it on the share activity's panel or
        // on the container's feature stack.
        AppUiManager.getInstance().showViewWithListener(cardView, new BackPressHandler.Listener() {
            @Override
            public boolean isLocked() {
                return false;
            }

            @Override
            public boolean canGoBack() {
                return cardView.canGoBack();
            }

            @Override
            public void goBack() {
                cardView.goBack();
            }

            @Override
            public boolean onTouch(boolean dragging, MotionEvent event, View dragView) {
                return false;
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }
        });
        return cardView;
    }

    public void showPage(String url) {
        showView(new cn.fenbedex.fensib.WebViewContainer(this.container.getContext(), url));
    }

    public void showGroupNotification(long groupId) {
        getInstance().showView(new NotificationDetailView(this.container.getContext(), Long.valueOf(groupId).longValue(), false));
    }

    public void showGroupNotificationWithModel(long groupId, String identity, WaTalkModel model) {
        NotificationDetailView notifyDetail = new NotificationDetailView(this.container.getContext(), Long.valueOf(groupId).longValue(), false);
        notifyDetail.showSendTo(identity, model);
        getInstance().showView(notifyDetail);
    }

    public void closeTop() {
        this.container.closeTopPanel();
    }

    /**
     * Pushes the view with a default back-press callback, so back closes it without extra
     * handling.
     */
    public void showView(View view) {
        showViewWithListener(view, new BackPressHandler.CollectionSourceOption());
    }

    /**
     * The view's own context decides the host first: a view built in a WaShareActivity always
     * opens there, even when the container exists.
     */
    public void showViewWithListener(View view, BackPressHandler.Callback listener) {
        if (view.getContext() instanceof WaShareActivity) {
            ((WaShareActivity) view.getContext()).showPanel(view, listener);
            return;
        }
        if (this.container == null) {
            return;
        }
        // Tracker failures are swallowed, so a tracking problem cannot stop the page from opening.
        try {
            Tracker.reset();
        } catch (Exception e) {
        }
        // The keyboard is hidden before the push, so it does not stay open over the new page.
        getInstance().hideKeyboard();
        this.container.showFeature(view, listener);
    }

    /**
     * Returns the host's answer for the back press. With a share activity the result is just
     * whether it has a panel; with no container it returns true. Otherwise it hides the keyboard,
     * schedules the loading tip to hide and lets the container dismiss its top dialog.
     */
    public boolean handleBack() {
        if (this.shareActivity != null) {
            return this.shareActivity.hasPanel();
        }
        if (this.container == null) {
            return true;
        }
        hideKeyboard();
        refreshData();
        return this.container.dismissDialog(true);
    }

    public View getTopFeature() {
        if (this.container == null) {
            return null;
        }
        return this.container.getTopFeatureView();
    }

    /**
     * Returns true when the caller should stop: a repeated fast click, a blocked context, or no
     * session. Only a signed-in user passing both click checks gets false. The checks run in this
     * order, so a fast second tap returns before it can trigger a second login prompt.
     */
    public boolean ensureReady() {
        if (ClickGuard.isFastClick()) {
            return true;
        }
        if (ClickGuard.isContextBlocked(getContext())) {
            return true;
        }
        if (UserManager.getInstance().hasSession()) {
            return false;
        }
        UserManager.getInstance().promptLogin();
        return true;
    }

    public void showLoading() {
        if (this.container == null) {
            return;
        }
        this.container.hideLoading();
    }

    /**
     * Ids of zero or below return false without reaching the container; otherwise the result is
     * what the container's dismissFeatureAt reports.
     */
    public boolean isFeatureShown(int id) {
        if (id <= 0) {
            return false;
        }
        if (this.container != null) {
            return this.container.dismissFeatureAt(id);
        }
        return false;
    }

    /**
     * A null class returns false; otherwise the result comes from the container's
     * dismissFeatureOfType for that class.
     */
    public boolean containsFeature(Class clazz) {
        if (clazz == null) {
            return false;
        }
        if (this.container != null) {
            return this.container.dismissFeatureOfType(clazz);
        }
        return false;
    }

    public boolean containsTopFeature(Class clazz) {
        if (clazz == null) {
            return false;
        }
        if (this.container != null) {
            return this.container.containsFeatureOfType(clazz);
        }
        return false;
    }

    /**
     * Reads the container without a null check, so it needs setRootLayout to have run.
     */
    public boolean hasOverlay() {
        return this.container.dismissAllFeatures();
    }

    public void showDarkToast(String message) {
        showToast(message, -1308622848);
    }

    public void showToast(String message, int backgroundColor) {
        showColoredToast(message, backgroundColor, false);
    }

    /**
     * Builds a rounded white-text toast (14 sp, 16 dp side and 3 dp vertical padding) and hands it
     * to removePopup, which shows it on the container or the fallback host. When ClickGuard is not
     * ready the call reposts itself, retrying on each pass until it is. The alwaysVisible flag is
     * copied onto the toast's persistent field.
     */
    public void showColoredToast(final String message, final int backgroundColor, final boolean alwaysVisible) {
        Context context;
        if (this.container == null && this.fallbackHost == null) {
            return;
        }
        // Not ready yet: retry on the main thread
        if (!ClickGuard.isReady()) {
            getInstance().postTask(new ActionCallback() {
                @Override
                public void execute() {
                    AppUiManager.this.showColoredToast(message, backgroundColor, alwaysVisible);
                }
            });
            return;
        }
        // The container's context wins over the fallback host's; the final null branch cannot be
        // reached after the early return above.
        if (this.container != null) {
            context = this.container.getContext();
        } else if (this.fallbackHost != null) {
            context = this.fallbackHost.getContext();
        } else {
            context = null;
        }
        ToastView toastView = new ToastView(context);
        toastView.persistent = alwaysVisible;
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextSize(14.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // Elevation only exists from Lollipop on, so older devices get a flat toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setElevation(3.0f);
        }
        textView.setPadding(UiUtils.dpToPx(context, 16), ViewUtils.dpToPxRounded(3), UiUtils.dpToPx(context, 16), ViewUtils.dpToPxRounded(3));
        ViewUtils.setRoundCorners(textView, backgroundColor, ViewUtils.dpToPxRounded(6));
        toastView.setContentView(textView);
        getInstance().removePopup(toastView);
    }

    public void showTopToast(String message) {
        showBottomToast(message, -2531776);
    }

    public void showInfoToast(String message) {
        showBottomToast(message, -11092854);
    }

    /**
     * Same flow as showColoredToast, but with 15 sp text, 6 dp vertical padding and no persistent
     * flag.
     */
    public void showBottomToast(final String message, final int backgroundColor) {
        Context context;
        if (this.container == null && this.fallbackHost == null) {
            return;
        }
        if (!ClickGuard.isReady()) {
            getInstance().postTask(new ActionCallback() {
                @Override
                public void execute() {
                    AppUiManager.this.showBottomToast(message, backgroundColor);
                }
            });
            return;
        }
        if (this.container != null) {
            context = this.container.getContext();
        } else if (this.fallbackHost != null) {
            context = this.fallbackHost.getContext();
        } else {
            context = null;
        }
        ToastView toastView = new ToastView(context);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextSize(15.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setElevation(3.0f);
        }
        textView.setPadding(UiUtils.dpToPx(context, 16), ViewUtils.dpToPxRounded(6), UiUtils.dpToPx(context, 16), ViewUtils.dpToPxRounded(6));
        ViewUtils.setRoundCorners(textView, backgroundColor, ViewUtils.dpToPxRounded(6));
        toastView.setContentView(textView);
        removePopup(toastView);
    }

    public void showWarningToast(String message) {
        showToast(message, -2531776);
    }

    public void showSuccessToast(String message) {
        showToast(message, -11092854);
    }

    /**
     * Chooses a style by substring: the first check wins, so a message holding both the success
     * and the failure marker gets the success style. Messages with neither marker get the third
     * colour.
     */
    public void showStatusToast(String message) {
        if (message.contains("成功")) {
            showSuccessToast(message);
        } else if (message.contains("失败") || message.contains("错误")) {
            showWarningToast(message);
        } else {
            showToast(message, -11884328);
        }
    }

    /**
     * Despite the name it shows the toast: on the container when one is set, else on the fallback
     * host, else nowhere.
     */
    private void removePopup(View toastView) {
        if (this.container != null) {
            this.container.showToast(toastView);
        } else if (this.fallbackHost != null) {
            this.fallbackHost.showToast(toastView);
        }
    }

    /**
     * Returns null when there is neither a container nor a share activity, so callers must check
     * before using the dialog.
     */
    public ActionDialog createDialog() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return new ActionDialog(context);
    }

    public void showGestureView(View view) {
        if (this.container == null) {
            return;
        }
        GestureDialog gestureDialog = new GestureDialog(this.container.getContext());
        gestureDialog.setContentView(view);
        // The gesture dialog supplies its own drag area; the panel listener passed here ignores
        // all three events.
        this.container.showCardAt(gestureDialog, gestureDialog.getGestureArea(), new SlidePanelLayout.PanelListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onCollapse() {
            }
        });
    }

    public boolean hasPopup() {
        if (this.container == null) {
            return false;
        }
        return this.container.dismissHalfPanel();
    }

    /**
     * Passes a null listener, so the panel's drag and close events go unheard.
     */
    public BaseDialog showSimpleDialog(String content) {
        return showDialog(content, (SlidePanelLayout.PanelListener) null);
    }

    /**
     * Needs a container, since the dialog and text view take its context before attachView's
     * share-activity fallback could help. The action button only dismisses the dialog.
     */
    public BaseDialog showDialog(String content, SlidePanelLayout.PanelListener listener) {
        final BaseDialog dialog = new BaseDialog(this.container.getContext());
        dialog.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textView = new TextView(this.container.getContext());
        textView.setText(content);
        textView.setTextSize(16.0f);
        textView.setGravity(Gravity.CENTER);
        int padding = UiUtils.dpToPx(this.container.getContext(), 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(this.container.getContext().getResources().getColor(R.color.wechat_card_fg_secondary));
        dialog.setContentView(textView);
        getInstance().attachView(dialog, listener);
        return dialog;
    }

    public InputDialog showConfirmDialog(Context context, String titleText, SlidePanelLayout.PanelListener listener) {
        return showConfirmDialogWithTitle(context, titleText, "", listener);
    }

    public InputDialog showConfirmDialogWithTitle(Context context, String titleText, String description, final SlidePanelLayout.PanelListener listener) {
        InputDialog inputDialog = new InputDialog(context, titleText, description);
        // Wraps the caller's listener so the keyboard is hidden as soon as a drag starts; a null
        // listener still works, because each callback checks it before forwarding.
        getInstance().attachView(inputDialog, new SlidePanelLayout.PanelListener() {
            @Override
            public void onDragStart() {
                AppUiManager.getInstance().hideKeyboard();
                if (listener != null) {
                    listener.onDragStart();
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onCollapse() {
                if (listener != null) {
                    listener.onCollapse();
                }
            }
        });
        return inputDialog;
    }

    /**
     * Panel layer: the container shows the view, or, without one, the share activity shows it as a
     * dialog; with neither the view is not shown.
     */
    public void attachView(View view, SlidePanelLayout.PanelListener listener) {
        if (this.container == null) {
            if (this.shareActivity != null) {
                this.shareActivity.showDialog(view, listener);
                return;
            }
            return;
        }
        this.container.showPanel(view, listener);
    }

    /**
     * On the share-activity path the dialog is dismissed but false is still returned, so callers
     * cannot tell whether anything closed.
     */
    public boolean popTop() {
        if (this.container == null) {
            if (this.shareActivity != null) {
                this.shareActivity.dismissDialog();
            }
            return false;
        }
        return this.container.dismissTopPanel();
    }

    public void attachTopView(View view, SlidePanelLayout.PanelListener listener) {
        if (this.container == null) {
            return;
        }
        this.container.showContentPanel(view, listener);
    }

    /**
     * The share activity takes precedence and opens the page as a panel; in that branch the
     * listener is not used.
     */
    public void openWebPage(String url, SlidePanelLayout.PanelListener listener) {
        if (this.shareActivity != null) {
            WebPageView webView = new WebPageView(this.shareActivity);
            webView.loadUrl(url);
            this.shareActivity.showPanel((View) webView, (BackPressHandler.Listener) null);
            return;
        }
        if (this.container == null) {
            return;
        }
        this.container.showTextPanel(url, listener);
    }

    public void showWebPage(Context ctx, String url) {
        WebPageView webView = new WebPageView(ctx);
        webView.loadUrl(url);
        getInstance().showView(webView);
    }

    public void showTitledView(String title, View content) {
        TitledContainer titledContainer = new TitledContainer(content.getContext());
        titledContainer.setTitle(title);
        titledContainer.setContent(content);
        getInstance().showView(titledContainer);
    }

    public void openLink(String link, SlidePanelLayout.PanelListener listener) {
        if (this.container == null) {
            return;
        }
        // Links containing the sign-in path get a text panel with a fixed background colour; every
        // other link uses the default panel.
        if (link.contains("group/signin")) {
            this.container.showTextPanelWithBackground(link, -141498, listener);
        } else {
            this.container.showTextPanelDefault(link, listener);
        }
    }

    public boolean hasFloating() {
        if (this.container == null) {
            return false;
        }
        return this.container.dismissFullPanel();
    }

    public void hideKeyboard() {
        if (this.container == null) {
            return;
        }
        // Flags 0 hide the keyboard unconditionally.
        InputMethodManager keyboard = (InputMethodManager) this.container.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(this.container.getWindowToken(), 0);
        }
    }

    public FeatureOverlayView getHost() {
        return this.container;
    }

    /**
     * Falls back to the share activity when there is no container; many callers pass this result
     * straight to constructors, so it is null only when neither host is set.
     */
    public Context getContext() {
        if (this.container == null) {
            if (this.shareActivity != null) {
                return this.shareActivity;
            }
            return null;
        }
        return this.container.getContext();
    }

    /**
     * Needs a container, because getPopupLayer returns null without one and show is called on the
     * result unchecked.
     */
    public void showPopupAt(PopupView view, Point in) {
        PopupContainer layer = getPopupLayer();
        layer.show(view, in);
    }

    public void showTopPopupAt(PopupView view, Point anchorPoint) {
        PopupContainer layer = getTopPopupLayer();
        layer.show(view, anchorPoint);
    }

    public void showFullScreen(View view) {
        if (this.container == null) {
            return;
        }
        this.container.showMaskContent(view, true);
    }

    public boolean isOverlayShowing() {
        if (this.container == null) {
            return false;
        }
        return this.container.isMaskVisible();
    }

    public void closeOverlay() {
        if (this.container == null) {
            return;
        }
        this.container.hideMaskAnimated();
    }

    /**
     * Each check ends the walk when it applies, and true means the press was consumed. A loaded
     * chat is refreshed first, then the backHandled flag consumes every press, then a visible mask
     * is closed. Only then does the popup layer get to handle the press; with no layer the press
     * passes on.
     */
    public boolean consumeBackPress() {
        if (ShareManager.getInstance().isChatLoaded()) {
            ShareManager.getInstance().refresh();
            return true;
        }
        if (this.backHandled) {
            return true;
        }
        if (getInstance().isOverlayShowing()) {
            getInstance().closeOverlay();
            return true;
        }
        if (getPopupLayer() != null) {
            return getPopupLayer().handleBack();
        }
        return false;
    }

    public void setBackHandled(boolean handled) {
        this.backHandled = handled;
    }

    /**
     * Cancels all pending handler work and drops the container, then clears the singleton; a
     * second call does nothing, because the instance is already null.
     */
    public static void release() {
        if (instance == null) {
            return;
        }
        instance.cleanup();
        instance = null;
    }

    /**
     * Needs initHandler to have run, since the handler is dereferenced without a check.
     */
    private void cleanup() {
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
        this.container = null;
    }

    /**
     * Puts a spinner in the container's mask layer; clearOverlays or closeOverlay removes it with
     * the mask animation.
     */
    public void showProgressBar() {
        if (this.container == null) {
            return;
        }
        ProgressBar progressBar = new ProgressBar(getContext());
        this.container.showMaskContent(progressBar, true);
    }

    public void clearOverlays() {
        if (this.container == null) {
            return;
        }
        this.container.hideMaskAnimated();
    }

    public void setSize(int totalCount, int currentCount) {
        if (this.container == null) {
            return;
        }
        this.container.showRandomFloatingImage(totalCount, currentCount);
    }

    public void moveItem(ValueResultCallback callback, int count, int value) {
        if (this.container == null) {
            return;
        }
        this.container.showPlainFloatingImage(callback, count, value);
    }

    public void animateItem(ValueResultCallback callback, int count, int value) {
        if (this.container == null) {
            return;
        }
        this.container.showIconBadge(callback, count, value);
    }

    public void dropItem(ValueResultCallback callback, int count, int value) {
        if (this.container == null) {
            return;
        }
        this.container.showTintedFloatingImage(callback, count, value);
    }

    /**
     * Levels of zero or below are ignored, which is what lets applyBeanDelta post negative deltas
     * without showing a reward.
     */
    public void setItemLevel(ValueResultCallback callback, int level) {
        if (this.container == null) {
            return;
        }
        if (level <= 0) {
            return;
        }
        this.container.showTaskReward(callback, level);
    }

    /**
     * Needs a host context, since getContext() is dereferenced directly.
     */
    public void showToastResource(int resId) {
        showDarkToast(getContext().getResources().getString(resId));
    }

    public void clearTopFeature() {
        if (this.container == null) {
            return;
        }
        this.container.clearBottomLayer();
    }

    /**
     * As with showViewWithListener, a view built in a WaShareActivity goes to that activity's
     * panel; otherwise it joins the container's system popups, or is dropped when there is no
     * container.
     */
    public void showOverlayView(View view) {
        if (view.getContext() instanceof WaShareActivity) {
            ((WaShareActivity) view.getContext()).showPanel(view, (BackPressHandler.Listener) null);
        } else if (this.container == null) {
        } else {
            this.container.addSysPopup(view);
        }
    }

    public boolean isViewShown(View view) {
        if (this.container == null) {
            return false;
        }
        return this.container.containsSysPopup(view);
    }

    public void attachToOverlay(View view) {
        if (this.container == null) {
            return;
        }
        this.container.removeStackView(view);
    }

    public void detachView(View view) {
        if (this.container == null) {
            return;
        }
        this.container.removeSysPopup(view);
    }

    /**
     * Shows the loading tip at once and schedules refreshData 10 seconds later, so the tip hides
     * after at most 10 s even if nothing else hides it sooner. handleBack also calls refreshData.
     */
    public void startRefresh() {
        if (this.container == null) {
            return;
        }
        getInstance().postTask(new ActionCallback() {
            @Override
            public void execute() {
                AppUiManager.this.container.showLoadingTip();
            }
        });
        getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                AppUiManager.this.refreshData();
            }
        }, 10000L);
    }

    /**
     * Only posts the hide, so it runs on the main thread after the work already queued there.
     */
    public void refreshData() {
        if (this.container == null) {
            return;
        }
        getInstance().postTask(new ActionCallback() {
            @Override
            public void execute() {
                AppUiManager.this.container.hideLoadingTip();
            }
        });
    }

    // Maps a shared link to a jump type and the key it carries
    public HashMap<String, String> parseJumpParams(String link) {
        // Defaults: the type is url and the key is the whole link, which handleJump then opens as
        // a web page.
        String jumpKey = link;
        String jumpType = "url";
        if (link.startsWith("https://site.example/group/card.html") || link.startsWith("http://site.example/group/card.html") || link.startsWith("https://www.site.example/group/card.html") || link.startsWith("http://www.site.example/group/card.html")) {
            // Only a link with exactly one question mark is parsed. For a link ending in
            // card.html?a=1&lego=42, the query "a=1&lego=42" is split on ampersands and the first
            // lego= parameter gives type lego with key 42. With two question marks the array holds
            // three parts and the link stays a url.
            String[] legoSplit = link.split("\\?");
            if (legoSplit.length == 2) {
                String lego = legoSplit[1];
                String[] lsp = lego.split("&");
                for (String legoParam : lsp) {
                    if (legoParam.startsWith("lego=")) {
                        // Everything after the first equals sign is kept, so an encoded equals
                        // sign inside the value survives.
                        jumpKey = legoParam.substring(legoParam.indexOf("=") + 1);
                        jumpType = "lego";
                        break;
                    }
                }
            }
        }
        if (link.startsWith("https://site.example/group/group.html") || link.startsWith("http://site.example/group/group.html") || link.startsWith("https://www.site.example/group/group.html") || link.startsWith("http://www.site.example/group/group.html")) {
            String[] groupSplit = link.split("\\?");
            if (groupSplit.length == 2) {
                String groups = groupSplit[1];
                String[] gsp = groups.split("&");
                for (String glp : gsp) {
                    if (glp.startsWith("group=")) {
                        jumpKey = glp.substring(glp.indexOf("=") + 1);
                        jumpType = "group";
                        break;
                    }
                }
            }
        }
        // Query parsing is left to ClickGuard.parseParams; the room_id value becomes the key for
        // type chatroom.
        if (link.startsWith("https://site.example/page/addgroupchat.html") || link.startsWith("http://site.example/page/addgroupchat.html") || link.startsWith("https://www.site.example/page/addgroupchat.html") || link.startsWith("http://www.site.example/page/addgroupchat.html")) {
            jumpKey = (String) ClickGuard.parseParams(link).get("room_id");
            jumpType = "chatroom";
        }
        if (link.startsWith("https://site.example/page/addfriend.html") || link.startsWith("http://site.example/page/addfriend.html") || link.startsWith("https://www.site.example/page/addfriend.html") || link.startsWith("http://www.site.example/page/addfriend.html")) {
            jumpKey = (String) ClickGuard.parseParams(link).get("uid");
            jumpType = "friend";
        }
        // The returned map always holds the keys jumpType and jumpKey; the type is one of url,
        // lego, group, chatroom or friend, each a case of handleJump.
        HashMap<String, String> jumpMap = new HashMap<>();
        jumpMap.put("jumpType", jumpType);
        jumpMap.put("jumpKey", jumpKey);
        return jumpMap;
    }

    /**
     * A null type does nothing and an unknown type shows a warning toast. Parse failures in the
     * lego, uid and friend cases are swallowed, so a bad value opens nothing.
     */
    public void handleJump(final Context ctx, String type, final String value) {
        if (type == null) {
            return;
        }
        switch (type) {
            case "activity":
                FansGroupManager.openActivityDetail(ctx, value);
                break;
            case "group":
                FansGroupManager.getInstance().openGroupById(ctx, value);
                break;
            case "vote":
                FansGroupManager.openVote(ctx, value);
                break;
            // The key is read as a long group id for a notification detail; a non-numeric key
            // throws inside the try and nothing opens.
            case "lego":
                try {
                    getInstance().showView(new NotificationDetailView(ctx, Long.valueOf(value).longValue(), false));
                } catch (Exception e) {
                }
                break;
            case "url":
                getInstance().showWebPage(ctx, value);
                break;
            case "uid":
                try {
                    // Built from getContext() rather than ctx, so the profile opens in the
                    // manager's host context; the uid must parse as an int.
                    UserProfileView personPageView = new UserProfileView(getContext());
                    personPageView.setUid(Integer.parseInt(value));
                    getInstance().showView(personPageView);
                } catch (Exception e) {
                }
                break;
            // Asynchronous: group info is fetched first, and the callback decides between joining
            // directly and showing the join view.
            case "chatroom":
                ChatManager.getInstance();
                ChatManager.fetchGroupInfo(value, new ResultCallback<GroupRoomInfo>() {
                    @Override
                    public void onResult(Exception error, GroupRoomInfo model) {
                        // A failed fetch or a missing model ends the jump quietly, with no toast.
                        if (error != null || model == null) {
                            return;
                        }
                        // When isMember approves the model, the app joins straight away without
                        // showing the join page.
                        if (ChatManager.getInstance().isMember(model)) {
                            ChatManager.getInstance().joinGroup(AppUiManager.this.getContext(), value);
                            return;
                        }
                        // Otherwise the join view is wrapped in a titled container and pushed as a
                        // page.
                        JoinGroupView joinGroupView = new JoinGroupView(AppUiManager.this.getContext());
                        joinGroupView.setRoomModel(model);
                        AppUiManager.getInstance().showTitledView("加入群聊", joinGroupView);
                    }
                });
                break;
            case "friend":
                try {
                    UserProfileView friendView = new UserProfileView(getContext());
                    friendView.setUid(Integer.parseInt(value));
                    getInstance().showView(friendView);
                } catch (Exception e) {
                }
                break;
            default:
                getInstance().showWarningToast("未知类型~");
                break;
        }
    }

    /**
     * Sends {"url": url} as JSON and reports either the error or result.url to the callback. If
     * building the request throws, the outer catch swallows it and the callback is never called.
     */
    public void requestQrCode(String url, final ResultCallback<String> callback) {
        try {
            JSONObject qrCodeParam = new JSONObject();
            qrCodeParam.put("url", url);
            HttpClient.post("https://chatbot.api.site.example/group/qrcode/get/by/url", qrCodeParam.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String ret) {
                    String qrCodeUrl = null;
                    if (e != null) {
                        callback.onResult(e, null);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        JSONObject obj = jsonObject.optJSONObject("result");
                        // When the response has no result object, obj is null and this line
                        // throws; the catch below passes that exception to the callback instead of
                        // a URL.
                        qrCodeUrl = obj.optString("url");
                    } catch (Exception ex) {
                        callback.onResult(ex, null);
                        return;
                    }
                    callback.onResult(null, qrCodeUrl);

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Renders the view into a bitmap at once, but writes the file only after the permission
     * callback grants access, so the returned cache path may not exist yet when the method
     * returns. Each call writes to the same file name, so a later poster overwrites an earlier
     * one.
     */
    public String savePoster(final View cardView) {
        final Bitmap t = captureView(cardView);
        final String url = StorageUtils.getCacheDir() + "/poster.png";
        final File f = new File(url);
        PermissionManager.getInstance().requestPermission(3, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                // Prepares the target file in the cache directory before the stream opens it.
                StorageUtils.prepareFile(cardView.getContext(), f, url);
                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    // PNG is lossless, so Bitmap.compress ignores the quality value here.
                    t.compress(Bitmap.CompressFormat.PNG, 60, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    // On a write failure the drawing cache is still released and a warning toast
                    // is shown, instead of the success toast.
                    e.printStackTrace();
                    cardView.destroyDrawingCache();
                    AppUiManager.getInstance().showWarningToast("保存失败");
                    return;
                }
                cardView.destroyDrawingCache();
                AppUiManager.getInstance().showSuccessToast("保存成功");
            }
        });
        return url;
    }

    /**
     * Draws the view onto a fresh ARGB_8888 bitmap of its current size, so the view must already
     * be laid out; Bitmap.createBitmap throws for a zero width or height.
     */
    private Bitmap captureView(View v) {
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(1048576);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * The touch point is read before the menu is shown, then the menu is bound 100 ms later, after
     * it has been handed to the overlay layer.
     */
    public void showRoomCard(final WaTalkModel model) {
        if (this.container == null) {
            return;
        }
        final Point point = this.container.getRawPoint();
        final ChatItemMenu card = new ChatItemMenu(getContext());
        getInstance().showOverlayView(card);
        getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                card.bind(model, point.x, point.y);
            }
        }, 100L);
    }

    /**
     * Unlike showRoomCard, the touch point is read inside the delayed task, so it is the point
     * recorded after the 100 ms wait.
     */
    public void showCardAt(final PopupMenuLayer layer) {
        if (this.container == null) {
            return;
        }
        getInstance().showOverlayView(layer);
        getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                Point point = AppUiManager.this.container.getRawPoint();
                layer.showAt(point.x, point.y);
            }
        }, 100L);
    }

    /**
     * Needs a container; there is no null check.
     */
    public FrameLayout getInvisibleView() {
        return this.container.getInvisibleView();
    }

    public FeatureOverlayView getHomeLayout() {
        return this.container;
    }

    public void pushView(View view) {
        showView(view);
    }

    public void openPage(View view) {
        showView(view);
    }

    public void show(View view) {
        showView(view);
    }

    /**
     * Shows the page on the feature stack; the listener hears when the page leaves the screen.
     */
    public void pushPage(View view, BackPressHandler.OnDismissListener dismissListener) {
        showViewWithListener(view, dismissListener);
    }

    public void closeTopView() {
        closeTop();
    }

    /** Closes the chat room's pages (its info page, after leaving the room) and the room itself. */
    public void closeCurrentPage() {
        closeView(ChatRoomView.class);
        closeTop();
    }

    /**
     * Pops the feature stack down through the topmost view of this class.
     */
    public boolean closeView(Class clazz) {
        return containsTopFeature(clazz);
    }

    /**
     * A chat room goes on the page stack, where handleBack closes it, so that the pages it opens
     * (showView) and its overlays (showOverlayView) land above it.
     */
    public void attachView(ChatRoomView view, BackPressHandler.Callback listener) {
        showViewWithListener(view, listener);
    }

    /**
     * The vote and activity pages go on the panel layer, above the post editor even when it is a
     * panel (opened from a space's edit button); they close with popTop.
     */
    public void showView(VoteEditEvent view) {
        attachView(view, new BackPressHandler.CollectionSourceOption());
    }

    public void showView(ActivityEditView view) {
        attachView(view, new BackPressHandler.CollectionSourceOption());
    }

    public void attachPanel(View view, SlidePanelLayout.PanelListener listener) {
        attachView(view, listener);
    }

    public void showPanel(View view, SlidePanelLayout.PanelListener listener) {
        attachView(view, listener);
    }

    /** Packet cards and the like: the overlay layer, which detachView and back close them from. */
    public void showPopup(View view) {
        showOverlayView(view);
    }

    public void showPopup(PopupView view, Point anchorPoint) {
        showPopupAt(view, anchorPoint);
    }

    /**
     * Alias for hasPopup, which asks the container to dismiss its half-height panel and returns
     * its answer.
     */
    public boolean closeHalfPanel() {
        return hasPopup();
    }

    /**
     * Alias for hasFloating, which asks the container to dismiss its full-height panel and returns
     * its answer.
     */
    public boolean closeCurrentPanel() {
        return hasFloating();
    }

    /**
     * Calls the container's no-argument dismissDialog, while handleBack calls the overload taking
     * true.
     */
    public boolean closeDialogPanel() {
        if (this.container == null) {
            return false;
        }
        return this.container.dismissDialog();
    }

    /**
     * After a panel closes, the keyboard it may have opened goes and the system bars are restyled.
     */
    public void onPanelClosed() {
        hideKeyboard();
        if (this.container != null) {
            this.container.refreshSystemUi();
        }
    }

    /** Reloads the recommended posts, e.g. after the user picked other interests. */
    public void refreshContent() {
        RecommendManager.getInstance().refreshAll();
    }

    public void showMessage(String message) {
        showDarkToast(message);
    }

    /**
     * Like runOnUiThread and postAction below, just postTask, so it has the same no-handler
     * fallback.
     */
    public void post(ActionCallback task) {
        postTask(task);
    }

    public void postAction(ActionCallback task) {
        postTask(task);
    }

    public void runOnUiThread(ActionCallback task) {
        postTask(task);
    }

    public void postDelayed(ActionCallback task, long delayMillis) {
        postTaskDelayed(task, delayMillis);
    }

    public void removeCallback(Runnable task) {
        cancelTask(task);
    }

    /**
     * Same as onModelChanged(PreloadTask): the task goes to TaskManager's preload queue and not to
     * the main handler.
     */
    public void runAsync(PreloadTask task) {
        TaskManager.getInstance().preload(task);
    }

    /**
     * Resets the container's message alpha to 1; without a container nothing changes.
     */
    public void resetLevel() {
        if (this.container == null) {
            return;
        }
        this.container.setMessageAlpha(1);
    }
}
