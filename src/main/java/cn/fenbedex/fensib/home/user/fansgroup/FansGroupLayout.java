/*
 * Builds a fan group page as a CoordinatorLayout: a collapsing header with tabs sits in an
 * AppBarLayout above a non-swiping pager holding the post list and, for auditors, the audit list.
 * Tab taps in the header switch pages and refresh lists, and re-taps open a filter menu whose
 * choice sets the post list's source type. The list containers report topic, score and count
 * changes back to the header and the group model. Collapse progress leaves through the
 * constructor's callback, and the host's profile is fetched once at construction. As a colour
 * listener on the group, the layout re-themes the header, both lists and the parent's title bar.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.BaseStreamView;
import cn.fenbedex.fensib.home.user.NonSwipeViewPager;
import cn.fenbedex.fensib.home.user.PostListContainer;
import cn.fenbedex.fensib.home.user.TopicRepository;
import cn.fenbedex.fensib.home.user.UnauditedPostContainer;
import cn.fenbedex.fensib.home.user.behavior.FixAppBarLayoutBehavior;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.home.user.profile.WaProfileRequestModel;
import cn.fenbedex.fensib.widget.SelectPopup;
import cn.fenbedex.fensib.widget.TabBar;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.BaseDialog;
import unnamed.ChatItem;
import unnamed.ColorSelectListener;
import unnamed.FlagPreference;
import unnamed.KeyboardHeightHelper;
import unnamed.ViewUtils;

public class FansGroupLayout extends CoordinatorLayout implements ColorSelectListener {
    /**
     * Filter position last chosen in the menu (0 to 3). A repeat choice of the same position is
     * ignored, and resetToPosts sets it back to 0.
     */
    private int currentTabIndex = 0;
    private final WaFansGroupHeaderView headerView;
    public final NonSwipeViewPager viewPager;
    private final PostListContainer postList;
    private final UnauditedPostContainer auditList;
    private CoordinatorLayout.LayoutParams contentParams;

    private FansGroupState config;
    private GroupInfoModel groupModel;

    private KeyboardHeightHelper layoutHelper;
    private WaProfileRequestModel userProfile;

    /**
     * Current background and highlight colours. Each colour callback updates one of them and
     * re-applies both to every themed child.
     */
    private int backgroundColor = -920587;
    private int titleColor = -15631363;
    private boolean isAuditor;

    public FansGroupLayout(Context context, GroupInfoModel group, final ValueResultCallback<Float> callback, final boolean auditor) {
        super(context);
        groupModel = group;
        setBackgroundColor(0xFF00FF00);
        layoutHelper = new KeyboardHeightHelper(context);
        headerView = new WaFansGroupHeaderView(context, group, new TabBar.TabListener() {
            @Override
            public void onTabSelected(int position, String text) {
                FansGroupLayout.this.onTabSelected(position, text);
            }

            @Override
            public void onTabReselected(int position) {
                showFilterMenu(position);
            }
        });
        headerView.setContentClickListenr(new ExceptionCallback() {
            @Override
            public void onCallback(Exception result) {
                resetToPosts();
            }
        });
        headerView.setTag("head");

        AppBarLayout.LayoutParams layoutParam = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
        // The header scrolls with the content but stops at its minimum height instead of leaving
        // the screen.
        layoutParam.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        // AppBarLayout insists on an AppCompat theme, which the app's own theme is not.
        AppBarLayout appBarLayout = new AppBarLayout(new ContextThemeWrapper(getContext(), cn.fenbedex.fensib.R.style.Theme_AppCompat_Light_NoActionBar)) {
            @Override
            public void offsetTopAndBottom(int offset) {
                super.offsetTopAndBottom(offset);
                // Report how far the header has collapsed
                int top = getTop();
                // The fraction is |top| / (measured - minimum height): 0 when expanded and 1 when
                // fully collapsed. For a 600px header with a 200px minimum, top -100 gives 100 /
                // 400 = 0.25. If the two heights are equal, the float division yields NaN or
                // infinity instead of throwing.
                int max = headerView.getMeasuredHeight() - headerView.getMinimumHeight();
                callback.onValue(Math.abs(top * 1.0f / max));
            }
        };

        appBarLayout.addView(headerView, layoutParam);
        CoordinatorLayout.LayoutParams appBarParam = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        appBarParam.setBehavior(new FixAppBarLayoutBehavior());
        addView(appBarLayout, appBarParam);

        viewPager = new NonSwipeViewPager(context);
        postList = new PostListContainer(context, group);
        // The post list is paged only when the viewer is not the group host. It is still built,
        // and applyTabSource still sets its source, so for a host the audit list, if added,
        // becomes page 0.
        if (!this.groupModel.isCurrentUserHost()) {
            postList.setIsGroup(true);
            postList.setIsAuditor(auditor);

            postList.setTopChangeListener(new ValueResultCallback() {
                @Override
                public void onValue(Object result) {
                    // A change to topped posts reloads the topped list so topAllowed stays
                    // current.
                    loadGroupTopics(groupModel);
                }
            });

            postList.setmScoreChangeListaner(new ValueResultCallback() {
                @Override
                public void onValue(Object result) {
                    headerView.setItemJSONData(result);
                }
            });

            postList.setGroupModel(group);
            headerView.setListBridge(postList.getListBridge());

            viewPager.addPage(postList);
        }
        auditList = new UnauditedPostContainer(context, group.groupId);
        auditList.setIsAuditor(true);
        auditList.setNeedAudit(true);
        auditList.setIsGroup(true);
        auditList.setGroupModel(group);
        auditList.setNumberChangedListener(new ValueResultCallback() {
            @Override
            public void onValue(Object result) {
                if (result != null && result instanceof GroupInfoModel) {
                    // Only total is copied from the reported model; notifyChange lets the group's
                    // other listeners see it.
                    groupModel.total = ((GroupInfoModel) result).total;
                    groupModel.notifyChange();
                }
                // In a group without a host, the unread tab badge is cleared on every count
                // change.
                if (!groupModel.hasHost()) {
                    headerView.clearUnreadTab();
                }
            }
        });
        auditList.setDataChangeListener(new BaseStreamView.DataChangeListener() {
            @Override
            public void onDataChanged(ArrayList items) {
            }

            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onTotalCount(long count) {
                // The count is shown on the tab only for auditors of a group with no host,
                // narrowed to int.
                if (auditor && !groupModel.hasHost()) {
                    headerView.setUnreadCountOfTab((int) count);
                }
            }
        });

        isAuditor = auditor;
        if (isAuditor) {
            // Only for auditors does the audit list start refreshing here and get added to the
            // pager.
            auditList.scheduleRefresh();
            viewPager.addPage(auditList);
        }

        contentParams = createLayoutParams(
                new AppBarLayout.ScrollingViewBehavior());

        // Content height is the screen less the status bar and 88dp when the viewer is an auditor
        // and groupModel.hasCurrentUser() is true, otherwise less 40dp. onMeasure repeats this so
        // later group changes take effect.
        if (isAuditor && groupModel.hasCurrentUser()) {
            contentParams.height = ViewUtils.getScreenHeight()
                    - ViewUtils.getStatusBarHeight()
                    - ViewUtils.dpToPx(88);
        } else {
            contentParams.height = ViewUtils.getScreenHeight()
                    - ViewUtils.getStatusBarHeight()
                    - ViewUtils.dpToPx(40);
        }
        addView(viewPager, contentParams);

        group.addListener(this);
        loadUserProfile();
    }

    private void loadUserProfile() {
        // Without a host there is no uid to look up, so userProfile stays null and the friend
        // dialog in onTabSelected never shows.
        if (!groupModel.hasHost())
            return;
        ProfileApi.getProfile(groupModel.host.optInt("uid"), new PairResultCallback<WaProfileRequestModel, String>() {
            @Override
            public void onResponse(WaProfileRequestModel result, String message) {
                if (result == null)
                    return;
                // A non-null message is shown as a warning and the profile is not stored, even
                // though a result came back.
                if (message != null) {
                    AppUiManager.getInstance().showWarningToast(message);
                    return;
                }
                userProfile = result;
                headerView.setUserInfo(result);
            }
        });
    }

    public void applyTabSource(GroupInfoModel group, int tabIdx) {
        headerView.setFansGroupListHeaderVisibility(VISIBLE);
        // Maps filter positions to source types: 0 to 0, 1 to 2, 2 to 1 and 3 to 3. Any other
        // index leaves the source unchanged but still shows the list header. group is not read.
        if (tabIdx == 0) {
            postList.setSourceType(0);
        }
        if (tabIdx == 1) {
            postList.setSourceType(2);
        }
        if (tabIdx == 2) {
            postList.setSourceType(1);
        }
        if (tabIdx == 3) {
            postList.setSourceType(3);
        }
    }

    public void resetToPosts() {
        // Puts the tab bar, the filter position and the first tab's label back to their start, so
        // the next menu choice is compared against 0.
        headerView.getTabBarView().setCurrentIndex(0);
        currentTabIndex = 0;
        headerView.getTabBarView().setFirstText("帖子");
        applyTabSource(groupModel, 0);
    }

    public void onTabSelected(int position, String text) {
        // The tab position is used directly as the pager page, while the refresh logic below keys
        // on the tab text.
        viewPager.setCurrentItem(position);
        if (text.equals("帖子")) {
            postList.scheduleRefresh();
            // Topped topics are reloaded 300 ms after the post refresh is scheduled.
            postDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    loadGroupTopics(groupModel);
                }
            }, 300);
        } else if (text.equals("待选") || text.equals("好友动态")) {
            if (text.equals("好友动态")) {
                headerView.getTabBarView().hideBadge(1);
                // The friend suggestion dialog appears only when the profile has loaded, the host
                // has zero friends, the viewer is the host and the "has_add_friend2" flag is
                // unset. The audit refresh and the analytics event run whether or not the flag is
                // set.
                if (userProfile != null && userProfile.mFriendsCount == 0) {
                    if (groupModel.host.optInt("uid") == AppConfig.getUid()) {
                        if (!new FlagPreference(getContext(), "has_add_friend2", false).isSet()) {
                            BaseDialog dialog = new BaseDialog(getContext());
                            dialog.prepare();
                            dialog.setContenViewPaddingTop(0);
                            dialog.setContentView(new RecommendFriendsView(getContext()));
                            dialog.show();
                        }
                    }
                }
            }
            // Both the "待选" and "好友动态" tabs refresh the audit list and log the same analytics
            // event.
            auditList.scheduleRefresh();
            Analytics.getInstance().trackEvent(getContext(), "fanquan_admin_tab");
        }
    }

    public void showFilterMenu(int index) {
        SelectPopup popup = new SelectPopup(getContext());
        popup.setList(new String[]{
                "全部", "只看圈主", "时间倒序", "精华帖子"
        });
        popup.setSelectListener(new SelectPopup.OnSelectListener() {
            @Override
            public void onItemSelected(int position, String name) {
                // Picking the filter already active does nothing. Otherwise the label changes,
                // with "全部" shown as "帖子", and the position goes to applyTabSource.
                if (position == currentTabIndex) {
                    return;
                }

                currentTabIndex = position;
                if ("全部".equals(name)) {
                    name = "帖子";
                }
                headerView.getTabBarView().setFirstText(name);
                applyTabSource(groupModel, position);
            }
        });
        popup.show();
    }

    public WaFansGroupHeaderView getHeaderView() {
        return headerView;
    }

    public BaseStreamView getMainRecycleView() {
        return postList;
    }

    public void onJoinedGroup() {
        postList.setDidJoin(true);
    }

    private void loadGroupTopics(final GroupInfoModel group) {
        TopicRepository.getInstance().loadToppedSessions(group.groupId, new TopicRepository.TopicLoadCallback() {
            @Override
            public void onLoaded(ArrayList<ChatItem> items, long count) {
                int unreadCount = FansGroupManager.getInstance().countUnreadItems(items);
                // When countUnreadItems returns more than two, topping is turned off: 3 gives
                // false, 2 gives true. onError leaves topAllowed as it was.
                if (unreadCount > 2) {
                    postList.topAllowed = false;
                } else {
                    postList.topAllowed = true;
                }
                headerView.getTopLegoView().setIsEmpty(items.isEmpty());
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    public void setCurrentIndex(int index) {
        // Only indices 0 to 3 are accepted, and the pager moves there without animation.
        if (index < 0 || index > 3) {
            return;
        }
        headerView.getTabBarView().setCurrentIndex(index);
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        headerView.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isAuditor && groupModel.hasCurrentUser()) {
            contentParams.height = ViewUtils.getScreenHeight()
                    - ViewUtils.getStatusBarHeight()
                    - ViewUtils.dpToPx(88);
        } else {
            contentParams.height = ViewUtils.getScreenHeight()
                    - ViewUtils.getStatusBarHeight()
                    - ViewUtils.dpToPx(40);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes go to the keyboard height helper, which is then refreshed.
        layoutHelper.onSizeChanged(w, h, oldw, oldh);
        layoutHelper.refresh();
    }

    public LayoutParams createLayoutParams(Behavior behavior) {
        // Both dimensions start as MATCH_PARENT; for the pager, the height is replaced in the
        // constructor and on each onMeasure.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setBehavior(behavior);
        return params;
    }

    public void setConfig(FansGroupState config) {
        this.config = config;
        this.headerView.setConfig(config);
        // The header reloads group data only when the new config is enabled; config must not be
        // null here.
        if (this.config.enabled) {
            this.headerView.reloadGroup();
        }
    }

    public void refreshPosts() {
        // Refreshes only while page 0 is showing, which is the post list unless the viewer is the
        // host.
        if (this.viewPager.getCurrentItem() != 0) {
            return;
        }
        postList.scheduleRefresh();
    }

    @Override
    public void onBgColorChanged(int color) {
        setBackgroundColor(color);
        backgroundColor = color;
        View v = (View) getParent();
        if (v instanceof FansGroupPageView) {
            ((FansGroupPageView) v).getTitleBar().setBgColor(backgroundColor);
        }
        headerView.applyTheme(backgroundColor, titleColor);
        postList.setColorScheme(backgroundColor, titleColor);
        auditList.setColorScheme(backgroundColor, titleColor);
    }

    @Override
    public void onHighlightColorChanged(int color) {
        titleColor = color;
        // The title bar is given the background colour here too, so a highlight change leaves it
        // as it was; only the header and the lists take the new highlight.
        View v = (View) getParent();
        if (v instanceof FansGroupPageView) {
            ((FansGroupPageView) v).getTitleBar().setBgColor(backgroundColor);
        }
        headerView.applyTheme(backgroundColor, titleColor);
        postList.setColorScheme(backgroundColor, titleColor);
        auditList.setColorScheme(backgroundColor, titleColor);
    }
}
