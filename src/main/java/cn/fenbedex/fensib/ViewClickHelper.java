/*
 * Makes a view open a URL in a full-screen web container when clicked. On touch-down, a
 * WebViewContainer is created, measured and laid out at screen size before the click, and cached
 * by the view's hash code. The click handler takes that cached container, or builds one if none
 * exists, runs the optional action, and shows the container through AppUiManager after a 200 ms
 * delay. Back presses are routed into the web history, and the cache entry is dropped when the
 * container is removed. isFastClick is a separate static debounce.
 */
package cn.fenbedex.fensib;

import android.view.MotionEvent;
import android.view.View;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;

import java.util.HashMap;

import unnamed.BackPressHandler;
import unnamed.ViewUtils;
import unnamed.ClickGuard;

public class ViewClickHelper {
    /**
     * A lazily created singleton. The webViews map belongs to it, so every bound view shares one
     * cache.
     */
    private static ViewClickHelper instance;

    private ViewClickHelper() {
    }

    public static ViewClickHelper getInstance() {
        if (instance == null) {
            instance = new ViewClickHelper();
        }
        return instance;
    }

    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: if the last accepted click was at 1000 and now is 1500, the difference is 500,
        // so the click is fast and lastClickTime stays 1000. At 1900 the difference is 900, so the
        // click is accepted and stored. A zero or negative difference also counts as not fast.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private HashMap<Integer, WebViewContainer> webViews = new HashMap<>();

    /**
     * 为一个view绑定一个链接，点击后打开链接
     */
    public void bindClick(View view, String url) {
        bindClickAction(view, url, null);
    }

    /**
     * 为一个view绑定一个action和一个链接，点击view后会展示view，同时执行action。
     */
    public void bindClickAction(final View target, final String url, final ActionCallback action) {
        // Returns false so the touch is not consumed and the click still fires. Each ACTION_DOWN
        // builds a new container, replacing the cached one, so the page starts loading before the
        // click arrives.
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.debug("dev: rabbit ontouch:" + motionEvent.getAction());
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.debug("dev: action dwon");
                    WebViewContainer webViewContainer = new WebViewContainer(target.getContext(), url);
                    webViews.put(view.hashCode(), webViewContainer);
                    ViewUtils.measureExactly(webViewContainer, ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
                    ViewUtils.layoutAt(webViewContainer, 0, 0);
                }
                return false;
            }
        });

        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click rejected by ClickGuard runs neither the action nor the display.
                if (ClickGuard.isRepeatedClick()) {
                    return;
                }

                if (ClickGuard.isBlocked(view.getContext())) {
                    return;
                }

                if (action != null) {
                    action.run();
                }

                // The listener receives the target itself, so its hashCode is the key stored on
                // touch-down. The fallback covers a click with no touch-down before it, and that
                // container is not cached.
                WebViewContainer webViewContainer = webViews.get(view.hashCode());
                if (webViewContainer == null) {
                    webViewContainer = new WebViewContainer(target.getContext(), url);

                    ViewUtils.measureExactly(webViewContainer, ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
                    ViewUtils.layoutAt(webViewContainer, 0, 0);
                }
                final WebViewContainer holder = webViewContainer;

                // The container is shown 200 ms after the click, not at once.
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void execute() {
                        AppUiManager.getInstance().showViewWithListener(holder, new BackPressHandler.Listener() {
                            @Override
                            public boolean canGoBack() {
                                // Back navigation is delegated to the container's web history.
                                return holder.canGoBack();
                            }

                            @Override
                            public void goBack() {
                                holder.goBack();
                            }

                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onRemoved() {
                                // Removes the entry under the same target hash code; for a
                                // fallback container nothing is stored, so this removes nothing.
                                webViews.remove(target.hashCode());
                            }

                            @Override
                            public boolean interceptBack() {
                                return false;
                            }

                            @Override
                            public boolean onOutsideTouch(boolean isOut, MotionEvent event, View v) {
                                return false;
                            }
                        });
                    }
                }, 200);

            }
        });
    }

}
