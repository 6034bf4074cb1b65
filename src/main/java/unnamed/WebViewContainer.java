/*
 * A full-screen in-app browser: a title bar on top, a web view in the middle, and an optional
 * back/forward/refresh bar at the bottom, all measured and placed by hand. Page callbacks feed
 * these parts: received titles update the title bar, each loaded resource refreshes the nav
 * buttons and re-injects any script set through setJs, and a finished page hides the video-mode
 * loading cover after one second. A long press on an image opens a download menu. Once permission
 * is granted, it fetches the image, copies it under a unique name into the download folder, and
 * asks the media scanner to index it.
 */
package unnamed;

import cn.fenbedex.corelib.core.Logger;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.PopupView;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaShareActivity;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.framework.webview.ShareObject;
import cn.fenbedex.fensib.framework.webview.WebContainerView;
import cn.fenbedex.fensib.universe.main.stream.GroupStreamItem;

import java.io.File;

import cn.fenbedex.corelib.core.ui.PopMenu;
public class WebViewContainer extends FrameLayout {
    /**
     * A wrapper around the actual WebView. Its inner WebView is destroyed when this container
     * leaves the window.
     */
    private WebContainerView webView;
    private WebTitleBar mToolbar;
    private WebNavBar mNavBar;
    /**
     * Script text read from assets by setJs; while it is null, nothing is injected.
     */
    private String js = null;
    /**
     * Exists only after enableVideoMode, and every use checks it for null.
     */
    private TextView mTvLoading;
    /**
     * The rich share path reads it as a GroupStreamItem. Any other value, or null, makes the share
     * button fall back to a plain link share.
     */
    private Object shareObj;
    /**
     * In video mode, page titles are ignored and the page is told its viewport height after each
     * script injection.
     */
    private boolean videoModel = false;
    /**
     * The caller's choice for the nav bar. onMeasure still hides the bar on short screens even
     * when this is true.
     */
    private boolean needNav = true;

    @SuppressLint("JavascriptInterface")
    public WebViewContainer(@NonNull Context context) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        initViews();
    }

    private void initViews() {
        mToolbar = new WebTitleBar(getContext());
        // A placeholder title shown until the page reports its own.
        mToolbar.setTitle("加载中...");
        addView(mToolbar);
        webView = new WebContainerView(getContext(), new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Video mode keeps the fixed title set by enableVideoMode.
                if (!videoModel) {
                    mToolbar.setTitle(title);
                }
            }
        }, new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading cover one second after each page finishes. Outside video mode
                // the cover does not exist, and nothing happens.
                if (mTvLoading != null) {
                    AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                        @Override
                        public void execute() {
                            mTvLoading.setVisibility(GONE);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onLoadResource(final WebView view, String url) {
                // Resource loads happen during navigation, so this keeps the alpha of the back and
                // forward buttons in step with the history.
                mNavBar.updateButtons();
                if (js != null) {
                    // Posted to the view's queue so the injection runs after this callback
                    // returns. The script is injected again on every resource load, not once per
                    // page.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl("javascript:" + js);
                            if (videoModel) {
                                // Converts the measured height from pixels to density-independent
                                // units. For example, 1200 px at density 3 gives webViewHeight =
                                // 400.
                                view.loadUrl("javascript:" +
                                        "var webViewHeight = " + webView.getMeasuredHeight() / ViewUtils.getDensity() + ";");
                            }
                        }
                    });
                }
                super.onLoadResource(view, url);
            }
        });
        webView.hideShareButton();
        addView(webView);

        // Turns on geolocation, database, DOM storage and app cache for page scripts, with cache
        // and database files kept under the app's storage paths.
        WebSettings settings = webView.getWebView().getSettings();
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCachePath(StorageUtils.getAppCachePath());
        settings.setDatabasePath(StorageUtils.getDatabasePath());

        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, this mode lets HTTPS pages load some HTTP content instead of
            // blocking all of it.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //监听长按，提供保存图片服务
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only long presses on the web container itself are handled.
                if (v == webView) {
                    if (webView == null)
                        return false;
                    // No download menu is offered when the container is hosted in the share
                    // activity.
                    if (getContext() instanceof WaShareActivity)
                        return false;
                    WebView.HitTestResult result = webView.getWebView().getHitTestResult();
                    if (null == result)
                        return false;
                    Logger.log("setOnLongClickListener result type=" + result.getType() + ";data=" + result.getExtra());
                    // The hit-test type tells what lies under the finger, and getExtra holds the
                    // image URL for the two image types checked below.
                    int type = result.getType();

                    // 如下2个type才需要进行图片下载
                    if (type == WebView.HitTestResult.IMAGE_TYPE
                            || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // 下载图片
                        String url = result.getExtra();
                        showDownloadMenu(url);
                    }
                    // Returns false in every case, so the web view still receives the long press
                    // for its own handling.
                    return false;
                }
                return false;
            }
        });
        // Created after the web view so it can hold the inner WebView for history checks and
        // navigation.
        mNavBar = new WebNavBar(getContext(), webView.getWebView());
        addView(mNavBar);
    }

    public void setShareObj(Object obj) {
        this.shareObj = obj;
    }

    /**
     * The visibility set here can be replaced on the next measure pass, which works it out again
     * from the height and needNav.
     */
    public void setNeedNav(boolean show) {
        this.needNav = show;
        if (show) {
            mNavBar.setVisibility(VISIBLE);
        } else {
            mNavBar.setVisibility(GONE);
        }
    }

    /**
     * 视频播放模式
     */
    public void enableVideoMode() {
        // The flag is set before the script is loaded, so onLoadResource adds the height variable
        // from the first injection on.
        videoModel = true;
        setJs("cleanvideo.js");
        mToolbar.setTitle("视频");

        mTvLoading = new TextView(getContext());
        mTvLoading.setText("正在加载...");
        mTvLoading.setBackgroundColor(Color.BLACK);
        mTvLoading.setGravity(Gravity.CENTER);
        mTvLoading.setTextSize(14);
        mTvLoading.setTextColor(0x33ffffff);
        // Added last, so it draws on top of the web view it covers.
        addView(mTvLoading);
    }

    /**
     * 网页插入js
     */
    public void setJs(String name) {
        // Reads the asset file's full text, which onLoadResource later injects after a
        // "javascript:" prefix.
        this.js = StorageUtils.readAssetText(getContext(), name);
    }

    public void loadUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        webView.loadUrl(url);
        mToolbar.setTitle(url);
    }

    public boolean canGoBack() {
        return webView.getWebView().canGoBack();
    }

    public void goBack() {
        webView.getWebView().goBack();
    }

    public void showDownloadMenu(final String url) {
        // An empty URL, such as an image with no source, opens no menu.
        if (ClickGuard.isEmpty(url))
            return;

        PopMenu popMenu = new PopMenu(getContext());
        popMenu.setPopMenuClickListener(new PopupView.PopMenuClickListener() {
            @Override
            public void onPopMenuClick(int position, int id) {
                // The menu has a single item, so position and id are not checked: any click starts
                // the permission request.
                PermissionManager.getInstance().requestPermission(3, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Skips the download if the host context became unavailable while the
                        // permission prompt was up.
                        if (ClickGuard.isContextUnavailable(getContext()))
                            return;
                        // 图片下载
                        final ImageRequestOptions requestOptions = new ImageRequestOptions().diskCacheStrategy(ImageCacheStrategy.CACHE_ALL);
                        // The first load only checks that the image can be fetched and caches it
                        // on disk. The file itself comes from the second, download-only request
                        // made inside onResourceReady.
                        ImageLoader.with(getContext())
                                .load(url)
                                .apply(requestOptions)
                                .listener(new ImageLoadListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable LoadError e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                                        AppUiManager.getInstance().showWarningToast("下载失败，请稍后重试");
                                        // Returning false lets the loader's default failure
                                        // handling run as well.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        // The base name comes from the URL, and the extension is
                                        // added later from the detected file type.
                                        final String fileName = FileNameUtils.getFileName(url);
                                        ImageLoader.with(getContext())
                                                .load(url)
                                                .downloadOnly(new FileTarget<File>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull final File resource, @Nullable FileTransition<? super File> transition) {
                                                        ImageLoadUtil.detectExtension(resource.getAbsolutePath(), new ValueResultCallback<String>() {
                                                            @Override
                                                            public void onResult(String extension) {
                                                                String newFilePath = getPath() + File.separator + fileName + extension;
                                                                File newFile = new File(newFilePath);
                                                                // 检测文件是否存在，不存在则拷贝进去
                                                                int i = 1;
                                                                // Appends a growing counter before the extension
                                                                // until the name is free. For example, if pic.jpg
                                                                // exists, pic1.jpg is tried, then pic2.jpg.
                                                                while (newFile.exists()) {
                                                                    // 如果文件存在，更换文件名
                                                                    newFilePath = getPath() + File.separator + fileName + i + extension;
                                                                    ++i;
                                                                    newFile = new File(newFilePath);
                                                                }
                                                                StorageUtils.copyFile(resource.getAbsolutePath(), newFilePath);
                                                                // Checks the destination again, so a copy that
                                                                // produced no file ends without the success toast or
                                                                // the scan broadcast.
                                                                newFile = new File(newFilePath);
                                                                if (!newFile.exists())
                                                                    return;
                                                                AppUiManager.getInstance().showSuccessToast("已经保存在" + getPath());
                                                                // Asks the media scanner to index the new file so it
                                                                // appears to other media apps.
                                                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                intent.setData(Uri.fromFile(newFile));
                                                                getContext().sendBroadcast(intent);
                                                            }
                                                        });
                                                    }
                                                });

                                        return false;
                                    }
                                })
                                .submit();
                    }
                });
            }
        });

        PressableTextView downloadItem = new PressableTextView(getContext());
        downloadItem.setTitle("下载图片");
        popMenu.addItem(downloadItem);
        AppUiManager.getInstance().showTopPopupAt(popMenu, (Point) null);
    }

    private String getPath() {
        return StorageUtils.getDownloadPath();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full offered size; the children share it below.
        setMeasuredDimension(width, height);

        // Passes the raw width as a spec. The title bar reads only its size part and fixes its own
        // height at 44 dp plus the status bar.
        mToolbar.measure(width, 0);
        // Hides the nav bar when the container is shorter than 560 dp or the caller turned the bar
        // off. For example, 1500 px at density 3 is 500 dp, so the bar is hidden.
        if (height < ViewUtils.dpToPxRounded(560) || !this.needNav) {
            mNavBar.setVisibility(GONE);
        } else {
            mNavBar.setVisibility(VISIBLE);
        }
        if (mNavBar.getVisibility() == VISIBLE) {
            // WebNavBar ignores the 0 height and always takes 44 dp, and the web view gets the
            // rest. For example, 2000 px minus a 204 px title bar and a 132 px nav bar leaves 1664
            // px.
            ViewUtils.measureExactly(mNavBar, width, 0);
            ViewUtils.measureExactly(webView, width, height - mToolbar.getMeasuredHeight() - mNavBar.getMeasuredHeight());
        } else {
            ViewUtils.measureExactly(mNavBar, width, 0);
            // With the bar hidden, the web view reaches down to the bottom edge.
            ViewUtils.measureExactly(webView, width, height - mToolbar.getMeasuredHeight());
        }

        if (mTvLoading != null) {
            // The loading cover takes exactly the web view's area.
            ViewUtils.measureExactly(mTvLoading, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mToolbar, 0, 0);
        if (mNavBar.getVisibility() == VISIBLE) {
            // Pins the nav bar to the bottom. A hidden bar is not laid out again.
            ViewUtils.layoutAt(mNavBar, 0, getMeasuredHeight() - mNavBar.getMeasuredHeight());
        }
        // Starts right under the title bar, so the web view fills the space between the title bar
        // and the nav bar.
        ViewUtils.layoutAt(webView, 0, mToolbar.getBottom());
        if (mTvLoading != null) {
            // The cover shares the web view's top-left corner and hides it until the page
            // finishes.
            ViewUtils.layoutAt(mTvLoading, 0, mToolbar.getBottom());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        webView.destroyWebView();
    }

    /**
     * A bottom bar with back and forward at the left, refresh at the right, each one fifth of the
     * width, and a 1 dp divider along its top. It drives the WebView passed in directly.
     */
    public class WebNavBar extends ViewGroup {
        private View line;
        private ImageView back;
        private ImageView forward;
        private ImageView refresh;
        /**
         * Hides the outer container's field of the same name: here it is the inner WebView, not
         * the wrapper.
         */
        private WebView webView;

        public WebNavBar(Context context, WebView webView) {
            super(context);
            this.webView = webView;
            this.setBackgroundColor(0xfff1f3f5);

            // 分割线
            line = new View(getContext());
            line.setBackgroundColor(0xffe5e5e5);
            addView(line);

            int padding = ViewUtils.dpToPxRounded(10);
            back = new ImageView(getContext());
            back.setImageResource(R.drawable.ic_nav_back);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dimmed buttons still accept clicks. After each action, updateButtons sets
                    // their alpha again from the history.
                    webView.goBack();
                    updateButtons();
                }
            });
            back.setPadding(padding, padding, padding, padding);
            addView(back);

            forward = new ImageView(getContext());
            forward.setImageResource(R.drawable.ic_nav_forward);
            forward.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goForward();
                    updateButtons();
                }
            });
            forward.setPadding(padding, padding, padding, padding);
            addView(forward);

            refresh = new ImageView(getContext());
            refresh.setImageResource(R.drawable.ic_nav_refresh);
            refresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                    updateButtons();
                }
            });
            refresh.setPadding(padding, padding, padding, padding);
            addView(refresh);
            // Sets the starting alpha before any page loads, when both buttons are dimmed to 0.4.
            updateButtons();
        }

        public void updateButtons() {
            if (webView.canGoBack()) {
                back.setAlpha(1.0f);
            } else {
                back.setAlpha(0.4f);
            }
            if (webView.canGoForward()) {
                forward.setAlpha(1.0f);
            } else {
                forward.setAlpha(0.4f);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int navbarHeight = ViewUtils.dpToPxRounded(44);
            int itemHeight = navbarHeight;
            // Each button is width / 5; for example, 1080 px gives 216 px buttons, with refresh at
            // 864 and two empty fifths between forward and refresh.
            int itemWidth = width / 5;


            ViewUtils.measureExactly(back, itemWidth, itemHeight);
            ViewUtils.measureExactly(forward, itemWidth, itemHeight);
            ViewUtils.measureExactly(refresh, itemWidth, itemHeight);
            ViewUtils.measureExactly(line, width, ViewUtils.dpToPxRounded(1));

            // The height is fixed at 44 dp whatever the parent asks for.
            setMeasuredDimension(width, navbarHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(back, 0, 0);
            ViewUtils.layoutAt(forward, back.getRight(), 0);
            ViewUtils.layoutAt(refresh, getMeasuredWidth() - refresh.getMeasuredWidth(), 0);
            // Placing the divider at y 0 marks the bar's top edge against the web view.
            ViewUtils.layoutAt(line, 0, 0);
        }
    }

    /**
     * A top bar with a finish button, a one-line title that ends in an ellipsis, and a share
     * button, placed below the status bar area, so its height is 44 dp plus the status bar.
     */
    class WebTitleBar extends ViewGroup {
        private IconButton btnFinish;
        private IconButton btnShare;
        private TextView titleView;
        private View bottomLine;

        public WebTitleBar(Context context) {
            super(context);
            this.setBackgroundColor(Color.WHITE);

            btnFinish = new IconButton(getContext());
            btnFinish.setImageResource(R.drawable.ic_webview_btn_finish);
            btnFinish.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through the app's back handling rather than stepping back in the web
                    // history.
                    AppUiManager.getInstance().handleBack();
                }
            });
            btnFinish.setIconSize(24);
            addView(btnFinish);

            titleView = new TextView(getContext());
            titleView.setTextSize(16);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(0xff424242);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleView);

            btnShare = new IconButton(context);
            btnShare.setIconSize(24);
            btnShare.setFilterColor(0xff424242);
            btnShare.setImageResource(R.drawable.ic_universe_share);
            btnShare.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Share data provided by the page itself takes priority.
                    ShareObject obj = webView.getShareObj();
                    if (obj == null) {
                        String title = getPageTitle();
                        String subTitle = getShareSummary();
                        String iconUrl;
                        try {
                            // A null shareObj fails on the field read, and any other type fails on
                            // the cast. Both cases land in the catch, which shares the page title
                            // and URL as a plain link.
                            GroupStreamItem item = (GroupStreamItem) shareObj;
                            subTitle = item.subtitle;
                            iconUrl = item.iconUrl;
                            SocialShareHelper.getInstance().shareUrlWithImage(item.title, getPageUrl(), subTitle, iconUrl, new ExceptionCallback() {
                                @Override
                                public void onException(Exception e) {
                                    // If the rich share fails, the share dialog is opened instead.
                                    SocialShareHelper.getInstance().showShareDialog(false, null);
                                }
                            });
                        } catch (Exception ex) {
                            SocialShareHelper.getInstance().shareLink(title, getPageUrl(), webView, subTitle);
                        }
                    } else {
                        SocialShareHelper.getInstance().shareUrlWithImage(obj.title, obj.url, obj.desc, obj.img, new ExceptionCallback() {
                            @Override
                            public void onException(Exception e) {
                                SocialShareHelper.getInstance().showShareDialog(false, null);
                            }
                        });
                    }
                }
            });
            addView(btnShare);

            bottomLine = new TextView(getContext());
            bottomLine.setBackgroundColor(0xfff1f3f5);
            addView(bottomLine);
        }

        public void setTitle(String txt) {
            // Text containing "http" or "talkmoment" is ignored and the previous title stays, so
            // raw URLs never replace it. A null txt throws.
            if (!txt.contains("http") && !txt.contains("talkmoment"))
                titleView.setText(txt);
        }

        protected String getPageTitle() {
            // Uses the outer container's web view to read the current page title.
            if (webView != null) {
                return webView.getWebView().getTitle();
            } else {
                return null;
            }
        }

        protected String getPageUrl() {
            if (webView != null) {
                return webView.getWebView().getUrl();
            } else {
                return null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int navbarHeight = ViewUtils.dpToPxRounded(44);
            int itemHeight = navbarHeight;

            // Both buttons are fixed 48 dp squares, and the title takes the width between them.
            ViewUtils.setSquareSize(this.btnFinish, ViewUtils.dpToPxRounded(48));
            ViewUtils.setSquareSize(btnShare, ViewUtils.dpToPxRounded(48));

            int titleHeight = navbarHeight;
            // For example, 1080 px at density 3 leaves 1080 - 288 = 792 px for the title.
            ViewUtils.measureExactly(titleView, width - ViewUtils.dpToPxRounded(48 * 2), titleHeight);
            ViewUtils.measureExactly(bottomLine, width, ViewUtils.dpToPxRounded(1));
            setMeasuredDimension(width, navbarHeight + ViewUtils.getStatusBarHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int titleHeight = ViewUtils.dpToPxRounded(44);
            // Centers each 48 dp button in the 44 dp row below the status bar, giving an offset of
            // (44 - 48) / 2 = -2 dp, so the buttons overhang the row by 2 dp at top and bottom.
            ViewUtils.layoutAt(btnFinish, 0, ViewUtils.getStatusBarHeight() + (titleHeight - btnFinish.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(btnShare, getMeasuredWidth() - btnShare.getMeasuredWidth(), ViewUtils.getStatusBarHeight() + (titleHeight - btnShare.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(titleView, btnFinish.getRight(), ViewUtils.getStatusBarHeight());
            // The divider sits on the bar's bottom edge.
            ViewUtils.layoutAt(bottomLine, 0, getMeasuredHeight() - bottomLine.getMeasuredHeight());
        }

        protected String getShareSummary() {
            // The null default means the link share in the catch path gets no summary.
            return null;
        }
    }
}
