/*
 * Builds an "about" page with a title bar fixed on top and a scroll view below it. The scroll view
 * holds a vertical list that starts with a logo-and-version header, followed by four rows; each
 * row opens a bundled HTML asset with the app name appended as a query parameter. Row taps go
 * through openWebPage, which pushes a new web page view onto the page stack given to
 * setFeatureView when there is one, and otherwise hands the URL to the app-wide UI manager. Layout
 * is manual: onMeasure gives the title bar its height first and the scroll view the rest, and
 * onLayout stacks the two.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.DeviceInfo;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.framework.webview.WebPageView;
import cn.fenbedex.fensib.widget.TitleBar;

import unnamed.ViewUtils;
import unnamed.ViewClickListener;
import unnamed.PageStackLayout;
import unnamed.ActionRowView;

public class AboutView extends FrameLayout{

    private LinearLayout itemsLayout;
    private TitleBar titleBar;
    /**
     * Optional page stack, null until setFeatureView is called; openWebPage reads it only at tap
     * time, so it decides where every row's page is shown.
     */
    private PageStackLayout featureView;
    private ScrollView scrollView;

    public AboutView(@NonNull Context context) {
        super(context);

        setBackgroundColor(ViewUtils.getColorCompat(R.color.theme_38));

        titleBar = new TitleBar(context);
        // The title is a fixed prefix joined to the app name resource, so it follows whatever
        // app_name resolves to.
        titleBar.setTitle("\u5173\u4e8e" + WaApplication.appContext.getString(R.string.app_name));
        addView(titleBar);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);

            // Each addItem or createItem call appends to itemsLayout, so the order of these calls
            // is the order on screen, with the header first.
            addItem(new VersionHeader(context));
            createItem("\u7528\u6237\u534f\u8bae").setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    openWebPage("file:///android_asset/userAgreement.html?app=" +
                            getResources().getString(R.string.app_name));
                }
            });
            createItem("\u9690\u79c1\u6743\u58f0\u660e").setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    openWebPage("file:///android_asset/privacyRight.html?app=" +
                            getResources().getString(R.string.app_name));
                }
            });
            createItem("\u77e5\u8bc6\u4ea7\u6743\u58f0\u660e").setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    openWebPage("file:///android_asset/intellectualProperty.html?app=" +
                            getResources().getString(R.string.app_name));
                }
            });
            createItem("\u514d\u8d23\u58f0\u660e").setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    openWebPage("file:///android_asset/disclaimer.html?app=" +
                            getResources().getString(R.string.app_name));
                }
            });


        // The list goes inside a ScrollView so that rows beyond the screen height can scroll; only
        // the scroll view and the title bar are direct children of this frame.
        scrollView = new ScrollView(context);
        scrollView.addView(itemsLayout);
        addView(scrollView);
    }

    public void setFeatureView(PageStackLayout featureView) {
        this.featureView = featureView;
    }

    /**
     * Pushing onto the page stack keeps the web page inside the hosting stack; without a stack,
     * the same URL goes to AppUiManager.openWebPage with a null second argument.
     */
    private void openWebPage(String url) {
        if (featureView != null) {
            WebPageView pageView = new WebPageView(getContext());
            pageView.loadUrl(url);
            featureView.push(pageView, null);
        } else {
            AppUiManager.getInstance().openWebPage(url, null);
        }
    }

    /**
     * Each row fills the list's width and takes its own height.
     */
    private void addItem(View item) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemsLayout.addView(item, lp);
    }

    /**
     * Builds a row, appends it at once, and returns it so the caller can attach a click listener.
     */
    private ActionRowView createItem(String title) {
        ActionRowView item = new ActionRowView(getContext(), 0, title);
        addItem(item);
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        ViewUtils.measureExactly(titleBar, w, 0);
        // The scroll view gets whatever height the title bar leaves, so the title bar must be
        // measured first; for example, h = 1920 with a 144 px title bar leaves 1776 px.
        ViewUtils.measureExactly(scrollView, w, h - titleBar.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The scroll view starts where the title bar ends, matching the height split made in
        // onMeasure.
        ViewUtils.layoutAt(scrollView, 0, titleBar.getMeasuredHeight());
    }

    /**
     * Fixed-height header with the logo image centred horizontally and the version text centred
     * under it.
     */
    class VersionHeader extends FrameLayout {

        private ImageView logoView;
        private TextView versionText;

        /**
         * All sizes are in dp, converted to pixels once, when the header is created.
         */
        private int headerHeight = ViewUtils.dpToPx(200);
        private int iconWidth = ViewUtils.dpToPx(64);
        private int iconHeight = ViewUtils.dpToPx(64);

        public VersionHeader(@NonNull Context context) {
            super(context);

            logoView = new ImageView(context);
            logoView.setImageResource(R.drawable.about_image);
            addView(logoView);

            versionText = new TextView(context);
            versionText.setTextSize(16);
            versionText.setText("版本V" + DeviceInfo.getVersionName());
            versionText.setTextColor(ViewUtils.getColorCompat(R.color.theme_39));
            addView(versionText);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            ViewUtils.measureExactly(logoView, iconWidth, iconHeight);
            // Passing 0 for both specs means UNSPECIFIED with size 0, so the text takes its
            // natural size; onLayout needs that width to centre it.
            versionText.measure(0, 0);
            // The header ignores the parent's height spec and always reports headerHeight.
            setMeasuredDimension(w, headerHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int margin = ViewUtils.dpToPx(7);
            int y = ViewUtils.dpToPx(50);
            // At a density of 3 on a 1080 px wide header, the icon is 192 px, so x = (1080 - 192)
            // / 2 = 444 and y = 150; the text then goes at y = 150 + 192 + 21 = 363.
            ViewUtils.layoutAt(logoView, (getMeasuredWidth() - iconWidth) / 2, y);
            y += iconHeight + margin;
            ViewUtils.layoutAt(versionText, (getMeasuredWidth() - versionText.getMeasuredWidth()) / 2, y);
        }
    }
}
