/*
 * Builds the header of a fan group page as a hand-laid-out ViewGroup. The constructor creates
 * every child view, binds it from a shared GroupInfoModel, and registers as that model's observer,
 * so each later notification re-runs bindGroupData. bindGroupData reloads the cover and avatar,
 * recomputes the count badges, visibility and owner row, and asks FansGroupManager for experience
 * points. Taps are forwarded to a FansGroupActionHandler that holds this view and the same model.
 * The visibility chosen during init and binding drives onMeasure, which adds height only for rows
 * that are visible, and onLayout, which stacks the tab bar, the posts layout and the sub-group
 * rows upward from the bottom. An optional FansGroupState passed to setConfig switches the title,
 * avatar and buttons to its talk-model mode.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.ChatImageView;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.danmu.ViewFinder;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.group.ListBridge;
import cn.fenbedex.fensib.home.user.GroupBadgeView;
import cn.fenbedex.fensib.home.user.fansgroup.location.LocationInfo;
import cn.fenbedex.fensib.home.user.profile.WaProfileRequestModel;
import cn.fenbedex.fensib.widget.TabBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheStrategy;
import unnamed.Callbacks;
import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.IconTextView;
import unnamed.ImageLoadListener;
import unnamed.ImageLoadUtil;
import com.bumptech.glide.RequestBuilder;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ImageTarget;
import unnamed.ImageUrlUtil;
import unnamed.LoadError;
import unnamed.MediaUploader;
import unnamed.TypedPreference;
import unnamed.SharePanelView;
import unnamed.StringUtils;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

/**
 * Registered as an Observer of groupModel in the constructor; update() rebinds only when the
 * notifying observable is a GroupInfoModel.
 */
public class WaFansGroupHeaderView extends ViewGroup implements Observer {

	/**
	 * A single instance shared with actionHandler and with every ChildGroupItem's initial
	 * colouring; updateModel and reloadGroup copy new data into it instead of replacing it, so the
	 * handler and the observer registration keep pointing at the live object.
	 */
	private final GroupInfoModel  groupModel;
	/**
	 * Starting value for this header's own measured height in onMeasure (224dp), not the cover's
	 * height; the cover itself is measured at 150dp.
	 */
	private int                   coverHeight;
	private int                   avatarSize;
	private int                   buttonHeight;
	private int                   horizontalMargin;
	private int                   verticalMargin;
	private int                   edgeMargin;
	private FansGroupActionHandler actionHandler;

	private ListBridge listBridge;

	private HeaderCoverView          coverView;
	private View                     separatorView;
	private View                     dividerView;
	private BorderedImageView        avatarView;
	private ImageView                shareView;
	private TextView                 titleView;
	private TextView                 descriptionView;
	private GroupBadgeView           badgeView;
	private TextView                 subGroupLabel;
	private TextView                 subGroupCountView;
	private ImageView                arrowIcon;
	private WaRecycleView<GroupInfoModel> childGroupList;
	private TextView                 parentGroupView;
	private FansGroupPostsLayout     topLegoView;
	private TabBar tabBar;
	private TextView                 contentView;
	private TextView                 managerView;
	private TextView                 memberCountView;
	private FansGroupView            attendanceInfoView;
	private TextView                 experienceView;
	private ImageView                ownerIconView;
	private TextView                 ownerNameView;
	private TextView                 applyOwnerView;
	private ImageView                locationIcon;
	private TextView                 addressView;
	/**
	 * Laid out in layoutBottomViews, stacked upward above topLegoView, but not measured or added
	 * to the height in onMeasure.
	 */
	private List<View> extraViews  = new ArrayList<>();
	private int        scrollOffset = 0;
	/**
	 * Passed to the handler at tap time, so setContentClickListenr may be called any time after
	 * construction; it is null until then.
	 */
	private ExceptionCallback contentClickListener;
	/**
	 * Set by bindOwnerInfo and read when the owner name is tapped; it stays 0 while bindOwnerInfo
	 * has not assigned it.
	 */
	private int ownerUserId;
	/**
	 * Rewritten from the location JSON by both initAddressViews and bindGroupData; it falls back
	 * to an empty string when the object or its "address" key is missing.
	 */
	private String address;
	/**
	 * Tag handed to MediaUploader.cancelTag when this view is detached from its window.
	 */
	private String groupKey;
	/**
	 * Null until setConfig is called. When it and its talkModel are set, updateTitle, loadAvatar,
	 * bindGroupData and the share button all switch to the talk model.
	 */
	private FansGroupState config;
	/**
	 * Java runs field initializers after super(context), so getContext() already returns the
	 * constructor's context here.
	 */
	private TypedPreference browsedGroupStore = new TypedPreference(getContext(), "app_browsed_group_array", 0, "");

	/**
	 * The order of the init calls matters: the separator code below reads tabBar, so initTabBar
	 * must already have run, and bindGroupData needs every child view to exist.
	 * applyOwnerVisibility runs last so that its hiding of views for hosted groups wins over
	 * anything bindGroupData made visible.
	 */
	public WaFansGroupHeaderView(Context context, final GroupInfoModel model, TabBar.TabListener tabListener) {
		super(context);
		groupModel = model;
		// After this call, model notifications reach update(), which calls bindGroupData again.
		groupModel.addObserver(this);

		// Converted to pixels once. Only coverHeight and avatarSize are read later, in onMeasure.
		coverHeight = ViewUtils.dpToPx(224);
		avatarSize = ViewUtils.dpToPx(90);
		buttonHeight = ViewUtils.dpToPx(70);
		horizontalMargin = ViewUtils.dpToPx(18);
		verticalMargin = ViewUtils.dpToPx(12);
		edgeMargin = ViewUtils.dpToPx(16);

		// Created before the init calls so that every click listener they install forwards to this
		// handler.
		actionHandler = new FansGroupActionHandler(this, groupModel);

		initCoverView(context);
		initDividerView(context);
		initTitleViews(context);
		initAttendanceView(context);
		initCountViews(context);
		initOwnerViews(context);
		initAddressViews(context);
		initPlaceholder(context);
		initSubGroupViews(context);
		initTopLegoView(context);
		initTabBar(context, tabListener);


		// 添加分割线
		separatorView = new View(getContext());
		separatorView.setBackgroundColor(0xFFF1F3F5);
		// An empty title list means buildTabTitles found no feed tabs for this user, so the
		// separator line is hidden together with them.
		if (tabBar.getTitleList().size() == 0) {
			separatorView.setVisibility(GONE);
		}
		addView(separatorView);

		/**
		 * 如果是第一个审核者
		 * 如果是圈主
		 * -- 加载设置的背景
		 */
		if (model.isCurrentUserFirstAuditor() || model.isCurrentUserHost()){
			UserManager.getInstance().requestBackgroundUrl(new Callbacks.ErrorCallback() {
				@Override
				public void onError(String msg) {
					loadBackground(msg);
				}
			});
		}

		bindGroupData();
		applyOwnerVisibility();
	}

	/**
	 * For groups with a host, hides the description, count badges, separator and tab bar, and
	 * shrinks the title from 20sp to 18sp. The attendance view is hidden for every group.
	 */
	private void applyOwnerVisibility() {
		if (groupModel.hasHost()) {
			descriptionView.setVisibility(GONE);
			contentView.setVisibility(GONE);
			managerView.setVisibility(GONE);
			separatorView.setVisibility(GONE);
			memberCountView.setVisibility(GONE);
			tabBar.setVisibility(GONE);

			titleView.setTextSize(18f);
		}

		attendanceInfoView.setVisibility(GONE);
	}

	private void initCoverView(Context context) {
		// The image is center-cropped and gets a translucent dark background that shows until the
		// bitmap arrives; a tap on the cover goes to the handler.
		coverView = new HeaderCoverView(context);
		coverView.chatList.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverView.chatList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onCoverClick(context);
			}
		});
		coverView.chatList.setBackgroundColor(0x66000000);
		addView(coverView);
	}

	private void initDividerView(Context context) {
		dividerView = new View(getContext());
		// Painted white with an 8dp radius on the corners chosen by the flags. onLayout places it
		// 8dp above the cover's bottom, so it overlaps the cover's lower edge.
		ViewUtils.applyCornerRadius(dividerView, Color.WHITE, ViewUtils.dpToPxRounded(8), true, true, false, false);
		addView(dividerView);
	}

	private void initAttendanceView(Context context) {
		attendanceInfoView = new FansGroupView(context, groupModel);
		addView(attendanceInfoView);
	}

	private void initTitleViews(final Context context) {
		avatarView = new BorderedImageView(context, 2);
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// The border takes the group theme's background and accent colours; loadAvatar and
		// applyTheme set it again later.
		avatarView.setBorderColor(groupModel.theme.getBgColor(), groupModel.theme.getAccentColor());
		addView(avatarView);

		titleView = new TextView(context);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(20f);
		// Drawn in fake bold on a single line with an end ellipsis; onMeasure caps the width at
		// the view width minus 96dp, so long names are truncated before the badge.
		titleView.getPaint().setFakeBoldText(true);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		addView(titleView);
		// config is still null here, so the title shows the model name.
		updateTitle(groupModel.name);

		badgeView = new GroupBadgeView(context);
		addView(badgeView);

		descriptionView = new TextView(context);
		descriptionView.setTextColor(0xFFA6A6A6);
		descriptionView.setSingleLine();
		descriptionView.setTextSize(12f);
		descriptionView.setEllipsize(TextUtils.TruncateAt.END);
		descriptionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The description row opens through the handler, which receives the current
				// context.
				actionHandler.onDescriptionClick(context);
			}
		});
		addView(descriptionView);
	}

	private void initCountViews(final Context context) {
		// Starts hidden, and its text is filled by setItemData once points arrive. onMeasure and
		// onLayout never size or place it.
		experienceView = new TextView(context);
		experienceView.setTextColor(Color.WHITE);
		experienceView.setTextSize(12f);
		experienceView.setBackgroundResource(R.drawable.coreimj_wallpaper_group_badge_bg);
		experienceView.setGravity(Gravity.CENTER_VERTICAL);
		experienceView.setPadding(ViewUtils.dpToPx(6), 0, ViewUtils.dpToPx(6), 0);
		experienceView.setVisibility(GONE);
		addView(experienceView);

		// Member, parent-group, content and manager badges share the same background and padding
		// and are sized to their content in onMeasure with zero specs. Their two-line text is
		// built in bindGroupData.
		memberCountView = new TextView(context);
		memberCountView.setTextColor(Color.WHITE);
		memberCountView.setTextSize(12f);
		memberCountView.setGravity(Gravity.CENTER);
		memberCountView.setBackgroundResource(R.drawable.coreimj_wallpaper_group_badge_bg);
		memberCountView.setPadding(ViewUtils.dpToPx(4), ViewUtils.dpToPxRounded(2), ViewUtils.dpToPx(4), ViewUtils.dpToPxRounded(2));
		memberCountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onMemberCountClick(context);
			}
		});
		addView(memberCountView);

		parentGroupView = new TextView(context);
		parentGroupView.setTextColor(Color.WHITE);
		parentGroupView.setTextSize(12f);
		parentGroupView.setGravity(Gravity.CENTER);
		parentGroupView.setBackgroundResource(R.drawable.coreimj_wallpaper_group_badge_bg);
		parentGroupView.setPadding(ViewUtils.dpToPx(4), ViewUtils.dpToPxRounded(2), ViewUtils.dpToPx(4), ViewUtils.dpToPxRounded(2));
		parentGroupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onParentGroupClick(context);
			}
		});
		addView(parentGroupView);


		contentView = new TextView(context);
		contentView.setTextColor(Color.WHITE);
		contentView.setTextSize(12f);
		contentView.setGravity(Gravity.CENTER);
		contentView.setBackgroundResource(R.drawable.coreimj_wallpaper_group_badge_bg);
		contentView.setPadding(ViewUtils.dpToPx(4), ViewUtils.dpToPxRounded(2), ViewUtils.dpToPx(4), ViewUtils.dpToPxRounded(2));
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads contentClickListener at tap time rather than when the listener is created.
				actionHandler.onContentClick(context, contentClickListener);
			}
		});
		addView(contentView);

		managerView = new TextView(getContext());
		managerView.setTextColor(Color.WHITE);
		managerView.setTextSize(12f);
		managerView.setGravity(Gravity.CENTER);
		managerView.setBackgroundResource(R.drawable.coreimj_wallpaper_group_badge_bg);
		managerView.setPadding(ViewUtils.dpToPx(4), ViewUtils.dpToPxRounded(2), ViewUtils.dpToPx(4), ViewUtils.dpToPxRounded(2));
		managerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onManagerClick(context);
			}
		});

		if (!groupModel.hasHost()) {
			managerView.setVisibility(GONE);
		}

		addView(managerView);

		shareView = new ImageView(getContext());
		// Shown only when setConfig receives a talk model; otherwise setConfig hides it.
		shareView.setImageResource(R.drawable.coreimj_fans_group_eye);
		shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fast-click guard and the login check return early before anything else runs.
				// The panel is built only when a config exists, and it uses that config's talk
				// model.
				if (ClickGuard.isFastClick()) {
					return;
				}
				if(ClickGuard.checkLoginRequired(getContext())) {
					return;
				}

				if (config == null) {
					return;
				}
				SharePanelView panelView = new SharePanelView(getContext(), config.talkModel);
				AppUiManager.getInstance().showOverlayView(panelView);
			}
		});
		addView(shareView);
	}

	private void initOwnerViews(final Context context) {
		ownerIconView = new ImageView(getContext());
		// A tap on the owner icon is routed through the name view's click, so both share one
		// handler path that carries ownerUserId.
		ownerIconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ownerNameView.performClick();
			}
		});
		addView(ownerIconView);

		ownerNameView = new TextView(getContext());
		ownerNameView.setTextSize(12f);
		ownerNameView.setTextColor(0xFF424242);
		ownerNameView.setGravity(Gravity.CENTER_VERTICAL);
		ownerNameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				actionHandler.onOwnerClick(context, ownerUserId);
			}
		});
		addView(ownerNameView);

		// Hidden for hosted groups; bindOwnerInfo returns early for those groups, so it never
		// shows them again.
		if (groupModel.hasHost()) {
			ownerIconView.setVisibility(GONE);
			ownerNameView.setVisibility(GONE);
		}

		applyOwnerView = new TextView(getContext());
		// Starts hidden. onMeasure and onLayout reserve space for it only when it is visible and
		// the owner icon is not.
		applyOwnerView.setText("申请成为圈主");
		applyOwnerView.setGravity(Gravity.CENTER);
		applyOwnerView.setVisibility(GONE);
		applyOwnerView.setTextSize(12f);
		applyOwnerView.setOnClickListener(new ViewClickListener() {
			@Override
			public void onSingleClick(View view) {
				actionHandler.onApplyOwnerClick(context);
			}
		});
		applyOwnerView.setVisibility(GONE);
		addView(applyOwnerView);

		// Needs the icon, name and apply views created above, because it toggles all three and
		// calls requestLayout.
		bindOwnerInfo(groupModel);
	}

	private void initAddressViews(Context context) {
		locationIcon = new ImageView(context);
		locationIcon.setImageResource(R.drawable.coreimj_fans_group_location);
		locationIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addressView.performClick();
			}
		});
		addView(locationIcon);

		// A missing "address" key makes getString throw a JSONException, which is swallowed so the
		// address stays empty.
		JSONObject location = groupModel.location;
		address = "";
		if (location != null) {
			try {
				address = location.getString("address");
			} catch (JSONException ignored) {
			}
		}
		addressView = new TextView(context);
		addressView.setTextColor(0xFF424242);
		addressView.setTextSize(12f);



		// Visibility is first chosen from the address, but the last two lines of this method hide
		// the location row in every case.
		if (address != null && !address.equals("")) {
			addressView.setText(address);
			locationIcon.setVisibility(VISIBLE);
			addressView.setVisibility(VISIBLE);
		} else {
			locationIcon.setVisibility(GONE);
			addressView.setVisibility(GONE);
		}
		addressView.setGravity(Gravity.CENTER_VERTICAL);
		addressView.setOnClickListener(new ViewClickListener() {
			@Override
			public void onSingleClick(View v) {
				actionHandler.onAddressClick(context);
			}
		});
		addView(addressView);

		// 不展示位置
		locationIcon.setVisibility(GONE);
		addressView.setVisibility(GONE);
	}

	private void initPlaceholder(Context context) {
	}

	private void initSubGroupViews(final Context context) {
		subGroupLabel = new TextView(getContext());
		subGroupLabel.setText("子圈");
		subGroupLabel.setTextSize(12f);
		subGroupLabel.setTextColor(0xFF111111);
		subGroupLabel.getPaint().setFakeBoldText(true);
		subGroupLabel.setGravity(Gravity.CENTER_VERTICAL);
		addView(subGroupLabel);

		subGroupCountView = new TextView(getContext());
		subGroupCountView.setTextColor(0xFFA6A6A6);
		subGroupCountView.setTextSize(12f);
		subGroupCountView.setGravity(Gravity.CENTER_VERTICAL);
		if (groupModel.page != null) {
			// Uses the page's totalCount, so it can differ from how many groups the horizontal
			// list receives.
			subGroupCountView.setText(groupModel.page.totalCount + "个子圈");
		}
		subGroupCountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onSubGroupClick(context);
			}
		});
		addView(subGroupCountView);

		arrowIcon = new ImageView(getContext());
		arrowIcon.setImageResource(R.drawable.coreimj_group_add);
		arrowIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(arrowIcon);

		// Each row of the horizontal list is a ChildGroupItem defined below.
		childGroupList = new WaRecycleView<GroupInfoModel>(context) {
			@Override
			protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
				return new ChildGroupItem(getContext());
			}
		};
		childGroupList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		childGroupList.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Finds the row's index by looking up its model in the adapter. The first card
				// gets a 14dp left inset and every later card 8dp; for example, the third card is
				// offset 8dp from the second.
				if (childGroupList.getAdapter().indexOf((GroupInfoModel) ((WaBaseRecycleItem) view).mModel) == 0) {
					outRect.left = ViewUtils.dpToPxRounded(14);
				} else {
					outRect.left = ViewUtils.dpToPxRounded(8);
				}
			}
		});

		// The adapter gets at most the first five child groups: seven groups become subList(0, 5),
		// three stay three. In both branches the list, count and label end up GONE, so onMeasure
		// adds no sub-group height.
		if (groupModel.page != null && groupModel.page.groups != null && groupModel.page.groups.size() != 0 && !groupModel.hasHost()) {
			childGroupList.getAdapter().addAll(groupModel.page.groups.subList(0, Math.min(groupModel.page.groups.size(), 5)));
			childGroupList.setVisibility(GONE);
			subGroupCountView.setVisibility(GONE);
			subGroupLabel.setVisibility(GONE);
		} else {
			childGroupList.setVisibility(GONE);
			subGroupCountView.setVisibility(GONE);
			subGroupLabel.setVisibility(GONE);
		}

		addView(childGroupList);
	}

	private void initTopLegoView(Context context) {
		// Starts hidden until setFansGroupListHeaderVisibility shows it. Its feed flag comes from
		// the same check as the tab titles.
		topLegoView = new FansGroupPostsLayout(context, shouldShowFeedTabs(), groupModel);
		topLegoView.setVisibility(GONE);
		addView(topLegoView);
	}

	private void initTabBar(Context context, TabBar.TabListener tabListener) {

		// The titles depend on shouldShowFeedTabs. The unread badge is applied before addView,
		// which works because tabBar is already assigned.
		tabBar = new TabBar(context, buildTabTitles(shouldShowFeedTabs()), tabListener);
		tabBar.setTag("tab");
		tabBar.setMoreIndex(0);
		setUnreadCountOfTab(groupModel.unreadCount);
		addView(tabBar);
	}

	private boolean shouldShowFeedTabs() {
		// True when the model's capacity equals the current app uid, or when FansGroupManager
		// reports the user as an auditor or examiner of this group.
		return this.groupModel.capacity == AppConfig.getUid() || FansGroupManager.getInstance().isCurrentUserAuditor(groupModel) || FansGroupManager.getInstance().isExaminer(groupModel);
	}

	/**
	 * Returns two titles for users who see the feed and an empty list for everyone else. The
	 * second title depends on whether the group has a host. An empty list leaves the tab bar
	 * empty, hides the separator, and turns the badge methods into no-ops.
	 */
	private ArrayList buildTabTitles(boolean showFeed) {
		ArrayList titles = new ArrayList();
		if (showFeed) {
			titles.add("帖子");
			if (groupModel.hasHost()) {
				titles.add("好友动态");
			} else {
				titles.add("待选");
			}
		}
		if (!groupModel.hasHost()) {
			titles.size();
		}
		return titles;
	}

	public void setListBridge(ListBridge bridge) {
		// Stored here and also forwarded to the posts layout, which needs it for its own list.
		this.listBridge = bridge;
		topLegoView.setListBridge(bridge);
	}

	public void setFansGroupListHeaderVisibility(final int visibility) {
		topLegoView.setVisibility(visibility);
	}

	public FansGroupPostsLayout getTopLegoView() {
		return topLegoView;
	}

	public TabBar getTabBarView() {
		return tabBar;
	}

	/**
	 * The badge goes on index 1, the second tab, so it needs at least two titles. With the two
	 * feed titles, unreadCount 3 shows on the second tab; with zero or one title, the method
	 * returns without touching the tab bar.
	 */
	public void setUnreadCountOfTab(int unreadCount) {
		if (tabBar.getTitleList().size() <= 1) {
			return;
		}
		tabBar.setBadge(1, unreadCount);
	}
	/**
	 * Clears only when there are at least two titles.
	 */
	public void clearUnreadTab() {
		if(tabBar.getTitleList().size() <= 1) {
			return;
		}
		tabBar.clearBadge(1);
	}
	/**
	 * Called only to store the listener, which the content badge's click reads later.
	 */
	public void setContentClickListenr(ExceptionCallback listener) {
		contentClickListener = listener;
	}

	/**
	 * Hosted groups return immediately and keep the owner row hidden. Otherwise the row is shown
	 * and the apply button is hidden before the row is filled.
	 */
	public void bindOwnerInfo(GroupInfoModel model) {
		if (model.hasHost()) {
			return;
		}

		ownerIconView.setVisibility(VISIBLE);
		ownerNameView.setVisibility(VISIBLE);
		applyOwnerView.setVisibility(GONE);
		if (model.hasHost()) {
			ownerUserId = model.host.optInt("uid");
			ownerIconView.setImageResource(R.drawable.coreimj_group_owner_icon);
			ownerNameView.setText(model.host.optString("name"));
		} else if (model.currentUser != null) {
			ownerUserId = model.currentUser.getUserId();
			ownerIconView.setImageResource(R.drawable.coreimj_group_owner_icon);
			ownerNameView.setText(model.currentUser.getNickName());
		} else {
			// With no user, both views are hidden, so onMeasure adds no owner-row height and
			// onLayout places the apply-button column instead.
			ViewUtils.hide(new View[]{ownerIconView, ownerNameView});
		}
		// The owner row's visibility changes this header's measured height, so layout must run
		// again.
		requestLayout();
	}

	protected void refreshAttendance() {
		attendanceInfoView.showSignInButton();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels any uploads tagged with groupKey when this view leaves the window.
		MediaUploader.getInstance().cancelTag(groupKey);
	}

	protected void updateLocation(LocationInfo location) {
		// The location row is shown only when the address is non-empty; an empty string hides both
		// the icon and the text.
		addressView.setText(location.getAddress());
		addressView.requestLayout();
		if (location.getAddress().equals("")) {
			locationIcon.setVisibility(GONE);
			addressView.setVisibility(GONE);
		} else {
			locationIcon.setVisibility(VISIBLE);
			addressView.setVisibility(VISIBLE);
		}
	}

	/**
	 * 更新节点数据
	 */
	public void updateModel(GroupInfoModel model) {
		// Copies the new data into the shared instance so that the handler and the observer keep
		// working on the same object, then rebinds directly.
		groupModel.copyFrom(model);
		bindGroupData();
	}

	/**
	 * The steps run in order: images, title, description, badges. The method returns early when
	 * hostUser is null, which skips the points request, the address, the attendance button and
	 * bindOwnerInfo.
	 */
	protected void bindGroupData() {
		String background = groupModel.background;
		String avatar = groupModel.avatar;
		if (StringUtils.isBlank(avatar)) {
			avatar = "http://images.example/avatar/default_avatar.png";
		}

		String backUrl;

		// An empty background falls back to a fixed default cover URL, so a cover load is always
		// started; a blank avatar likewise gets a default URL above.
		if (ClickGuard.isEmpty(background)) {
			backUrl = "https://images.example/default/group_default_bg.png";
		} else {
			backUrl = background;
		}
		loadBackground(backUrl);
		loadAvatar(avatar);

		updateTitle(groupModel.name);

		/**
		 * 简介
		 * 如果没有介绍：
		 *     只向第一个审核者、圈主或指定用户展示'还没有简介'
		 *     其他情况不显示简介区域
		 */
		String description = groupModel.description;
		boolean showDescription;
		if (ClickGuard.isEmpty(description)) {
			descriptionView.setText("这个圈子还没有简介");

			if (groupModel.isCurrentUserFirstAuditor() || groupModel.isCurrentUserHost() || FansGroupManager.getInstance().isBeanPendingUser()) {
				showDescription = true;
			} else {
				showDescription = false;
			}
		} else {
			descriptionView.setText(description);
			showDescription = true;
		}

		// Hosted groups, and users not allowed to see the placeholder text, get no description. A
		// talk-model config hides it as well, even when a description exists.
		if (!showDescription || groupModel.hasHost()) {
			descriptionView.setVisibility(GONE);
		} else {
			descriptionView.setVisibility(VISIBLE);
			if (config != null && config.talkModel != null) {
				descriptionView.setVisibility(GONE);
			}
		}

		// The label and the count sit on two lines. formatCount turns a size of 25300 into "2"
		// followed by the ten-thousand suffix.
		String memberText = "成员\n" + formatCount(groupModel.size);
		memberCountView.setText(memberText);

		int parentFansGroupCount;
		// The parent badge uses page.pageCount, which is 0 when page is null. It is hidden when
		// that count is 0 or when the group has a host.
		if (groupModel.page == null) {
			parentFansGroupCount = 0;
		} else {
			parentFansGroupCount = groupModel.page.pageCount;
		}

		if (parentFansGroupCount == 0 || groupModel.hasHost()) {
			parentGroupView.setVisibility(GONE);
		} else {
			parentGroupView.setVisibility(VISIBLE);
			String parentGroupText = "父圈\n" + formatCount(parentFansGroupCount);
			parentGroupView.setText(parentGroupText);
		}

		if (groupModel.hasHost()) {
			parentGroupView.setVisibility(GONE);
		}

		String contentText = "内容\n" + formatCount(groupModel.total);
		contentView.setText(contentText);

		experienceView.setText("");
		if (groupModel.hostUser == null) {
			return;
		}

		// Points are requested only when capacity is positive. A null result is ignored; any other
		// result is cast to ExperienceInfo and written to the experience label.
		if (groupModel.capacity > 0) {
			FansGroupManager.getInstance().loadUserPoints(groupModel.capacity, new ValueResultCallback() {
				@Override
				public void onResult(Object result) {
					if (result == null) return;
					ExperienceInfo info = (ExperienceInfo) result;
					setItemData(info);
				}
			});
		}

		// 圈子地址
		JSONObject location = groupModel.location;
		address = "";
		if (location != null) {
			try {
				address = location.getString("address");
			} catch (JSONException ignored) {
			}
		}
		// The address text is refreshed, but both branches keep the location row hidden.
		if (address != null && !address.equals("")) {
			addressView.setText(address);
			locationIcon.setVisibility(GONE);
			addressView.setVisibility(GONE);
		} else {
			locationIcon.setVisibility(GONE);
			addressView.setVisibility(GONE);
		}

		// Open groups get the sign-in button and all others the join button, even though
		// applyOwnerVisibility hid the attendance view.
		if (groupModel.isOpen) {
			attendanceInfoView.showSignInButton();
		} else {
			attendanceInfoView.showJoinGroupButton();
		}

		bindOwnerInfo(groupModel);
	}

	public void setItemData(ExperienceInfo info) {
		// Prefixes a fixed label to the experience value. Both the points callback and
		// setItemJSONData call this method.
		experienceView.setText("经验值 " + info.getExperience());
	}

	/**
	 * Ignores the title argument when a talk model is set. The suffix avoids doubling the group
	 * character: a name already ending in "群" gets "空间" appended, any other name gets "群空间", so
	 * both "X群" and "X" end up as "X群空间".
	 */
	protected void updateTitle(String title) {
		if (config != null && config.talkModel != null) {
			String groupName = config.talkModel.mName;
			if (groupName.endsWith("群")) {
				groupName = groupName + "空间";
			} else {
				groupName = groupName + "群空间";
			}
			titleView.setText(groupName);
		} else {
			titleView.setText(title);
		}
	}

	public FansGroupView getAttendanceInfoView() {
		return attendanceInfoView;
	}

	/**
	 * Counts above 10000 are truncated to whole units of ten thousand: 25300 gives "2万" and 19999
	 * gives "1万". Exactly 10000 fails the strict test and prints as "10000".
	 */
	public String formatCount(int count) {
		if (count > 10000) {
			return count / 10000 + "万";
		}
		return "" + count;
	}

	/**
	 * Requests the cover at 70% of the screen width by 152dp. For example, a 1080px-wide screen
	 * gives a width of 756px. An invalid context stops the method before any request is built.
	 */
	private void loadBackground(String url) {
		ImageLoadListener<Drawable> listener;
		int width = ViewUtils.getScreenWidth();
		int height = ViewUtils.dpToPxRounded(152);
		ImageRequestOptions options = new ImageRequestOptions()
				.diskCacheStrategy(CacheStrategy.DEFAULT)
				.dontAnimate()
				.size((int) (width * 0.7f), (int) (height * 0.7f));

		if (ClickGuard.isContextInvalid(getContext())) {
			return;
		}

		Map<String, Object> map = new HashMap<>();
		// ChatImageView.loadFromMap receives this source map together with the prepared request
		// builder.
		map.put("src", url);
		map.put("small", false);

		listener = new ImageLoadListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable LoadError e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
				// The drawable is set directly, and then its average colour's luminance is
				// measured. Above 200, the cover gets a darker overlay. A drawable that is not a
				// BitmapDrawable throws in the cast and is swallowed, so no tint is applied. No
				// code here clears a tint once it is set.
				coverView.chatList.getImageView().setImageDrawable(resource);
				try {
					BitmapDrawable bd = (BitmapDrawable) resource;

					int color = WaBitmapUtil.getAvgColor(bd.getBitmap());
					int b = ColorUtils.luminance(color);
					Logger.debug("dev: avg Color:" + b);
					// 封面较亮时加深遮罩
					if (b > 200) {
						coverView.setCoverTint();
					}
				} catch (Exception e) {
				}
				return false;
			}
		};

		RequestBuilder<Drawable> builder = ImageLoader.from(getContext())
				.load(url)
				.apply(options)
				.listener(listener);

		coverView.chatList.loadFromMap(map, builder);
	}

	private void loadAvatar(String avatar) {
		// An empty avatar leaves the current image in place. bindGroupData replaces blank avatars
		// with a default URL before calling this method.
		if (TextUtils.isEmpty(avatar)) {
			return;
		}

		if (ClickGuard.isContextInvalid(getContext())) {
			return;
		}
		String avatarUrl = avatar;
		// A talk-model config overrides the group avatar. The image is loaded at 90dp with the 8dp
		// value as the last argument, and the border is then reapplied from the group theme.
		if (config != null && config.talkModel != null) {
			avatarUrl = config.talkModel.mAvatar;
		}
		ViewUtils.loadImage(avatarView, ImageUrlUtil.resolveUrl(avatarUrl),
				ViewUtils.dpToPxRounded(90), ViewUtils.dpToPxRounded(90), ViewUtils.dpToPxRounded(8));
		avatarView.setBorderColor(groupModel.theme.getBgColor(), groupModel.theme.getAccentColor());
	}

	/**
	 * Derives the main text colour from the background's contrast colour and the secondary colour
	 * from its overlay colour, then repaints each child. Only currently attached child-group rows
	 * are recoloured here; rows created later colour themselves from the group theme in their
	 * constructor.
	 */
	public void applyTheme(int bgColor, int accentColor) {
		setBackgroundColor(bgColor);
		
		int primaryText = ColorUtils.contrastTextColor(bgColor);
		int secondaryText = ColorUtils.overlayColor(bgColor);

		ViewUtils.applyCornerRadius(dividerView, bgColor, ViewUtils.dpToPxRounded(8), true, true, false, false);

		avatarView.setBorderColor(bgColor, accentColor);

		titleView.setTextColor(primaryText);
		descriptionView.setTextColor(secondaryText);

		ownerIconView.setColorFilter(accentColor);
		ownerNameView.setTextColor(primaryText);

		locationIcon.setColorFilter(primaryText);
		addressView.setTextColor(primaryText);

		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(ViewUtils.dpToPxRounded(11));
		bg.setColor(accentColor);
		applyOwnerView.setBackground(bg);
		applyOwnerView.setTextColor(ColorUtils.contrastTextColor(accentColor));


		subGroupLabel.setTextColor(primaryText);
		subGroupCountView.setTextColor(secondaryText);
		arrowIcon.setColorFilter(secondaryText);

		separatorView.setBackgroundColor(ColorUtils.rippleColor(bgColor));

		attendanceInfoView.applyTheme(bgColor, accentColor);

		for (int i = 0; i < childGroupList.getChildCount(); i++) {
			View child = childGroupList.getChildAt(i);
			if (child instanceof ChildGroupItem) {
				((ChildGroupItem) child).updateColor(bgColor);
			}
		}

		// Tints every IconTextView under the first FansGroupPageView found in this header.
		FansGroupPageView group = (FansGroupPageView) ViewFinder.findFirst(this, FansGroupPageView.class);

		// findAll returns Views, so the instanceof check guards the cast before each icon is
		// tinted with the accent colour.
		for (View view : ViewFinder.findAll(group, IconTextView.class)) {
			if (view instanceof IconTextView) {
				((IconTextView)view).setBgColorFilter(accentColor);
			}
		}

		topLegoView.applyColors(bgColor, accentColor);
		tabBar.updateColors(bgColor, accentColor);
	}

	/**
	 * Clears the posts layout's topics and drops the cover and avatar image requests.
	 */
	public void recycle() {
		topLegoView.clearTopics();
		ImageLoadUtil.clearImage(coverView.chatList);
		ImageLoadUtil.clearImage(avatarView);
	}

	/**
	 * A fixed 120 by 44dp rounded card showing a 36dp avatar, a small tag over the avatar's
	 * lower-right corner, the group name and its member count. A tap enters the group by key
	 * unless the fast-click guard rejects it.
	 */
	class ChildGroupItem extends WaBaseRecycleItem<GroupInfoModel> {
		private final int mWidth = ViewUtils.dpToPxRounded(120);
		private final int mHeight = ViewUtils.dpToPxRounded(44);
		private final int mAvatarSize = ViewUtils.dpToPxRounded(36);
		private final int mPadding = ViewUtils.dpToPxRounded(8);
		private BorderedImageView mAvatarView;
		private TextView mName;
		private TextView mMemberCount;
		private ImageView mChildTag;
		private GradientDrawable mBgDrawable = new GradientDrawable();

		public ChildGroupItem(@NonNull Context context) {
			super(context);

			mBgDrawable.setCornerRadius(ViewUtils.dpToPxRounded(6));
			setBackground(mBgDrawable);

			mAvatarView = new BorderedImageView(context);
			addView(mAvatarView);
			mName = new TextView(context);
			mName.setTextSize(12f);
			mName.setEllipsize(TextUtils.TruncateAt.END);
			mName.setSingleLine();
			addView(mName);

			mMemberCount = new TextView(context);
			mMemberCount.setTextSize(11f);
			mMemberCount.setEllipsize(TextUtils.TruncateAt.END);
			mMemberCount.setSingleLine();
			addView(mMemberCount);

			mChildTag = new ImageView(context);
			mChildTag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mChildTag.setImageResource(R.drawable.coreimj_group_child_tag);
			addView(mChildTag);

			// 初始化颜色
			updateColor(WaFansGroupHeaderView.this.groupModel.theme.getBgColor());

			setOnItemClickListener(new WaRecycleView.OnItemClickListener<GroupInfoModel>() {
				@Override
				public void onItemClick(GroupInfoModel model, View view) {
					if(ClickGuard.isFastClick()) {
						return;
					}
					FansGroupManager.getInstance().enterGroupByKey(ChildGroupItem.this.getContext(), model.groupId);
				}
			});
		}

		/**
		 * All three colours are derived from the parent background, so the card follows whatever
		 * theme applyTheme passes in.
		 */
		public void updateColor(int parentBgColor) {
			// 应用颜色
			mBgDrawable.setColor(ColorUtils.dividerColor(parentBgColor));
			mName.setTextColor(ColorUtils.contrastTextColor(parentBgColor));
			mMemberCount.setTextColor(ColorUtils.overlayColor(parentBgColor));
		}

		/**
		 * Switches between fixed white text and fixed dark text; the member count uses the same
		 * colour at reduced alpha.
		 */
		public void updateTextColor(boolean highLight) {
			// 应用亮度
			if(highLight) {
				mName.setTextColor(Color.WHITE);
				mMemberCount.setTextColor(0xBFFFFFFF);
			} else  {
				mName.setTextColor(0xFF424242);
				mMemberCount.setTextColor(0xBF424242);
			}
		}

		@Override
		protected void onModelChanged(GroupInfoModel model) {
			mName.setText(model.name);
			int memberCount = model.size;
			String text = "成员" + memberCount;
			if (memberCount > 10000) {
				text = "成员" + (memberCount) / 10000 + "万";
			}
			mMemberCount.setText(text);

			updateAvatar(model.avatar);

			mAvatarView.setBorderColor(model.theme.getBgColor(), model.theme.getAccentColor());
		}

		/**
		 * An empty avatar shows the placeholder drawable. Otherwise the image is circle-cropped to
		 * 36dp and shown with the same placeholder while it loads.
		 */
		private void updateAvatar(String avatar) {
			if (TextUtils.isEmpty(avatar)) {
				mAvatarView.setImageResource(R.drawable.coreimj_group_avatar_place_holder);
				return;
			}

			if (ClickGuard.isContextInvalid(getContext())) {
				return;
			}

			CircleCropTransformation transformation = new CircleCropTransformation(WaApplication.appContext, mAvatarSize);
			ImageRequestOptions options = new ImageRequestOptions()
					.placeholder(R.drawable.coreimj_group_avatar_place_holder)
					.diskCacheStrategy(CacheStrategy.DEFAULT)
					.transform(transformation);

			if (ClickGuard.isContextInvalid(getContext())) {
				return;
			}

			ImageLoader.from(getContext())
					.load(avatar)
					.apply(options)
					.into(mAvatarView);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewUtils.setSquareSize(mAvatarView, mAvatarSize);
			mName.measure(MeasureSpec.makeMeasureSpec(mWidth
					- mAvatarView.getMeasuredWidth() - mPadding * 2 - ViewUtils.dpToPxRounded(6), MeasureSpec.EXACTLY), 0);
			mMemberCount.measure(MeasureSpec.makeMeasureSpec(mWidth
					- mAvatarView.getMeasuredWidth() - mPadding * 2 - ViewUtils.dpToPxRounded(6), MeasureSpec.EXACTLY), 0);
			ViewUtils.setSquareSize(mChildTag, ViewUtils.dpToPxRounded(12));
			setMeasuredDimension(mWidth, mHeight);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			ViewUtils.layoutAt(mAvatarView, mPadding,
					(getMeasuredHeight() - mAvatarView.getMeasuredHeight()) / 2);
			ViewUtils.layoutAt(mChildTag,
					mAvatarView.getRight() - mChildTag.getMeasuredWidth(),
					mAvatarView.getBottom() - mChildTag.getMeasuredHeight());
			int contentHeight = mName.getMeasuredHeight() + mMemberCount.getMeasuredHeight() + ViewUtils.dpToPxRounded(2);

			ViewUtils.layoutAt(mName, mAvatarView.getRight() + ViewUtils.dpToPxRounded(6),
					(getMeasuredHeight() - contentHeight) / 2);
			ViewUtils.layoutAt(mMemberCount, mAvatarView.getRight() + ViewUtils.dpToPxRounded(6),
					mName.getBottom() + ViewUtils.dpToPxRounded(2));
		}
	}

	/**
	 * Stacks the cover image and a same-sized overlay. The overlay stays transparent until
	 * setCoverTint darkens it for bright covers.
	 */
	public class HeaderCoverView extends ViewGroup {
		/**
		 * Public because the outer class loads images into it, clears it and sets its click
		 * listener.
		 */
		public ChatImageView chatList  = new ChatImageView(getContext());
		private ImageView coverImage;

		public HeaderCoverView(Context context) {
			super(context);
			addView(chatList);
			coverImage = new ImageView(getContext());
			coverImage.setBackgroundColor(Color.TRANSPARENT);
			addView(coverImage);
		}
		public void setCoverTint() {
			coverImage.setBackgroundColor(0x33000000);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			ViewUtils.measureExactly(chatList, width, height);
			ViewUtils.measureExactly(coverImage, width, height);

			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			ViewUtils.centerInParent(chatList);
			ViewUtils.centerInParent(coverImage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = coverHeight;

		ViewUtils.measureExactly(avatarView, avatarSize, avatarSize);
		contentView.measure(0, 0);
		memberCountView.measure(0, 0);
		managerView.measure(0, 0);
		ViewUtils.setSquareSize(shareView, ViewUtils.dpToPxRounded(30));

		if (parentGroupView.getVisibility() == VISIBLE) {
			parentGroupView.measure(0, 0);
		}

		ViewUtils.measureExactly(attendanceInfoView, width, height);

		// AT_MOST lets a short title keep its natural width, so the badge placed after it stays
		// close.
		int maxTitleWidth = width - ViewUtils.dpToPxRounded(96);
		titleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST), 0);
		badgeView.measure(0, 0);

		if (groupModel.hasHost()) {
			height -= ViewUtils.dpToPxRounded(40);
		}

		int maxDescriptionWidth = width - ViewUtils.dpToPx(32);

		if (descriptionView.getVisibility() == VISIBLE) {
			descriptionView.measure(MeasureSpec.makeMeasureSpec(maxDescriptionWidth, MeasureSpec.EXACTLY), 0);
			height += ViewUtils.dpToPxRounded(16);
		}

		if (ownerIconView.getVisibility() == VISIBLE) {
			ViewUtils.measureExactly(ownerIconView, ViewUtils.dpToPxRounded(24), ViewUtils.dpToPxRounded(13));
			ownerNameView.measure(0, 0);
			height += ownerNameView.getMeasuredHeight();
		} else if (applyOwnerView.getVisibility() == VISIBLE) {
			ViewUtils.measureExactly(applyOwnerView, ViewUtils.dpToPxRounded(88), ViewUtils.dpToPxRounded(22));
			height += applyOwnerView.getMeasuredHeight();
		}

		if (childGroupList.getVisibility() == VISIBLE) {
			subGroupLabel.measure(0, 0);
			subGroupCountView.measure(0, 0);
			ViewUtils.setSquareSize(arrowIcon, ViewUtils.dpToPxRounded(10));
			height += subGroupLabel.getMeasuredHeight() + ViewUtils.dpToPxRounded(8);
			ViewUtils.measureExactly(childGroupList, width, ViewUtils.dpToPxRounded(44));
			height += childGroupList.getMeasuredHeight() + ViewUtils.dpToPxRounded(24);
		}

		ViewUtils.measureExactly(coverView, width, ViewUtils.dpToPxRounded(150));
		ViewUtils.measureExactly(dividerView, width, ViewUtils.dpToPxRounded(8));
		if (this.topLegoView.getVisibility() == VISIBLE) {
			ViewUtils.measureExactly(topLegoView, width, height);
		}
		// The tab bar's height counts only when it is visible and has tabs, and the posts layout's
		// measured height is added as it stands.
		ViewUtils.measureExactly(tabBar, width, height);

		int tabHeight = tabBar.getMeasuredHeight();
		int tabHeight2 =tabBar.getVisibility() == GONE || tabBar.isEmpty()? 0 : tabHeight;

		height += (tabHeight2 + topLegoView.getMeasuredHeight());

		ViewUtils.measureExactly(separatorView, maxDescriptionWidth, ViewUtils.dpToPxRounded(1));
		setMeasuredDimension(width, height);

		// With no visible tabs, tabHeight2 is 0, so the minimum is just the status bar plus the
		// action bar.
		setMinimumHeight(ViewUtils.getStatusBarHeight() + ViewUtils.getActionBarHeight() + tabHeight2);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The cover goes first because nearly every other child is positioned from
		// coverView.getBottom().
		ViewUtils.layoutAt(coverView, 0, 0);
		ViewUtils.layoutAt(dividerView, 0, coverView.getBottom() - ViewUtils.dpToPxRounded(8));

		layoutActionButtons();

		int offsetX = ViewUtils.dpToPx(16);
		int offsetY = ViewUtils.dpToPx(84);

		// The avatar starts at 84dp, so with a 150dp cover and a 90dp avatar it spans 84–174dp and
		// overlaps the cover's lower edge by 66dp.
		ViewUtils.layoutAt(avatarView, offsetX, offsetY);

		offsetY = avatarView.getBottom() + ViewUtils.dpToPx(8);
		ViewUtils.layoutAt(titleView, offsetX, offsetY);

		if (groupModel.hasHost()) {
			// Hosted groups move the title to the right of the avatar, starting at the cover's
			// bottom, instead of below the avatar.
			ViewUtils.layoutAt(titleView, avatarView.getRight() + ViewUtils.dpToPxRounded(8), coverView.getBottom());
		}

		ViewUtils.alignVertically(badgeView, titleView, titleView.getRight() + ViewUtils.dpToPx(4));
		// Right-aligned with the default padding, just below the cover's bottom.
		offsetX = getMeasuredWidth() - attendanceInfoView.getMeasuredWidth() - ViewUtils.getDefaultPadding();
		offsetY = coverView.getBottom() - ViewUtils.dpToPxRounded(4);
		ViewUtils.layoutAt(attendanceInfoView, offsetX, offsetY);
		if (descriptionView.getVisibility() == VISIBLE) {
			ViewUtils.layoutAt(descriptionView, ViewUtils.dpToPx(16), titleView.getBottom() + ViewUtils.dpToPx(4));
			ViewUtils.layoutAt(ownerIconView, ViewUtils.dpToPxRounded(16),
					descriptionView.getBottom() + ViewUtils.dpToPxRounded(8));
		} else {
			ViewUtils.layoutAt(ownerIconView, ViewUtils.dpToPxRounded(16),
					titleView.getBottom() + ViewUtils.dpToPxRounded(8));
		}

		// The owner row is built left to right from 16dp. When the owner icon is hidden, the apply
		// button takes its place and the name is shifted past it.
		offsetX = ViewUtils.dpToPxRounded(16);
		if (ownerIconView.getVisibility() == VISIBLE) {
			offsetX += ownerIconView.getMeasuredWidth() + ViewUtils.dpToPxRounded(4);
		} else {
			if (descriptionView.getVisibility() == VISIBLE) {
				ViewUtils.layoutAt(applyOwnerView, ViewUtils.dpToPxRounded(16),
						descriptionView.getBottom() + ViewUtils.dpToPxRounded(4));
			} else {
				ViewUtils.layoutAt(applyOwnerView, ViewUtils.dpToPxRounded(16),
						titleView.getBottom() + ViewUtils.dpToPxRounded(4));
			}
			offsetX += applyOwnerView.getMeasuredWidth() + ViewUtils.dpToPxRounded(12);
		}
		ViewUtils.layoutAt(ownerNameView, offsetX, ViewUtils.getVerticalCenterOffset(ownerIconView, ownerNameView));

		if (ownerNameView.getVisibility() == VISIBLE) {
			offsetX += ownerNameView.getMeasuredWidth() + ViewUtils.dpToPxRounded(16);
		}

		if (groupModel.hasHost()) {
			offsetX = ViewUtils.dpToPxRounded(16);
		}
		// The location row is anchored under the description and continues on from offsetX, which
		// resets to 16dp for hosted groups.
		if (locationIcon.getVisibility() == VISIBLE) {
			ViewUtils.layoutAt(locationIcon, offsetX,
					descriptionView.getBottom() + ViewUtils.dpToPxRounded(8));
			offsetX += locationIcon.getMeasuredWidth() + ViewUtils.dpToPxRounded(4);
		}
		if (addressView.getVisibility() == VISIBLE) {
			ViewUtils.layoutAt(addressView, offsetX,
					ViewUtils.getVerticalCenterOffset(locationIcon, addressView));
			offsetX += addressView.getMeasuredWidth() + ViewUtils.dpToPxRounded(16);
		}

		layoutBottomViews();
	}

	private void layoutActionButtons() {
		// Buttons are placed right to left starting 16dp from the right edge. leftX is not reduced
		// for the share icon, so the next badge also starts at that edge. For example, with width
		// 1080px at density 3, leftX is 1032; a 120px member badge lands at x = 912, and the
		// content badge then sits 24px and its own width further left.
		int leftX = getMeasuredWidth() - ViewUtils.dpToPxRounded(16);
		int bottomY = coverView.getBottom() - shareView.getMeasuredHeight() - ViewUtils.dpToPxRounded(16);

		// 分享按钮不占用后续按钮的横向位置
		ViewUtils.layoutAt(shareView, leftX - shareView.getMeasuredWidth(), bottomY);

		if (parentGroupView.getVisibility() == VISIBLE) {
			leftX -= parentGroupView.getMeasuredWidth();
			bottomY = coverView.getBottom() - parentGroupView.getMeasuredHeight() - ViewUtils.dpToPxRounded(20);
			ViewUtils.layoutAt(parentGroupView, leftX, bottomY);
			leftX -= ViewUtils.dpToPxRounded(8);
		}

		leftX -= memberCountView.getMeasuredWidth();
		bottomY = coverView.getBottom() - memberCountView.getMeasuredHeight() - ViewUtils.dpToPxRounded(20);
		ViewUtils.layoutAt(memberCountView, leftX, bottomY);

		leftX -= ViewUtils.dpToPxRounded(8) + contentView.getMeasuredWidth();
		bottomY = coverView.getBottom() - contentView.getMeasuredHeight() - ViewUtils.dpToPxRounded(20);
		ViewUtils.layoutAt(contentView, leftX, bottomY);

		if (managerView.getVisibility() == VISIBLE) {
			leftX -= ViewUtils.dpToPxRounded(8) + managerView.getMeasuredWidth();
			bottomY = coverView.getBottom() - managerView.getMeasuredHeight() - ViewUtils.dpToPxRounded(20);
			ViewUtils.layoutAt(managerView, leftX, bottomY);
		}
	}

	private void layoutBottomViews() {
		// The tab bar is pinned to the bottom edge. The offset then walks upward through the posts
		// layout, the extra views, the child list (plus a 16dp gap) and the label (plus 8dp).
		int offset = getMeasuredHeight() - tabBar.getMeasuredHeight();
		ViewUtils.layoutAt(tabBar, 0, offset);

		if (topLegoView.getVisibility() == VISIBLE) {
			offset -= topLegoView.getMeasuredHeight();
			ViewUtils.layoutAt(topLegoView, 0, offset);
		}

		for (View view : extraViews) {
			offset -= view.getMeasuredHeight();
			ViewUtils.layoutAt(view, 0, offset);
		}

		if (childGroupList.getVisibility() == VISIBLE) {
			offset -= ViewUtils.dpToPxRounded(16) + childGroupList.getMeasuredHeight();
			ViewUtils.layoutAt(childGroupList, 0, offset);

			offset -= ViewUtils.dpToPxRounded(8) + subGroupLabel.getMeasuredHeight();
			ViewUtils.layoutAt(subGroupLabel, ViewUtils.dpToPxRounded(16), offset);
			ViewUtils.layoutAt(arrowIcon,
					getMeasuredWidth() - arrowIcon.getMeasuredWidth() - ViewUtils.dpToPxRounded(16),
					ViewUtils.getVerticalCenterOffset(subGroupLabel, arrowIcon));
			ViewUtils.alignVertically(subGroupCountView, subGroupLabel,
					arrowIcon.getLeft() - subGroupCountView.getMeasuredWidth() - ViewUtils.dpToPxRounded(2));
		}

		// The assignment inside the argument moves offset up by 8dp. When tabs are visible and the
		// group has no host, the separator is placed again 8dp lower, back at the previous offset.
		ViewUtils.layoutAt(separatorView, ViewUtils.dpToPxRounded(16),
				offset -= ViewUtils.dpToPx(8));
		if (tabBar.getVisibility() == VISIBLE && !groupModel.hasHost()) {
			ViewUtils.layoutAt(separatorView, ViewUtils.dpToPxRounded(16),
					offset + ViewUtils.dpToPxRounded(8));
		}
	}

	public void setConfig(FansGroupState state) {
		// With a talk model, the title is rebuilt from it and the member and content badges are
		// hidden; without one, the share button is hidden. The avatar and description pick up the
		// config only on the next loadAvatar or bindGroupData.
		config = state;
		if (config.talkModel != null) {
			updateTitle("");
			memberCountView.setVisibility(GONE);
			contentView.setVisibility(GONE);
		} else {
			shareView.setVisibility(GONE);
		}

	}

	public void reloadGroup() {
		// Errors and null results leave the current data as it is. On success the data is copied
		// into the shared model, the model is notified, and the views are rebound.
		FansGroupManager.getInstance().loadGroup(groupModel.groupId, new ResultCallback<GroupInfoModel>() {
			@Override
			public void onResult(Exception error, GroupInfoModel model) {
				if (error != null || model == null) {
					return;
				}

				groupModel.copyFrom(model);
				groupModel.notifyChange();
				bindGroupData();
			}
		});
	}

	public void setItemJSONData(Object data) {
		// The argument must be a JSONObject, because it is cast before the response and the scores
		// are parsed from it.
		JSONObject json = (JSONObject) data;
		FansGroupManager.getInstance().parseResponse(json);
		ExperienceInfo info = FansGroupManager.getInstance().parseScores(json);
		setItemData(info);
	}

	public void setUserInfo(final WaProfileRequestModel profile){
		// Posted as a task so the attendance view is changed from AppUiManager's queue. The
		// add-friend button is hidden only when the friend status equals 1.
		AppUiManager.getInstance().postTask(new ActionCallback() {
			@Override
			public void execute() {
				if (profile.mFriendStatus == 1) {
					attendanceInfoView.hideAddFriendButton();
				}

			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any GroupInfoModel notification triggers a full rebind, including both image loads.
		if (observable instanceof GroupInfoModel) {
			bindGroupData();
		}
	}
}
