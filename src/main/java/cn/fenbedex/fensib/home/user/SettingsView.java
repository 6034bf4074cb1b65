/*
 * Builds the settings page: a title bar over a scroll view whose section list holds spacer lines
 * and rows for profile, account, pay password, data saving, do-not-disturb, an optional
 * notification row, a debug-only switch, about, update check, cache clearing and logout. initItems
 * creates the rows in display order; each create or get method builds one row, wires its click or
 * check listener and returns it. The data-saving and do-not-disturb rows register their Switch in
 * a shared list, which onInterceptTouch uses to keep move events on a switch. After the first
 * network check, checkUpdate replaces the update row's click listener, so later taps show the
 * result message or the update dialog instead of checking again. Attaching the view bumps a
 * persisted open counter and sets the host status bar to non-dark; detaching sets it back to dark.
 */
package cn.fenbedex.fensib.home.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.DataType;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.DeviceInfo;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.SplashActivity;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ActionDialog;
import unnamed.ActionRowView;
import unnamed.AccountView;
import unnamed.BackPressHandler;
import unnamed.DebugSettings;
import unnamed.HttpClient;
import unnamed.ImageUrlUtil;
import unnamed.InterestPicker;
import unnamed.ClickGuard;
import unnamed.NotificationHelper;
import unnamed.PanelManager;
import unnamed.PayPasswordView;
import unnamed.Preference;
import unnamed.SessionCleaner;
import unnamed.SwitchRowView;
import unnamed.TouchInterceptor;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;
import unnamed.ListSectionView;
import unnamed.VideoManager;
import unnamed.WalletApi;

/**
 * 设置页
 */

public class SettingsView extends FrameLayout implements TouchInterceptor{

    /**
     * Set when ACTION_DOWN lands on one of the switches in the switches list. Only ACTION_UP or
     * ACTION_CANCEL clears it. While it is set, every ACTION_MOVE is intercepted.
     */
    private boolean switchTouchActive;

    /**
     * Persisted integer counter with a default of 0; it is incremented once on each attach to a
     * window.
     */
    private Preference openCount = new Preference(DataType.INTEGER, "setting_detail_open_count", 0);
    private ListSectionView contentLayout;
    private ScrollView scrollView;
    private TitleBar titleBar;
    /**
     * Starts false and changes only in the debug switch's listener, so that switch is always built
     * unchecked.
     */
    private boolean chatVersionEnabled = false;
    /**
     * Stays false until the asynchronous wallet check reports back; a tap before then takes the
     * branch for when no password is set.
     */
    private boolean hasPayPassword = false;
    /**
     * Filled only by createEconomizeItem and createDoNotDisturbItem during initItems;
     * onInterceptTouch reads it to find switch hits.
     */
    private List<Switch> switches = new ArrayList<>();
    /**
     * Assigned in createCheckUpdateItem; checkUpdate, showError and showUpdateBadge all use it, so
     * they depend on initItems having run.
     */
    private ActionRowView updateItem;

    public SettingsView(@NonNull Context context) {
        super(context);

        setBackgroundColor(ViewUtils.getThemeColor());

        titleBar = new TitleBar(context);
        titleBar.setEnableShadow(true);
        titleBar.setTitle("\u8bbe\u7f6e");
        addView(titleBar);

        // Scroll bars are hidden; the section list below draws no title and no separator lines,
        // and spacing comes from the spacer views added in initItems.
        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        contentLayout = new ListSectionView(context);
        contentLayout.setEnableTitle(false);
        contentLayout.setHasTopBottomLine(false);
        contentLayout.setHasBottomLine(false);
        contentLayout.setHasLine(false);
        scrollView.addView(contentLayout);
        addView(scrollView);

        // Runs last, because every row is added into contentLayout, which must already exist.
        initItems();
    }

    private void initItems() {

        // The order of these addView calls is the on-screen order; the two 8 dp transparent
        // spacers split the rows into groups.
        contentLayout.addView(getItemLine());
        contentLayout.addView(createProfileItem());
        contentLayout.addView(getAccountBinding());
        contentLayout.addView(getPayPasswordItem());
        contentLayout.addView(createEconomizeItem());
        UserManager.getInstance().isAccountReady();
        // The notification row is added only when notifications are disabled at construction time;
        // the check is not repeated, so the row stays until the page is rebuilt.
        if (!NotificationHelper.isNotificationEnabled()) {
            contentLayout.addView(createNotificationItem());
        }
        contentLayout.addView(createDoNotDisturbItem());
        contentLayout.addView(getItemLine());

        // The debug switch appears only when debug mode is MODE_ON at construction.
        if (DebugSettings.getInstance().getMode() == DebugSettings.MODE_ON) {
            contentLayout.addView(createChatVersionItem());
        }

        contentLayout.addView(createAboutItem());
        contentLayout.addView(createCheckUpdateItem());
        contentLayout.addView(createClearCacheItem());
        contentLayout.addView(createExitLoginItem());

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each attach adds one to the stored count, so opening the page three times from a stored
        // 0 leaves 3.
        openCount.set(openCount.get() + 1);
        // The host can be null, in which case the status bar change is skipped.
        if(AppUiManager.getInstance().getHost() == null) return;
        AppUiManager.getInstance().getHost().setIphoneStatusBarDark(false);
    }

    private ActionRowView getAccountBinding() {
        ActionRowView item = new ActionRowView(getContext(), 0,
                "\u8d26\u53f7\u4fe1\u606f");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when ClickGuard.isFastClick returns true; the same check
                // opens most click handlers here.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                Analytics.getInstance().record(getContext(), "set_account");
                // AccountView is attached through AppUiManager with a CollectionSourceOption as
                // its back-press option.
                AppUiManager.getInstance().attachView(
                        new AccountView(getContext()), new BackPressHandler.CollectionSourceOption());
            }
        });
        return item;
    }

    private ActionRowView getMyInterest() {
        ActionRowView item = new ActionRowView(getContext(), 0,
                "\u6211\u7684\u5174\u8da3");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                InterestPicker interestPicker = new InterestPicker(
                        getContext(),
                        "setting",
                        new ValueResultCallback<ArrayList>(){
                            @Override
                            public void onResult(ArrayList arrayList) {
                                // The chosen list replaces the stored interests, and the content
                                // is refreshed so that it reflects the new choice.
                                UserManager.getInstance().updateInterests(arrayList, true);
                                AppUiManager.getInstance().refreshContent();
                            }
                        });
                AppUiManager.getInstance().attachView(interestPicker, new BackPressHandler.CollectionSourceOption());
            }
        });
        return item;
    }

    private ActionRowView getPersonInfo() {
        ActionRowView item = new ActionRowView(getContext(), 0,
                "\u4e2a\u4eba\u8d44\u6599");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                Analytics.getInstance().record(getContext(), "set_user");
                // Without a session the user is asked to log in; with one, the status bar is set
                // dark before the profile page opens.
                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                } else {
                    AppUiManager.getInstance().getHost().setIphoneStatusBarDark(true);
                    AppUiManager.getInstance().attachView(
                            new PersonInfoView(getContext()), new BackPressHandler.CollectionSourceOption());
                }
            }
        });
        return item;
    }

    private ActionRowView getPayPasswordItem() {
        final ActionRowView item = new ActionRowView(getContext(), 0,
                "\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801");
        // The check runs once, when the row is built; its callback records the answer and, when a
        // password exists, renames the row from the set label to the change label.
        WalletApi.getInstance().checkPayPasswordSet(getContext(), new ResultCallback<Boolean>() {
            @Override
            public void onDone(Exception e, Boolean aBoolean) {
                hasPayPassword = aBoolean.booleanValue();
                if (aBoolean.booleanValue()) {
                    item.setName("\u4fee\u6539\u652f\u4ed8\u5bc6\u7801");
                }
            }
        });
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                } else {
                    // The flag picks the mode value passed to PayPasswordView: 1 when a password
                    // is already set, and 0 otherwise.
                    if (hasPayPassword) {
                        PayPasswordView payPasswordView = new PayPasswordView(getContext(), 1);
                        AppUiManager.getInstance().pushView(payPasswordView);
                    } else {
                        PayPasswordView payPasswordView = new PayPasswordView(getContext(), 0);
                        AppUiManager.getInstance().pushView(payPasswordView);
                    }
                }
            }
        });
        return item;
    }

    private SwitchRowView createEconomizeItem() {
        SwitchRowView item = new SwitchRowView(getContext(), 0,
                "\u7701\u6d41\u6a21\u5f0f");
        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Analytics.getInstance().record(getContext(), "set_economize");
                // The new checked state is recorded as an analytics event and passed straight to
                // VideoManager.
                VideoManager.getInstance().setEconomizeMode(isChecked);
            }
        });
        // The row starts from the mode VideoManager currently holds.
        item.setChecked(VideoManager.getInstance().isEconomizeMode());
        // Registering the switch lets onInterceptTouch recognise touches that start on it.
        switches.add(item.getSwitch());
        return item;
    }

    private SwitchRowView createDoNotDisturbItem() {
        SwitchRowView item = new SwitchRowView(getContext(), 0,
                "\u79c1\u804a\u6d88\u606f\u514d\u6253\u6270");
        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotificationHelper.getInstance().setDoNotDisturb(isChecked);
            }
        });
        item.setChecked(NotificationHelper.getInstance().isDoNotDisturb());
        switches.add(item.getSwitch());
        return item;
    }

    private SwitchRowView createChatVersionItem() {
        SwitchRowView item = new SwitchRowView(getContext(), 0,
                "\u5207\u6362\u5230\u804a\u70b9\u7248\u672c");
        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mapping is inverted: checking the switch sets debug mode to MODE_OFF, and
                // unchecking it sets MODE_ON.
                chatVersionEnabled = isChecked;
                if (chatVersionEnabled) {
                    DebugSettings.getInstance().setMode(DebugSettings.MODE_OFF);
                } else {
                    DebugSettings.getInstance().setMode(DebugSettings.MODE_ON);
                }
            }
        });
        item.setChecked(chatVersionEnabled);
        return item;
    }

    @NonNull private ActionRowView createCheckUpdateItem() {
        // The row is kept in a field because checkUpdate later swaps its click listener and adds a
        // badge to it.
        updateItem = new ActionRowView(getContext(), 0,
                "\u68c0\u67e5\u66f4\u65b0");
        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                checkUpdate();
            }
        });
        return updateItem;
    }

    private ActionRowView createClearCacheItem() {
        ActionRowView item = new ActionRowView(getContext(), 0,
                "\u6e05\u9664\u7f13\u5b58");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // A second guard: nothing happens when ClickGuard.isBlocked returns true for this
                // context.
                if (ClickGuard.isBlocked(getContext())) {
                    return;
                }
                // A throwaway WebView is created only to call clearCache(true), which also removes
                // the WebView disk cache, and is then destroyed at once.
                WebView webView = new WebView(getContext());
                webView.clearCache(true);
                webView.destroy();
                AppUiManager.getInstance()
                        .showStatusToast("\u7f13\u5b58\u6e05\u9664\u6210\u529f");
            }
        });
        return item;
    }

    @NonNull private ActionRowView createExitLoginItem() {
        final Context context = getContext();
        ActionRowView item = new ActionRowView(context, 0,
                "\u9000\u51fa\u767b\u5f55");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // Logs out, then starts the splash screen from the application context; that
                // context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed. The main
                // activity is finished only when this view's context is one.
                UserManager.getInstance().logout();
                Intent intent = new Intent(WaApplication.appContext, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WaApplication.appContext.startActivity(intent);
                if (context instanceof WaMainActivity) {
                    ((WaMainActivity) context).finish();
                }
            }
        });
        return item;
    }

    private View getItemLine() {
        View line = new View(getContext());
        line.setBackgroundColor(Color.TRANSPARENT);
        // A transparent 8 dp tall spacer that fills the width; it only adds vertical space between
        // groups.
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(8)));
        return line;
    }

    private View getLogoutItem() {
        LogoutButton logoutButton = new LogoutButton(getContext());
        // The button's label and action follow the session state at the moment the button is
        // built.
        if (UserManager.getInstance().hasSession()) {
            logoutButton.setLogoutMode();
        } else {
            logoutButton.setLoginMode();
        }
        return logoutButton;
    }

    private void showUpdateBadge() {
        // View.post queues the work on the UI thread, so the badge is added on the UI thread
        // whatever thread calls this.
        post(new ActionCallback() {
            @Override
            public void runSafely() {
                View badgeView = new View(getContext());
                badgeView.setBackgroundResource(R.drawable.point_red_for_me_tab);
                badgeView.setLayoutParams(new FrameLayout.LayoutParams(
                        UiUtils.dpToPx(getContext(), 6), UiUtils.dpToPx(getContext(), 6)));
                // A 6 dp square red dot becomes the update row's add-on view.
                updateItem.setAddOn(badgeView);
            }
        });
    }

    private void checkUpdate() {
        Analytics.getInstance().record(getContext(), "set_update");
        // The query carries the app_channel resource and the installed version code; the callback
        // decides what the update row does on its next taps.
        HttpClient.get("https://api.updates.example/versions/get/by/channel" +
                        "?channel=" + getResources().getString(R.string.app_channel) +
                        "&version_code=" + DeviceInfo.getVersionCode(),
                new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                // A network error or a null body both end in the failure message.
                if (e != null || result == null) {
                    showError("\u68c0\u67e5\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    return;
                }
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // A missing err_no reads as -1, so any answer other than an explicit 0 counts
                    // as a failure.
                    int errNo = object.optInt("err_no", -1);
                    if (errNo != 0) {
                        showError("\u68c0\u67e5\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        return;
                    }
                    JSONObject versionInfo = object.optJSONObject("result");

                    // A missing or non-object result field is treated as no update available.
                    if (versionInfo == null) {
                        showError("\u6682\u65e0\u66f4\u65b0\uff0c\u8c22\u8c22\u5173\u6ce8\uff01");
                        return;
                    }
                    // getInt and getString throw JSONException when a field is absent, which ends
                    // in the failure message in the catch block.
                    int versionCode = versionInfo.getInt("version_code");
                    final String desc = versionInfo.getString("des");
                    final String downloadUrl = versionInfo.getString("download_url");
                    // When ImageUrlUtil.isNewVersion accepts the code, the row gets a badge and
                    // its later taps open the update dialog with this description and link.
                    if (ImageUrlUtil.isNewVersion(versionCode)) {
                        showUpdateBadge();
                        updateItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickGuard.isFastClick()) {
                                    return;
                                }
                                showUpdateDialog(desc, downloadUrl);
                            }
                        });
                    } else {
                        showError("\u6682\u65e0\u66f4\u65b0\uff0c\u8c22\u8c22\u5173\u6ce8\uff01");
                    }
                } catch (JSONException e1) {
                    showError("\u68c0\u67e5\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
            // showError does not display anything at once: it posts a swap of the update row's
            // listener, so the message appears on the next tap of that row.
            private void showError(final String message) {
                post(new ActionCallback() {
                    @Override
                    public void runSafely() {
                        updateItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickGuard.isFastClick()) {
                                    return;
                                }
                                AppUiManager.getInstance().showMessage(message);
                            }
                        });
                    }
                });
            }
        });
    }

    private void showUpdateDialog(final String desc, final String downloadUrl) {
        // The dialog is built inside an action posted through AppUiManager rather than directly in
        // the caller.
        AppUiManager.getInstance().postAction(new ActionCallback() {
            @Override
            public void runSafely() {
                ActionDialog actionDialog = new ActionDialog(getContext());
                actionDialog.getActionButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        // popTop is called first, and the link is then opened with an ACTION_VIEW
                        // intent, so the system picks the handler for the URL.
                        AppUiManager.getInstance().popTop();
                        Uri uri = Uri.parse(downloadUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    }
                });
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView alertTitle = new TextView(getContext());
                alertTitle.setText("\u66f4\u65b0\u63d0\u793a");
                alertTitle.setTextSize(22);
                alertTitle.setGravity(Gravity.LEFT);
                alertTitle.setTextColor(getResources().getColor(R.color.theme_2));
                linearLayout.addView(alertTitle);

                TextView descText = new TextView(getContext());
                descText.setText(desc);
                // The line spacing multiplier of 1.428 and the 16 dp top padding space the
                // description apart from the title.
                descText.setLineSpacing(0, 1.428f);
                descText.setTextSize(14);
                descText.setGravity(Gravity.LEFT);
                descText.setPadding(0, UiUtils.dpToPx(getContext(), 16), 0, 0);
                descText.setTextColor(getResources().getColor(R.color.theme_5));
                linearLayout.addView(descText);

                actionDialog.setContentView(linearLayout);
                AppUiManager.getInstance().attachView(actionDialog, (PanelManager.PanelListener) null);
            }
        });
    }

    /**
     * A row 74 dp tall with a 270 x 42 dp button centred in it; the button's text and action come
     * from setLogoutMode or setLoginMode.
     */
    class LogoutButton extends ViewGroup {

        TextView button;

        public LogoutButton(Context context) {
            super(context);

            button = new TextView(context);
            button.setTextColor(Color.WHITE);
            button.setTextSize(16);
            button.setBackgroundResource(R.drawable.bg_btn_primary);
            button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            addView(button);
        }

        public void setLogoutMode() {
            button.setText("\u9000\u51fa");
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogoutConfirm();
                }
            });
        }

        public void setLoginMode() {
            button.setText("\u767b\u5f55");
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager.getInstance().promptLogin();
                }
            });
        }

        public void showLogoutConfirm() {
            // The confirm action resets the profile, closes the top panel, shows a toast, clears
            // every preference and the session storage, then restarts at the splash screen; the
            // cast requires the context to be an Activity.
            ActionDialog dialog = new ActionDialog(getContext());
            dialog.getActionButton().setText("\u9000\u51fa\u767b\u5f55");
            dialog.getActionButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    UserManager.getInstance().resetProfile();
                    AppUiManager.getInstance().popTop();
                    AppUiManager.getInstance().showSuccessToast("\u5df2\u9000\u51fa\u767b\u5f55");
                    Preference.clearAll(getContext());
                    SessionCleaner.clearStorage(WaApplication.getInstance());
                    getContext().startActivity(new Intent(getContext(), SplashActivity.class));
                    ((Activity) getContext()).finish();
                }
            });

            int padding = UiUtils.dpToPx(getContext(), 16);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // The horizontal padding is twice the vertical padding: at a density of 3, that is 96
            // px on the sides and 48 px at the top and bottom.
            linearLayout.setPadding(padding * 2, padding, padding * 2, padding);

            TextView alertTitle = new TextView(getContext());
            alertTitle.setText("\u63d0\u793a");
            alertTitle.setTextSize(22);
            alertTitle.setGravity(Gravity.CENTER);
            alertTitle.setTextColor(getResources().getColor(R.color.theme_2));
            linearLayout.addView(alertTitle);

            TextView desc = new TextView(getContext());
            desc.setText("\u9000\u51fa\u767b\u5f55\u5c06\u6e05\u9664\u6240\u6709\u6570\u636e\u54df~");
            desc.setLineSpacing(0, 1.428f);
            desc.setTextSize(16);
            desc.setGravity(Gravity.CENTER);
            desc.setPadding(0, UiUtils.dpToPx(getContext(), 32), 0, UiUtils.dpToPx(getContext(), 16));
            desc.setTextColor(getResources().getColor(R.color.theme_5));
            linearLayout.addView(desc);

            dialog.setContentView(linearLayout);
            AppUiManager.getInstance().attachView(dialog, (PanelManager.PanelListener) null);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int sw = MeasureSpec.getSize(widthMeasureSpec);
            ViewUtils.measureExactly(button, ViewUtils.dpToPx(270), ViewUtils.dpToPx(42));
            // The row's width comes from the parent, while its height and the button's size are
            // fixed dp values.
            setMeasuredDimension(sw, ViewUtils.dpToPx(74));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // At a density of 3 on a 1080 px row, the button is 810 x 126 px inside 222 px, so it
            // goes at x = 135 and y = 48.
            ViewUtils.layoutAt(button,
                    (getMeasuredWidth() - button.getMeasuredWidth()) / 2,
                    (getMeasuredHeight() - button.getMeasuredHeight()) / 2);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(AppUiManager.getInstance().getHost() == null) return;

        // Undoes the change made in onAttachedToWindow by setting the host status bar back to
        // dark.
        AppUiManager.getInstance().getHost().setIphoneStatusBarDark(true);
    }

    @NonNull
    private ActionRowView createProfileItem() {
        ActionRowView item = new ActionRowView(getContext(), 0,
                "\u4e2a\u4eba\u8d44\u6599");
        // This handler runs no ClickGuard or session check; it records an event, sets the status
        // bar dark and attaches PersonInfoView.
        item.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                Analytics.getInstance().record(getContext(), "user_editinfo_click");
                AppUiManager.getInstance().getHost().setIphoneStatusBarDark(true);
                AppUiManager.getInstance().attachView(
                        new PersonInfoView(getContext()), new BackPressHandler.CollectionSourceOption());
            }
        });
        return item;
    }

    @NonNull private ActionRowView createNotificationItem() {
        ActionRowView item = new ActionRowView(getContext(), 0,
                "\u5f00\u542f\u6d88\u606f\u901a\u77e5");
        item.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // If notifications were enabled after the page was built, a tap shows a success
                // toast instead of opening the system settings.
                if (NotificationHelper.isNotificationEnabled()) {
                    AppUiManager.getInstance().showStatusToast(
                            "\u5f00\u542f\u6210\u529f");
                    return;
                }
                NotificationHelper.openNotificationSettings(getContext());
            }
        });
        return item;
    }

    @NonNull
    private ActionRowView createAboutItem() {
        ActionRowView item = new ActionRowView(getContext(), 0,
                "\u5173\u4e8e"
                        + getResources().getString(R.string.app_name));
        item.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // setFeatureView is never called on this AboutView, so its rows open pages through
                // AppUiManager.openWebPage.
                AppUiManager.getInstance().attachView(
                        new AboutView(getContext()), (BackPressHandler.BackPressOption) null);
            }
        });
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        ViewUtils.measureExactly(titleBar, w, 0);
        // The scroll view's height adds back the shadow height: for example, h = 1920 with a 144
        // px bar and a 12 px shadow gives 1788 px.
        ViewUtils.measureExactly(scrollView, w,
                h - titleBar.getTitleBarHeight() + titleBar.getShadowHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The scroll view starts the shadow height above the bar's bottom, so the bar's shadow
        // overlaps the top of the list.
        ViewUtils.layoutAt(scrollView, 0,
                titleBar.getMeasuredHeight() - titleBar.getShadowHeight());

        int spaceHeight = scrollView.getMeasuredHeight() - ViewUtils.dpToPx(16);
    }

    // Once a touch starts on a switch, later move events are intercepted so the switch keeps them.
    @Override
    public boolean onInterceptTouch(boolean dragging, MotionEvent motionEvent, View view) {
        switch (motionEvent.getAction()) {
            // A down event on a registered switch sets the flag but still returns false, so the
            // down event itself is not intercepted.
            case MotionEvent.ACTION_DOWN:
                for (Switch siwItem : switches) {
                    if (isTouchInside(motionEvent, siwItem)) {
                        switchTouchActive = true;
                        return false;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a gesture clears the flag, so the next gesture starts without it.
                switchTouchActive = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events are intercepted only while the gesture began on a switch; every
                // other case returns false.
                if (switchTouchActive) {
                    return true;

                }
        }

        return false;
    }

    /**
     * Compares the event's raw coordinates with the view's window position plus its measured size,
     * using strict comparisons. For a switch at (900, 600) that is 150 x 90 px, x must lie
     * strictly between 900 and 1050, and y strictly between 600 and 690.
     */
    public boolean isTouchInside(MotionEvent event, View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);

        return event.getRawX() > xy[0] && event.getRawX() < xy[0] + v.getMeasuredWidth()
                && event.getRawY() > xy[1] && event.getRawY() < xy[1] + v.getMeasuredHeight();
    }

}
