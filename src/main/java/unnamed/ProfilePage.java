/*
 * Builds the profile screen as a vertical stack: a header with avatar, name and account ID, a
 * wallet stats view, a four-item menu grid and a column of tappable rows. Most row clicks and the
 * header pass the same guards in turn: a repeated click is dropped, a blocked context returns, and
 * a missing session prompts login before a detail view opens. refresh() runs once at construction,
 * again from a login-state listener whenever a session exists, and from ProfileScrollContainer.
 * Each run reloads the avatar and name, fetches user info and profile data over the network and
 * installs the charge listener. onMeasure sums the section heights and onLayout places the
 * sections at the same offsets.
 */
package unnamed;

import cn.fenbedex.fensib.R;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.ViewClickHelper;
import cn.fenbedex.fensib.card_feature.chatbean.ChargeRepository;
import cn.fenbedex.fensib.card_feature.chatbean.ChatBeanItem;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.home.user.ImageFrame;
import cn.fenbedex.fensib.home.user.SettingsView;
import cn.fenbedex.fensib.home.user.PersonInfoView;
import cn.fenbedex.fensib.home.user.achievement.AchievementView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.home.user.profile.WaPointLevelModel;
import cn.fenbedex.fensib.home.user.profile.WaProfileRequestModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePage extends ViewGroup implements Releasable {

    /**
     * Stays -1 until the charge listener's onCountLoaded stores the reported count.
     */
    private int cardCount = -1;

    private ChargeRepository.ChatBeanListener chargeListener;

    private ProfileHeader header;
    private WalletView statsView;
    private WalletMenuView menuGrid;
    private LinearLayout rowContainer;
    private ProfileRow taskRow;
    private ProfileRow profileRow;
    private ProfileRow settingsRow;
    private ProfileRow serviceRow;
    private ProfileRow qrcodeRow;
    private ArrayList<JSONObject> items;
    /**
     * Its onIntercept returns false for every event, whatever the force flag is.
     */
    private PassThroughTouchListener passThroughListener;

    private int avatarSize = ViewUtils.dpToPx(48);

    private int menuHeight = ViewUtils.dpToPx(124);
    private int padding = ViewUtils.dpToPx(16);
    /**
     * Starts as the status bar height; updateInset() keeps that value in immersive mode and sets
     * it to 0 otherwise.
     */
    private int topInset = ViewUtils.getStatusBarHeight();
    private int iconSize = ViewUtils.dpToPx(48);

    private int margin = ViewUtils.dpToPx(24);

    private int tinySpacing = ViewUtils.dpToPx(6);
    private int smallSpacing = ViewUtils.dpToPx(8);


    /**
     * The header, stats view and row container must exist before refresh() runs, because refresh
     * writes to the header and loads the stats view. The login-dependent listeners are registered
     * only after that first refresh.
     */
    public ProfilePage(Context context) {
        super(context);

        header = new ProfileHeader(context);
        addView(header);

        statsView = new WalletView(getContext());
        addView(statsView);

        menuGrid = new WalletMenuView(getContext());
        addView(menuGrid);

        rowContainer = new LinearLayout(getContext());
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        addView(rowContainer);

        taskRow = new ProfileRow(context, R.drawable.ic_profile_task, "任务");
        taskRow.showArrow();
        // This row's click is bound through ViewClickHelper to a page address, without the session
        // guards that the other rows apply.
        ViewClickHelper.getInstance().bindClick(taskRow, "https://portal.example/page/task.html");
        rowContainer.addView(taskRow);

        profileRow = new ProfileRow(context, R.drawable.ic_profile_info, "个人资料");
        profileRow.showArrow();
        profileRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param) {
                // A repeated tap is dropped first, then a blocked context, and only then does a
                // missing session turn into a login prompt. With a session, the personal info view
                // is attached with a back-press option.
                if (ClickGuard.isRepeatedClick()) return;
                if (ClickGuard.isBlocked(getContext())) return;
                if(!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }
                PersonInfoView pane = new PersonInfoView(getContext());
                AppUiManager.getInstance().attachView(pane, new BackPressHandler.CollectionSourceOption());
            }
        });
        rowContainer.addView(profileRow);

        qrcodeRow = new ProfileRow(context, R.drawable.ic_profile_qrcode, "二维码名片");
        qrcodeRow.showArrow();
        qrcodeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param) {
                if (ClickGuard.isRepeatedClick()) return;
                if (ClickGuard.isBlocked(getContext())) return;
                if(!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }
                // Unlike the personal info row, the share card is opened with showView rather than
                // attachView.
                ShareCardView shareCardView = new ShareCardView(getContext());
                AppUiManager.getInstance().showView(shareCardView);
            }
        });
        rowContainer.addView(qrcodeRow);

        serviceRow = new ProfileRow(context, R.drawable.ic_profile_service, "客服");
        serviceRow.showArrow();
        serviceRow.highlighted = true;
        serviceRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View param) {
                if (ClickGuard.isRepeatedClick()) return;
                if (ClickGuard.isBlocked(getContext())) return;
                if(!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }
                // The id is a constant, so the same private chat target opens for every signed-in
                // user.
                int CUSTOMER_ID = 9488;
                ChatManager.getInstance().openPrivateChat(getContext(), CUSTOMER_ID);
            }
        });
        rowContainer.addView(serviceRow);

        settingsRow = new ProfileRow(context, R.drawable.ic_profile_settings, "设置");
        settingsRow.showArrow();
        settingsRow.highlighted = true;
        settingsRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View param) {
                if (ClickGuard.isRepeatedClick()) return;
                if (ClickGuard.isBlocked(getContext())) return;
                if(!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }
                SettingsView view = new SettingsView(getContext());
                AppUiManager.getInstance().showView(view);
            }
        });
        rowContainer.addView(settingsRow);

        items = new ArrayList<>();
        passThroughListener = new PassThroughTouchListener();

        refresh();

        // This runs after refresh, so topInset matches the current immersive mode and a layout
        // pass is queued.
        updateInset();

        // The listener ignores the value it receives; passing an empty string makes loadAvatar
        // fall back to the avatar URL stored in UserManager.
        UserManager.getInstance().addInfoListener(new Callbacks.ValueCallback() {
            @Override
            public void onValue(String value) {
                loadAvatar("");
            }
        });

        // Logged-out placeholder: with no session, refresh() set no name, so this replaces the
        // nickname that the header's constructor wrote.
        if (!UserManager.getInstance().hasSession()) {
            header.nameView.setText("点击登录");
        }

        UserManager.getInstance().addNicknameListener(new Callbacks.MessageCallback() {
            @Override
            public void onMessage(String value) {
                // post() queues the update on the view's UI thread. The session is checked again
                // when the update runs, so a nickname that arrives after logout is not shown.
                post(new ActionCallback() {
                    @Override
                    public void execute() {
                        if (UserManager.getInstance().hasSession()) header.nameView.setText(value);
                    }
                });
            }
        });

        UserManager.getInstance().enqueueMessage(new LoginStateListener() {
            @Override
            public void onStateCleared() {
            }

            @Override
            public void onStateChanged(int value) {
                // Refreshes only while signed in; a logout leaves the current content in place,
                // and onStateCleared does nothing.
                if (UserManager.getInstance().hasSession()) refresh();
            }
        });

        // Hands this page to the context's resource manager; release() is the Releasable hook it
        // implements.
        ContextResourceManager.getInstance().register(context, this);

    }

    /**
     * Every call reloads the avatar from the stored URL. With a session it also shows the cached
     * nickname, reloads the stats view, requests user info by uid, registers the charge listener
     * and requests the profile. Without a session it only replaces the header's click listener.
     * Network replies update the header later, so the cached values show first.
     */
    public void refresh() {
        loadAvatar("");
        if (UserManager.getInstance().hasSession()) {
            header.nameView.setText(UserManager.getInstance().getNickname());
            statsView.loadData();
        }

        if (UserManager.getInstance().hasSession()) {
            // The same AppConfig uid fills both the uid and client_uid query parameters.
            String url = "https://chatbot.api.portal.example/user/app/get/user/by/uid?uid=" + AppConfig.getUid() + "&client_uid=" + AppConfig.getUid();
            HttpClient.get(url, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String raw) {
                    // Network errors and null bodies end silently; a missing err_no reads as -1,
                    // so only an explicit 0 goes on.
                    if (e != null || raw == null) return;
                    try {
                        JSONObject object = new JSONObject(raw);
                        int status = object.optInt("err_no", -1);
                        if (status != 0) return;
                        object = object.getJSONObject("result");
                        // getString throws JSONException when a key is absent, and the empty catch
                        // drops it, so steps already done stay applied. For example, a reply with
                        // a name but no avatar sets the name and leaves the avatar and level
                        // unchanged.
                        String name = object.getString("name");
                        header.nameView.setText(name);
                        String url = object.getString("avatar");
                        loadAvatar(url);
                        // The level defaults to 1 when the key is absent.
                        int level = object.optInt("level", 1);
                        header.applyLevel(level);
                        header.reset();
                    } catch (JSONException ignored) {
                    }
                    }
            });
        } else {
            // setOnClickListener replaces the listener the header installed in its constructor.
            // The session is checked at tap time, so a user who signs in later reaches the
            // personal info view instead of the login launcher.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View param) {
                    if (ClickGuard.isRepeatedClick()) return;
                    if (ClickGuard.isBlocked(getContext())) return;
                    if (UserManager.getInstance().hasSession()) {
                        PersonInfoView pane = new PersonInfoView(getContext());
                        AppUiManager.getInstance().attachView(pane, new BackPressHandler.CollectionSourceOption());
                        return;
                    }
                    LoginLauncher.launch(getContext());
                }
            });
        }

        if (UserManager.getInstance().hasSession()) {
            // Created once and reused by later refreshes; only onCountLoaded keeps anything,
            // storing the count in cardCount.
            if (chargeListener == null) {
                chargeListener = new ChargeRepository.ChatBeanListener() {
                    @Override
                    public void onItemsLoaded(ArrayList<ChatBeanItem> list) {
                    }

                    @Override
                    public void onCountLoaded(int value) {
                        cardCount = value;
                    }

                    @Override
                    public void onTotalChanged(int value) {

                    }
                };
            }
            ChargeRepository.getInstance().addListener(chargeListener);

            ProfileApi.getProfile(UserManager.getInstance().getUserId(), new PairResultCallback<WaProfileRequestModel, String>() {
                @Override
                public void onResult(final WaProfileRequestModel profile, String err) {
                    // Any error shows the warning toast; a null profile without an error is
                    // dropped silently.
                    if (err != null) {
                        AppUiManager.getInstance().showWarningToast(err);
                        return;
                    }
                    if (profile == null) return;
                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void execute() {
                            header.bindProfile(profile);
                        }
                    });
                }
            });
        }
    }


    /**
     * An empty argument means "use the avatar URL stored in UserManager", which is why callers
     * without a fresh URL pass "". Nothing loads once the context is destroyed. With a session the
     * URL is loaded at avatarSize; otherwise the bundled default avatar is drawn at avatarSize
     * square.
     */
    private void loadAvatar(String url) {
        if ("".equals(url)) url = UserManager.getInstance().getAvatarUrl();
        if (ClickGuard.isContextDestroyed(getContext())) return;
        if (UserManager.getInstance().hasSession()) {
            header.avatarView.loadImage(url, avatarSize);
        } else {
            // Logged out: show the default avatar with rounded corners
            ViewUtils.loadImageRes(header.avatarView.image, R.drawable.default_avatar, avatarSize, avatarSize, ViewUtils.dpToPxRounded(6));
        }
    }


    /**
     * Recomputes topInset from the immersive status-bar mode and queues a layout pass so the
     * change takes effect.
     */
    public void updateInset() {
        if (StatusBarUtils.isImmersive()) {
            topInset = ViewUtils.getStatusBarHeight();
        } else {
            topInset = 0;
        }
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Height is the sum of the sections plus two 8dp gaps; e.g. an 80dp header, 64dp stats,
        // 96dp menu and five 50dp rows give 80 + 64 + 8 + 96 + 8 + 250 = 506dp.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int y = 0;

        header.measure(widthMeasureSpec, 0);
        y += header.getMeasuredHeight();

        // The second argument is a plain pixel count used as a height MeasureSpec. Its mode bits
        // are zero, so it reads as UNSPECIFIED with that size, and WalletMenuView.onMeasure takes
        // that size directly as its height.
        statsView.measure(widthMeasureSpec, ViewUtils.dpToPxRounded(64));
        y += statsView.getMeasuredHeight() + ViewUtils.dpToPxRounded(8);

        menuGrid.measure(widthMeasureSpec, ViewUtils.dpToPxRounded(96));
        y += menuGrid.getMeasuredHeight() + ViewUtils.dpToPxRounded(8);

        ViewUtils.measureExactWidth(rowContainer, width);
        y += rowContainer.getMeasuredHeight();

        setMeasuredDimension(width, y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Children are stacked at x = 0, each starting at the previous child's bottom. The two 8dp
        // gaps must match the ones added in onMeasure, or the rows end up clipped at the bottom.
        int offset = 0;

        ViewUtils.layoutAt(header, offset, offset);
        ViewUtils.layoutAt(statsView, offset, header.getBottom());
        ViewUtils.layoutAt(menuGrid, offset, statsView.getBottom() + ViewUtils.dpToPxRounded(8));
        ViewUtils.layoutAt(rowContainer, offset, menuGrid.getBottom() + ViewUtils.dpToPxRounded(8));
    }

    /**
     * White header band: the avatar sits 16dp from the top-left, the name 12dp to its right
     * aligned with the avatar's top, and the account ID 2dp below the name. Its height is
     * avatarSize plus padding above and below, 48 + 2 × 16 = 80dp.
     */
    class ProfileHeader extends ViewGroup {
        private TextView nameView;
        private ImageFrame avatarView;
        private TextView idView;


        public ProfileHeader(Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View param) {
                    // Beyond the row guards, a true result from ensureLoggedIn also ends the tap,
                    // before the blocked-context check.
                    if (ClickGuard.isRepeatedClick()) return;
                    if (UserManager.getInstance().ensureLoggedIn()) return;
                    if (ClickGuard.isBlocked(getContext())) return;
                    if(!UserManager.getInstance().hasSession()) {
                        UserManager.getInstance().promptLogin();
                        return;
                    }
                    PersonInfoView pane = new PersonInfoView(getContext());
                    AppUiManager.getInstance().attachView(pane, new BackPressHandler.CollectionSourceOption());
                }
            });

            nameView = new TextView(context);
            nameView.setTextColor(0xFF333333);
            nameView.setTextSize(20);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setSingleLine();
            nameView.setText(UserManager.getInstance().getNickname());
            addView(nameView);

            avatarView = new ImageFrame(context);
            addView(avatarView);

            idView = new TextView(getContext());
            idView.setTextSize(12);
            idView.setTextColor(0x99333333);
            idView.setText("ID：");
            addView(idView);

            // The ID label starts as the bare prefix and is completed when fetchUserInfo answers.
            loadAccountId();

            reset();
        }

        private void loadAccountId() {

            UserManager.getInstance().fetchUserInfo(AppConfig.getUid(), new ResultCallback<WaUserInfoModel>() {
                @Override
                public void onResult(Exception e, WaUserInfoModel model) {
                    // A null model leaves the bare prefix; the exception argument is not
                    // inspected.
                    if (model == null) return;
                    idView.setText("ID：" + model.mAccount);
                }
            });
        }

        public void bindProfile(WaProfileRequestModel model) {
            WaPointLevelModel levelModel = model.mPointLevelModel;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);

            ViewUtils.setSquareSize(avatarView, avatarSize);
            // Name and ID are capped at 180dp wide with AT_MOST, so the single-line name
            // ellipsizes at its end within that width. A height spec of 0 means UNSPECIFIED.
            nameView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(180), MeasureSpec.AT_MOST), 0);
            idView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(180), MeasureSpec.AT_MOST), 0);

            setMeasuredDimension(width, avatarSize + padding * 2);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(avatarView, ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(16));
            ViewUtils.layoutAt(nameView, avatarView.getRight() + ViewUtils.dpToPxRounded(12), avatarView.getTop());
            ViewUtils.layoutAt(idView, nameView.getLeft(), nameView.getBottom() + ViewUtils.dpToPxRounded(2));
        }

        public void applyLevel(int level) {
            ApplicationInfo application = this.getContext().getApplicationInfo();
            // Looks up a drawable named "level" plus the number in the app's package, e.g. level 3
            // gives level3. getIdentifier returns 0 when no such drawable exists.
            int identifier = getResources().getIdentifier("level" + level, "drawable", application.packageName);
            BitmapFactory.decodeResource(getResources(), identifier);
        }

        public void reset() {
        }
    }

    /**
     * A row with an icon, title, optional subtitle and arrow in a 50dp top band. The title passed
     * at construction decides any extra content, and with it the row's height.
     */
    class ProfileRow extends FluentViewGroup {

        /**
         * 50dp for a plain row, 114dp with the badge strip and 123dp with the achievement view.
         */
        private int rowHeight = ViewUtils.dpToPx(50);
        private int wideRowHeight = ViewUtils.dpToPx(114);
        private int achievementRowHeight = ViewUtils.dpToPx(123);

        public boolean highlighted;

        private ImageView iconView;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView arrowView;
        private View dividerView;
        private HorizontalScrollView badgeScroll;
        private AchievementView achievementView;
        private TextView tagView;

        public ProfileRow(Context context, int icon, String title) {
            super(context);
            setBackgroundColor(Color.WHITE);

            this.iconView = new ImageView(context);
            this.iconView.setImageResource(icon);
            this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.addView(this.iconView);

            this.titleView = new TextView(context);
            this.titleView.setText(title);
            this.titleView.setTextColor(0xFF424242);
            this.titleView.setTextSize(15);
            this.addView(this.titleView);

            this.subtitleView = new TextView(context);
            this.subtitleView.setTextColor(0xFF808080);
            this.subtitleView.setTextSize(15);
            this.addView(this.subtitleView);

            this.arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.ic_profile_row_arrow);
            this.arrowView.setVisibility(View.GONE);
            this.addView(this.arrowView);

            this.dividerView = new View(context);
            this.dividerView.setBackgroundColor(0xFFEFF1F4);
            this.addView(this.dividerView);
            this.dividerView.setVisibility(View.GONE);

            // The title string picks the extras. Two exact titles add a badge scroller or an
            // achievement view, and four title substrings add a coloured tag whose text follows
            // the first substring that matches.
            if (title.equals("徽章")) {
                this.badgeScroll = new HorizontalScrollView(context);
                this.addView(this.badgeScroll);

                this.badgeScroll.addView(rowContainer);
            } else if (title.equals("我的成就")) {
                achievementView = new AchievementView(context);
                achievementView.setTextColor(0xFFA6A6A6);
                this.addView(achievementView);
            } else if (title.contains("玩转聊豆") || title.contains("幸运大抽奖") || title.contains("UP升级") || title.contains("任务赚取")) {
                // Returning before tagView is created leaves it null, so a user who is logged out
                // at construction never gets the tag, even after signing in.
                if (UserManager.getInstance().hasSession() == false) {
                    return;
                }
                tagView = new TextView(context);
                tagView.setTextSize(14);
                tagView.setTextColor(0xFFFF6627);
                int k = ViewUtils.dpToPx(8);
                int p = ViewUtils.dpToPx(2);
                tagView.setPadding(k,p,k,p);
                tagView.setBackgroundResource(R.drawable.bg_profile_tag);
                tagView.setGravity(Gravity.CENTER);
                addView(tagView);
                if (title.contains("玩转聊豆")) {
                    tagView.setText("抽奖");
                } else if (title.contains("幸运大抽奖")) {
                    tagView.setText("抽话费");
                } else if (title.contains("UP升级")) {
                    tagView.setText("攻略");
                } else {
                    tagView.setText("签到");
                }
            }
        }

        public void showArrow() {
            this.arrowView.setVisibility(View.VISIBLE);
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int h = rowHeight;
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // A 0 spec is UNSPECIFIED, so these children take their natural sizes.
            this.iconView.measure(0, 0);
            this.arrowView.measure(0, 0);
            this.titleView.measure(0, 0);
            this.subtitleView.measure(0, 0);

            if (this.badgeScroll != null) {
                ViewUtils.measureExactly(this.badgeScroll, w, ViewUtils.dpToPx(53));
                h = wideRowHeight;
            } else if (achievementView != null) {
                ViewUtils.measureExactly(achievementView, w - ViewUtils.dpToPx(78), 0);
                h = achievementRowHeight;
            }

            if (tagView != null) {
                tagView.measure(0, 0);
            }

            // The divider spans the width minus the left padding it is laid out at, and is 0.5dp
            // high.
            ViewUtils.measureExactly(this.dividerView, w - padding, ViewUtils.dpToPx(0.5f));
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout (boolean changed, int left, int top, int right, int bottom){
            int x = padding;
            // Vertical centring uses the 50dp rowHeight, not the measured height, so in 114dp or
            // 123dp rows the icon, title, subtitle and arrow stay in the top band; e.g. a 48px
            // icon in a 100px band sits at y = 26.
            int y = (rowHeight - iconView.getMeasuredHeight()) / 2;

            ViewUtils.layoutAt(iconView, x, y);

            x = ViewUtils.dpToPx(50);
            y = (rowHeight - titleView.getMeasuredHeight()) / 2;

            ViewUtils.layoutAt(titleView, x, y);

            // The subtitle follows the title with half the padding between them, 8dp when padding
            // is 16dp.
            x += titleView.getMeasuredWidth() + padding / 2;
            y = (rowHeight - subtitleView.getMeasuredHeight()) / 2;

            ViewUtils.layoutAt(subtitleView, x, y);

            x = getMeasuredWidth() - padding - arrowView.getMeasuredWidth();
            y = (rowHeight - arrowView.getMeasuredHeight()) / 2;

            ViewUtils.layoutAt(arrowView, x, y);

            if (this.badgeScroll != null) {
                x = 0;
                // 57dp places the badge strip 7dp below the 50dp top band.
                y = ViewUtils.dpToPx(57);

                ViewUtils.layoutAt(this.badgeScroll, x, y);
            } else if (achievementView != null) {
                x = 0;
                y = iconView.getBottom() + ViewUtils.dpToPx(8);

                ViewUtils.layoutAt(achievementView, x, y);
            }

            if (tagView != null) {
                // Tag sits just left of the arrow, vertically centred in the row
                x = arrowView.getLeft() - (tagView.getMeasuredWidth() + ViewUtils.dpToPx(2));
                y = (getMeasuredHeight() - tagView.getMeasuredHeight()) / 2;
                ViewUtils.layoutAt(tagView, x, y);
            }
            // Because the divider's width is the row width minus this left offset, its right end
            // reaches the row edge.
            ViewUtils.layoutAt(this.dividerView, padding, getMeasuredHeight() - this.dividerView.getMeasuredHeight());

        }

    }

    /**
     * Clears the avatar image held by the header; the null check returns early when no header is
     * set.
     */
    @Override
    public void release() {
        if (header == null) return;
        ImageLoadUtil.clearImage(header.avatarView);
    }

    public class PassThroughTouchListener extends BackPressHandler.CollectionSourceOption {

        @Override
        public boolean onIntercept(boolean force, MotionEvent event, View view) {
            return false;
        }
    }
}
