/*
 * Hosts a web view with a floating share button and registers itself with page scripts as
 * wa_interface, so pages can read layout and account values and ask the app to open screens,
 * share, pick images or show toasts. Page requests arrive through onJsEvent, are posted to the UI
 * task queue, pass the page-host check in isAppPage there, and are then sent to one of the open*
 * helpers or handled inline. On each touch-down a script is injected that climbs from the touched
 * element and reports back through setGestureInfo, and gestureInfo is cleared again on up or
 * cancel. Long-pressing an image offers a save menu that downloads the file, picks a free name in
 * the image directory and asks the media scanner to index it.
 */
package cn.fenbedex.fensib.framework.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.BasePopupView;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.ViewClickHelper;
import cn.fenbedex.fensib.WaShareActivity;
import cn.fenbedex.fensib.WebViewContainer;
import cn.fenbedex.fensib.card_feature.chatbean.ChargeRepository;
import cn.fenbedex.fensib.card_feature.chatbean.ChatBeanItem;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.card_feature.task.TaskCenterPageView;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.framework.share.ShareHelper;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;
import cn.fenbedex.fensib.universe.chat.room.ui.WaFileItemView;
import cn.fenbedex.fensib.universe.main.stream.WaGroupStreamPageView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.BackPressHandler;
import unnamed.ClickGuard;
import unnamed.DiskCacheStrategy;
import unnamed.FileNameUtils;
import unnamed.FileTarget;
import unnamed.FileTransition;
import unnamed.ImageLoadListener;
import unnamed.ImageLoadUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ImageTarget;
import unnamed.LoadError;
import unnamed.MediaUploader;
import unnamed.MessageListener;
import unnamed.PressableTextView;
import unnamed.PrizeBagView;
import unnamed.PrizeCenterPageView;
import unnamed.ScrollableChild;
import unnamed.StatusBarUtils;
import unnamed.StorageUtils;
import unnamed.TeamInvitePageView;
import unnamed.ThemeImagePanel;
import unnamed.ViewUtils;

import cn.fenbedex.corelib.core.ui.PopMenu;
public class WebContainerView extends FrameLayout implements ScrollableChild {

    /**
     * Either an ExtendedWebView built with the caller's clients or a SimpleWebView; assigned once
     * in the constructor and used by every method, including the bridge methods that page scripts
     * call.
     */
    protected ExtendedWebView webView;
    /**
     * Volatile because the page writes it through setGestureInfo on the bridge thread while the UI
     * side reads it through getGestureInfo; empty means no video or swipe element was found under
     * the finger.
     */
    private volatile String gestureInfo = "";
    /**
     * Image URL taken from the most recent long-press hit test on an image.
     */
    private String hitUrl;
    private ImageView shareButton;

    /**
     * Colour requested by the page through setStatusBarColor, as an ARGB int; stays -1 until the
     * page sets one and is read back by getColor.
     */
    private int statusBarColor = -1;

    private ArrayList<Object> extras = new ArrayList<>();

    /**
     * Share metadata supplied by the page through the set_share_obj event; null until then and
     * replaced as a whole by each later event.
     */
    private ShareObject shareObj = null;

    public ShareObject getShareObj() {
        return shareObj;
    }

    @SuppressLint("JavascriptInterface")
    public WebContainerView(final Context context) {
        this(context, null, null);
    }

    public void hideShareButton() {
        shareButton.setVisibility(GONE);
    }

    @SuppressLint("JavascriptInterface")
    public WebContainerView(final Context context, WebChromeClient webChromeClient, WebViewClient webViewClient) {
        super(context);

        if (webChromeClient != null && webViewClient != null) {
            webView = new ExtendedWebView(context, webChromeClient, webViewClient);
        } else {
            webView = new SimpleWebView(context);
        }

        addView(webView);

        // Registers this view itself under the name wa_interface, so every @JavascriptInterface
        // method below can be called from any page loaded in this web view.
        webView.addJavascriptInterface(this, "wa_interface");

        webView.setOnLongClickListener(new OnLongClickListener() {
            // Offers the save menu only for image hits and never inside WaShareActivity; every
            // path returns false, so the web view's own long-press handling still runs.
            @Override
            public boolean onLongClick(View view) {
                if (view == webView && webView != null) {
                    if (context instanceof WaShareActivity) {
                        return false;
                    }
                    android.webkit.WebView.HitTestResult result = webView.getHitTestResult();
                    if (result != null) {
                        Logger.log("setOnLongClickListener result type=" + result.getType() + ";data=" + result.getExtra());
                        // IMAGE_TYPE is a plain image and SRC_IMAGE_ANCHOR_TYPE is an image inside
                        // a link; in both cases getExtra holds the image URL.
                        if (result.getType() == android.webkit.WebView.HitTestResult.IMAGE_TYPE || result.getType() == android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            hitUrl = result.getExtra();
                            showSaveImageMenu(hitUrl);
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });

        shareButton = new ImageView(context);
        shareButton.setImageResource(R.drawable.share_news_selector);
        // Shares the current page title and URL as text, not the page-supplied shareObj.
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent(getContext(), "url_share");
                SocialShareHelper.getInstance().shareText(webView.getTitle(), webView.getUrl(), null);
            }
        });
        // Added after the web view so it is drawn on top of it; onLayout pins it near the
        // bottom-right corner.
        addView(shareButton);
    }

    /**
     * Shows a one-item popup for a non-blank URL. Choosing the item requests permission 3, loads
     * the image once through the loader to find out whether it can be fetched, and on success
     * downloads the source file, detects its real extension and copies it into the image
     * directory.
     */
    public void showSaveImageMenu(final String url) {

        if (ClickGuard.isBlank(url)) {
            return;
        }

        PopMenu popMenu = new PopMenu(getContext());
        popMenu.setPopMenuClickListener(new BasePopupView.OnPopMenuClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                PermissionManager.getInstance().requestPermission(3, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {

                        // The permission result can arrive after the hosting activity has begun
                        // finishing; loading with that context is then skipped.
                        if (ClickGuard.isFinishing(getContext())) {
                            return;
                        }

                        ImageLoader.with(getContext())
                                .load(url)
                                .apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.SOURCE))
                                .listener(new ImageLoadListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable LoadError loadError, Object model, ImageTarget<Drawable> imageTarget, boolean isFirstResource) {
                                        AppUiManager.getInstance().showWarningToast("下载失败，请稍后重试");
                                        // Returning false leaves the loader's default failure
                                        // handling in place after the toast.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object model, ImageTarget<Drawable> imageTarget, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        // Base name taken from the URL; the extension is appended
                                        // later from the downloaded bytes, not from the URL.
                                        final String fileName = FileNameUtils.getFileName(url);
                                        ImageLoader.with(getContext()).load(url).downloadOnly(new FileTarget<File>() {
                                            @Override
                                            public void onResourceReady(@NonNull File resource, @Nullable FileTransition<? super File> transition) {
                                                ImageLoadUtil.detectExtension(resource.getAbsolutePath(), new ValueResultCallback<String>() {
                                                    @Override
                                                    public void onResult(String type) {

                                                        // For base name pic and detected type t, the
                                                        // candidates are pic+t, then pic1+t, pic2+t and so
                                                        // on until no file of that name exists.
                                                        String filePath = getPath() + File.separator + fileName + type;
                                                        File file = new File(filePath);

                                                        int i = 1;

                                                        // append a counter until the name is free
                                                        while (file.exists()) {
                                                            filePath = getPath() + File.separator + fileName + i + type;
                                                            file = new File(filePath);
                                                            i++;
                                                        }

                                                        // Success is judged by the existence check below,
                                                        // not by any result of the copy itself.
                                                        StorageUtils.copyFile(resource.getAbsolutePath(), filePath);

                                                        File ok = new File(filePath);

                                                        if (ok.exists()) {
                                                            AppUiManager.getInstance().showSuccessToast("已经保存在" + getPath());
                                                            // Asks the media scanner to index the new file so it
                                                            // shows up in gallery apps.
                                                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                            intent.setData(Uri.fromFile(ok));
                                                            getContext().sendBroadcast(intent);
                                                        }

                                                    }
                                                });
                                            }
                                        });
                                        // Returning false keeps the loader's normal completion
                                        // path; the file is saved by the separate downloadOnly
                                        // request above.
                                        return false;
                                    }
                                })
                                .submit();

                    }
                });
            }
        });
        // The only item, so the position and type passed to onItemClick are not examined.
        PressableTextView textView = new PressableTextView(getContext());
        textView.setTitle("下载图片");
        popMenu.addItem(textView);
        AppUiManager.getInstance().showTopPopupAt(popMenu, null);
    }

    private String getPath() {
        return StorageUtils.getImageDir();
    }

    public ExtendedWebView getWebView() {
        return webView;
    }

    public String getGestureInfo() {
        return gestureInfo;
    }

    @Override
    public int computeScrollRange(int pointX, int pointY) {
        return webView.getScrollY();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        // Any exception here, such as a missing down point, is swallowed so touch delivery goes
        // on; ret is returned in every case.
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Point point = webView.getDownPointer();
                    // Converts device pixels to CSS pixels for elementFromPoint; for example x=540
                    // at density 3.0 becomes 180.
                    int x = (int) (point.x / UiUtils.getDensity(getContext()));
                    int y = (int) (point.y / UiUtils.getDensity(getContext()));


                    // The injected script climbs from the touched element through its parents
                    // until BODY, stopping at the first VIDEO element or the first element whose
                    // class name contains swipe, and reports video or swipe accordingly.
                    Logger.log("tracer:down:" + x + " | " + y);

                    // lets the page report whether the touched element handles video or swipe gestures
                    JsInvoker.Companion.evaluate(webView, "" +
                            "console.log('tracer:injectjs'); " +
                            "var ele = document.elementFromPoint(" + x + "," + y + "); " +
                            "console.log('tracer:down ele:' + ele + ' ' + ele.nodeName);" +
                            "function setGestureInfo(ele) {" +
                            "   if (ele.nodeName == 'VIDEO') {" +
                            "       wa_interface.setGestureInfo('video');" +
                            "        return true;" +
                            "   } else if (ele.className.indexOf('swipe') >= 0) {" +
                            "       wa_interface.setGestureInfo('swipe');" +
                            "       return true;" +
                            "   }" +
                            "   return false;" +
                            "}" +
                            "while (ele.nodeName != 'BODY') {" +
                            "   console.log('tracer:' + ele + ' ' + ele.nodeName);" +
                            "   var result = setGestureInfo(ele);" +
                            "   if (result) {break;}" +
                            "    else {" +
                            "       ele = ele.parentNode;" +
                            "    }" +
                            "}", true);
                    break;
                }
                // Clearing on up and cancel keeps the value scoped to a single gesture.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    gestureInfo = "";
                    break;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    @JavascriptInterface
    public void setGestureInfo(String gestureInfo) {
        Logger.log("tracer:setGestureInfo:" + gestureInfo);
        this.gestureInfo = gestureInfo;
    }

    @JavascriptInterface
    public void setStatusBarColor(String c) {
        statusBarColor = Color.parseColor(c);
    }

    @JavascriptInterface
    public int getStatusBarHeight() {
        return ViewUtils.pxToDp(ViewUtils.getStatusBarHeight());
    }

    @JavascriptInterface
    public int getUid() {
        return isAppPage() ? AppConfig.getUid() : 0;
    }

    @JavascriptInterface
    public String getToken() {
        return isAppPage() ? AppConfig.getUserToken() : "";
    }

    /** Whether the page shown is one of the app's own (a host under .example); read on the UI thread. */
    private boolean isAppPage() {
        // WebView.getUrl must run on the UI thread, while bridge methods run on a background
        // thread; the FutureTask carries the call there and url.get() blocks until it has run. On
        // the UI thread it runs inline, since posting and then waiting on the same thread would
        // never finish.
        FutureTask<String> url = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return webView.getUrl();
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            url.run();
        } else {
            new Handler(Looper.getMainLooper()).post(url);
        }
        try {
            String host = Uri.parse(url.get()).getHost();
            // For example host m.shop.example passes, while shop.example.com, or about:blank with
            // its null host, fails.
            return host != null && host.endsWith(".example");
        } catch (Exception e) {
            // Any failure while waiting for or parsing the URL counts as not an app page.
            return false;
        }
    }

    @JavascriptInterface
    public String getTokenId() {
        return AppConfig.getCommitId();
    }

    @JavascriptInterface
    public void onJsEvent(final String event, final String data) {
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void onAction() {
                if (!isAppPage()) {
                    return;
                }
                switch (event) {
                    case "open_image":
                        openImage(data);
                        break;
                    case "open_lego":
                        openLego(data);
                        break;
                    case "open_url":
                        openUrl(data);
                        break;
                    case "open_group":
                        openGroup(data);
                        break;
                    case "open_activity":
                        openActivity(data);
                        break;
                    case "open_user_profile":
                        openUserProfile(data);
                        break;
                    case "open_file_detail":
                        openFileDetail(data);
                        break;
                    case "open_task_center":
                        openTaskCenter();
                        break;
                    case "open_prize_center":
                        openPrizeCenter();
                        break;
                    case "open_prize_bag":
                        openPrizeBag();
                        break;
                    case "open_news_center":
                        openNewsCenter();
                        break;
                    case "open_poster":
                        openPoster(data);
                        break;
                    // Missing keys become empty strings through optString; malformed JSON leaves
                    // the previous shareObj unchanged.
                    case "set_share_obj":
                        try {
                            JSONObject object = new JSONObject(data);

                            String title = object.optString("title");
                            String desc = object.optString("desc");
                            String image = object.optString("img");
                            String url = object.optString("url");

                            shareObj = new ShareObject();
                            shareObj.title = title;
                            shareObj.desc = desc;
                            shareObj.img = image;
                            shareObj.url = url;
                        } catch (Exception e) {
                        }

                        break;
                    case "share_img":
                        // Data wrapped in braces is read as JSON with url and type and passed to
                        // shareImageUrlToPlatform; anything else is passed to shareImageUrl as a
                        // bare image URL.
                        if (data.startsWith("{") && data.endsWith("}")) {
                            try {
                                JSONObject object = new JSONObject(data);

                                String imgUrl = object.optString("url");
                                String shareType = object.optString("type");

                                ShareHelper.getInstance().shareImageUrlToPlatform(imgUrl, shareType);
                            } catch (Exception e) {
                            }
                        } else {
                            ShareHelper.getInstance().shareImageUrl(data);
                        }
                        break;
                    case "start_share":
                        // Data wrapped in braces is read as JSON with title, desc, img and url and
                        // shared as a link card; anything else is taken as the URL to share with
                        // the page title.
                        if (data.startsWith("{") && data.endsWith("}")) {
                            try {
                                JSONObject object = new JSONObject(data);

                                String title = object.optString("title");
                                String desc = object.optString("desc");
                                String image = object.optString("img");
                                String url = object.optString("url");

                                SocialShareHelper.getInstance().shareUrl(title, url, desc, image);
                            } catch (Exception e) {
                            }
                        } else {

                            String shareText = "";
                            // A fixed share text is used only for a page with exactly this title;
                            // other pages share with an empty text.
                            if ("聊点拼抽抽".equals(webView.getTitle())) {
                                shareText = "独乐乐不如众乐乐，一起参与集碎片领大奖";
                            }
                            SocialShareHelper.getInstance().shareLink(webView.getTitle(), data, webView, shareText);
                        }

                        break;
                    case "back":
                        AppUiManager.getInstance().handleBack();
                        break;
                    // Pushes a new WebViewContainer for the URL in data; when it is removed, the
                    // current page's window.onResume is called if the page defines one, so it can
                    // refresh.
                    case "open":
                        if (ViewClickHelper.isFastClick()) {
                            return;
                        }

                        WebViewContainer view = new WebViewContainer(getContext(), data);
                        AppUiManager.getInstance().attachView(view, new BackPressHandler.CollectionSourceOption() {
                            @Override
                            public void onRemoved() {
                                super.onRemoved();
                                getWebView().loadUrl("javascript:"
                                        + "if (window.onResume) {window.onResume();}");
                            }
                        });
                        break;
                    case "choose_image":
                        // data holds token and callback; when the picker reports a URL the page
                        // runs callback(token, 'url'). For callback onPick and token 7 that is
                        // onPick(7, '<url>'). The token is inserted unquoted, so it must be a
                        // valid script expression such as a number.
                        try {
                            JSONObject object = new JSONObject(data);

                            String token = object.optString("token");
                            String callback = object.optString("callback");

                            // Fresh key handed to the picker for this request.
                            String s = MediaUploader.getInstance().generateKey();
                            MediaUploader.getInstance().pickMedia(getContext(), new MessageListener() {
                                @Override
                                public void onReceive(String imgUrl) {

                                    Logger.debug("tracer:url:" + imgUrl);
                                    String resultString = callback + "(" + token + ", '" + imgUrl + "'" + ")";
                                    getWebView().loadUrl("javascript:" + resultString);
                                }

                                @Override
                                public void onFail(String imgPath) {

                                }

                                @Override
                                public boolean isConnected() {
                                    return false;
                                }
                            }, s, false);

                        } catch (Exception e) {
                        }
                        break;
                    case "get_uid":
                        // Same callback shape as choose_image: with callback f, token 3 and uid 42
                        // the page runs f(3, 42). The uid is read directly from AppConfig, since
                        // the host check above has already passed.
                        try {
                            JSONObject object = new JSONObject(data);

                            String token = object.optString("token");
                            String callback = object.optString("callback");


                            String resultString = callback + "(" + token + ", " + AppConfig.getUid() + ")";
                            getWebView().loadUrl("javascript:" + resultString);
                        } catch (Exception e) {
                        }
                        break;
                    case "show_success_toast":
                        // In the three toast events data is the text shown.
                        AppUiManager.getInstance().showSuccessToast(data);
                        break;
                    case "show_info_toast":
                        AppUiManager.getInstance().showStatusToast(data);
                        break;
                    case "show_error_toast":
                        AppUiManager.getInstance().showWarningToast(data);
                        break;
                }
            }
        });
    }

    /**
     * data must be a decimal id; it is parsed and passed to ProfileApi.openFansGroup, and
     * non-numeric data throws and is ignored.
     */
    private void openUserProfile(String data) {
        // Each opener starts with this guard so a quick repeated tap in the page does not open the
        // same screen twice.
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        try {
            ProfileApi.openFansGroup(getContext(), Integer.valueOf(data));
        } catch (Exception e) {
        }
    }

    private void openFileDetail(String data) {
        try {
            // data is a JSON object mapped by reflection onto WaFileModel; any parse failure means
            // nothing is shown.
            WaFileModel model = JsonReflector.fromJsonString(WaFileModel.class, data);
            AppUiManager.getInstance().showView(new WaFileItemView(getContext(), model));
        } catch (Exception e) {
        }
    }

    /**
     * Back first closes the bag's open panel and leaves the screen only when no panel is open;
     * interceptsBackPress reports that same panel state.
     */
    private void openPrizeBag() {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        final PrizeBagView bag = new PrizeBagView(getContext());
        AppUiManager.getInstance().attachView(bag, new BackPressHandler.CollectionSourceOption() {
            @Override
            public void onBackPressed() {
                if (bag.isPanelOpen()) {
                    bag.closePanel();
                } else {
                    super.onBackPressed();
                }
            }

            @Override
            public boolean interceptsBackPress() {
                return bag.isPanelOpen();
            }

            @Override
            public void onRemoved() {

            }
        });
    }

    private void openTaskCenter() {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        // The page opens only from onBalanceLoaded with the fetched balance, so nothing shows if
        // the balance never loads; the other two listener callbacks are not used here.
        ChargeRepository.getInstance().fetchBeanBalance(new ChargeRepository.ChatBeanListener() {
            @Override
            public void onBeansLoaded(ArrayList<ChatBeanItem> chatBeanBeans) {

            }

            @Override
            public void onBalanceLoaded(int beans) {
                final TaskCenterPageView taskCenterPageView = new TaskCenterPageView(getContext(), beans);
                AppUiManager.getInstance().attachView(taskCenterPageView, new BackPressHandler.CollectionSourceOption() {
                    @Override
                    public void onRemoved() {

                    }
                });
            }

            @Override
            public void onBalanceChanged(int beans) {

            }
        });
    }

    private void openPrizeCenter() {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        // Same flow as openTaskCenter, but the status bar turns black while the prize center is
        // shown and white when it is removed.
        ChargeRepository.getInstance().fetchBeanBalance(new ChargeRepository.ChatBeanListener() {
            @Override
            public void onBeansLoaded(ArrayList<ChatBeanItem> chatBeanBeans) {

            }

            @Override
            public void onBalanceLoaded(int beans) {
                final PrizeCenterPageView prizeCenterPageView = new PrizeCenterPageView(getContext(), beans);
                AppUiManager.getInstance().attachView(prizeCenterPageView, new BackPressHandler.CollectionSourceOption() {
                    @Override
                    public void onShown() {
                        StatusBarUtils.setStatusBarColor(AppUiManager.currentActivity, Color.BLACK);
                    }

                    @Override
                    public void onRemoved() {
                        StatusBarUtils.setStatusBarColor(AppUiManager.currentActivity, Color.WHITE);
                    }
                });
            }

            @Override
            public void onBalanceChanged(int beans) {

            }
        });

    }

    public void openNewsCenter() {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        WaGroupStreamPageView newsCenterView = new WaGroupStreamPageView(getContext());
        // Shows the group stream page inside a titled container.
        AppUiManager.getInstance().showTitledView("看一看", newsCenterView);
    }

    public void openPoster(String data) {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        // Pushes a TeamInvitePageView onto the UI host; exceptions from building or pushing it are
        // ignored.
        try {
            TeamInvitePageView inviteView = new TeamInvitePageView(getContext());
            AppUiManager.getInstance().getHost().pushView(inviteView, false);
        } catch (Exception e) {
        }
    }

    private void openActivity(String data) {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        // data is passed unchanged as the activity identifier.
        FansGroupManager.openActivityDetail(getContext(), data);
    }

    private void openGroup(String data) {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        // data is passed unchanged as the group key.
        FansGroupManager.getInstance().enterGroupByKey(getContext(), data);
    }

    private void openLego(String data) {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        // data must parse as a long notification id; otherwise nothing opens.
        try {
            AppUiManager.getInstance().showView(new NotificationDetailView(getContext(), Long.valueOf(data), false));
        } catch (Exception e) {
        }
    }

    private void openUrl(String data) {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        try {
            // data is handed unchanged to openCard; exceptions are ignored.
            AppUiManager.getInstance().openCard(data);
        } catch (Exception e) {
        }
    }

    private void openImage(String data) {
        if (ViewClickHelper.isFastClick()) {
            return;
        }

        // Wraps the single URL in the JSON shape ImageResult parses; for data pic.png it builds
        // {"total":1,"result":[{"src":"pic.png"}]} and binds it to a new image panel starting at
        // index 0.
        JSONObject resultObject = new JSONObject();

        try {
            resultObject.put("total", 1);
            JSONArray jsonArray = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("src", data);
            jsonArray.put(obj);
            resultObject.put("result", jsonArray);

            ImageResult result = new ImageResult(resultObject.toString());

            new ThemeImagePanel(getContext()).bind(result, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getColor() {
        // The colour set by the page, or -1 if none has been set.
        return statusBarColor;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void destroyWebView() {
        webView.destroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the web view as soon as the container leaves the window; destroyWebView does
        // the same on demand.
        super.onDetachedFromWindow();
        webView.destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the web view fills the offered area, while
        // the share button is measured at a fixed 62dp square.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(webView, width, height);
        ViewUtils.measureExactly(shareButton, ViewUtils.dpToPx(62), ViewUtils.dpToPx(62));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For a 1080x1920 px container at density 3 the 186 px button is placed at x = 1080 - 96 -
        // 186 = 798 and y = 1920 - 120 - 186 = 1614, that is 32dp from the right and 40dp from the
        // bottom.
        ViewUtils.layoutAt(webView, 0, 0);

        ViewUtils.layoutAt(shareButton, getMeasuredWidth() - ViewUtils.dpToPx(32) - shareButton.getMeasuredWidth(), getMeasuredHeight() - ViewUtils.dpToPx(40) - shareButton.getMeasuredHeight());
    }
}
