/*
 * Builds a pager shown after joining a group, with up to two pages: an owner page that welcomes
 * the user and offers a friend request to the group's first auditor, and a like page that lists up
 * to ten top posts from the server and has a button to like them all. The adapter works out the
 * page count and order from each page's visibility each time it is asked. The owner page hides
 * itself when the group has neither a host nor auditors. Several paths call finishCallback
 * directly, including network replies started in the constructor, so callers must set it right
 * after construction. topBriefs is shared between the like page's fetch and its confirm button.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.home.user.profile.WaProfileRequestModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ImageCachePolicy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.LayoutConfig;
import unnamed.StateLayout;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaFansWelcomeAndLikeView extends ViewPager {
	private GroupInfoModel groupInfo;
	private GroupLikePage likePage;
	private GroupOwnerPage ownerPage;
	/**
	 * Filled by the like page's fetch and read by its confirm button; stays null until the first
	 * reply that parses, so a confirm before then sends no likes.
	 */
	private ArrayList<FansAuthorInfo> topBriefs = null;

	/**
	 * Set from the asynchronous profile lookup; it stays false until that reply arrives, so an
	 * early tap still sends a friend request.
	 */
	private boolean isFriend;

	public WaFansWelcomeAndLikeView(@NonNull Context context, GroupInfoModel groupInfo) {
		super(context);
						
		this.groupInfo = groupInfo;

		GradientDrawable dr = new GradientDrawable();
		dr.setColor(Color.WHITE);
		setBackground(dr);

		// groupInfo is assigned first because both page constructors read it: the owner page reads
		// the name, host and auditors, and the like page starts its fetch with groupId.
		likePage = new GroupLikePage(getContext());
		ownerPage = new GroupOwnerPage(getContext());

		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Owner and like pages both visible gives 2; either one gone gives 1; both gone
				// gives 0 and also runs finishCallback, so the host learns there is nothing to
				// show.
				if (ownerPage.getVisibility() == GONE) {
					if (likePage.getVisibility() == GONE) {
						finishCallback.run();
						return 0;
					} else {
						return 1;
					}
				}

				if (likePage.getVisibility() == GONE) {
					return 1;
				}

				return 2;
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
				return view == o;
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				View view = null;
				// Position 0 is the owner page when it is visible, otherwise the like page.
				// Position 1 exists only when the count is 2, that is when both pages are visible,
				// so it is the like page.
				switch (position) {
					case 0:
						if (ownerPage.getVisibility() == VISIBLE) {
							view = ownerPage;
							break;
						}

						if (likePage.getVisibility() == VISIBLE) {
							view = likePage;
							break;
						}
						break;
					case 1:
						view = likePage;
						break;
				}

				// The page view itself is returned as the key, which isViewFromObject matches by
				// identity.
				if (view != null) {
					addView(view);
				}

				return view;
			}
		});
	}

	public Runnable finishCallback;

	public Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			setCurrentItem(getCurrentItem() + 1);
		}
	};

	/**
	 * Runs finishCallback when the like page is hidden, then posts a one-page advance after delay
	 * unless already on the last page. With two pages, item 0 schedules autoScrollTask, while item
	 * 1 returns at once.
	 */
	public void scrollNextDelayed(long delay) {
		if (likePage.getVisibility() == GONE) {
			finishCallback.run();
		}

		if (getCurrentItem() == getAdapter().getCount() - 1) {
			return;
		}

		postDelayed(autoScrollTask, delay);
	}

	/**
	 * Passed to postLikes when the like page's confirm button submits.
	 */
	public ExceptionCallback likeCallback;

	/**
	 * Sends the JSON body as a POST and calls back with a null exception whatever the HTTP result
	 * is; a null callback is skipped.
	 */
	public void postLikes(JSONObject json, final ExceptionCallback callback) {
		HttpClient.post("https://api.sample.example/like_center/user/like/multi/post", json.toString(), new HttpClient.HttpCallback() {
			@Override
			public void done(final Exception e, final String ret) {
				if (callback != null) {
					callback.onComplete(null);
				}
			}
		});
	}

	/**
	 * Hint text at the top, a list of post cards in a StateLayout above the bottom button; the
	 * constructor starts the fetch immediately.
	 */
	public class GroupLikePage extends FrameLayout {
		private TextView hintView = new TextView(getContext());
		private StateLayout contentLayout;
		private WaRecycleView<FansAuthorInfo> cardList;
		private TextView confirmButton;

		public GroupLikePage(@NonNull Context context) {
			super(context);

			hintView.setTextSize(20);
			hintView.setTextColor(0xFF424242);
			hintView.setText("给别人的帖子点个赞吧");
			addView(hintView);

			// The StateLayout switches between loading, error, empty and list; its retry handler
			// re-runs the same fetch.
			contentLayout = new StateLayout(context);
			cardList = new WaRecycleView<FansAuthorInfo>(context) {
				@Override
				protected WaBaseRecycleItem<FansAuthorInfo> getItemView(ViewGroup parent, int viewType) {
					return new WaTinyGroupCardView(context);
				}
			};
			contentLayout.setContent(cardList);
			contentLayout.setOnRetryListener(new ViewClickListener() {
				@Override
				public void onClick(View view) {
					GroupLikePage.this.getGroupTopCardData();
				}
			});
			LayoutConfig config = new LayoutConfig();
			config.setIconRes(R.drawable.ic_empty_posts);
			contentLayout.setConfig(config);
			addView(contentLayout);

			confirmButton = new TextView(getContext());
			confirmButton.setText("点赞&完成");
			confirmButton.setTextSize(18);
			confirmButton.setTextColor(Color.WHITE);
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Centre of the screen, used as the base for each item's coordinates below.
					final Point pivotPoint = new Point(ViewUtils.getScreenWidth() / 2, ViewUtils.getScreenHeight() / 2);

					try {
						ClickGuard.InteractCallback interactCallback = new ClickGuard.InteractCallback() {
							@Override
							public void onItem (Object item, final ExceptionCallback callback, int index) {
								// Each point is jittered by up to 20dp around an offset from the screen centre
								double pointX = pivotPoint.x + ViewUtils.dp(10) - ViewUtils.dp(20) * Math.random();
								// For each item, X falls in centre+(-10dp..+10dp) and Y in
								// centre+(52dp..72dp), because random() lies in [0,1).
								double pointY = pivotPoint.y + ViewUtils.dp(72) - ViewUtils.dp(20) * Math.random();
								AppUiManager.getInstance().setSize((int)pointX, (int)pointY);

								// The item is reported done only after a 100 ms delayed task on
								// the UI manager.
								AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
									@Override
									public void execute() {
										callback.onComplete(null);
									}
								}, 100);
							}
						};

						ExceptionCallback callback = new ExceptionCallback() {
							@Override
							public void onComplete(Exception e) {

							}
						};

						// Runs interactCallback over topBriefs. Any exception here is swallowed,
						// so finishing and posting the likes below still happen.
						ClickGuard.forEachAsync(interactCallback, callback, topBriefs);
					} catch (Exception e) {
						
					}

					// Runs without waiting for the final callback above, which does nothing.
					finishCallback.run();

					if (topBriefs == null) {
						return;
					}

					// The body is {"user_like_list":[{"uid":…,"lego_id":…},…]}, one entry per
					// fetched brief, each carrying the current user's uid; two briefs give a
					// two-element array. JSON errors are swallowed and nothing is posted.
					try {
						JSONArray jsonArray = new JSONArray();
						for (int i = 0; i < topBriefs.size(); i++) {
							FansAuthorInfo authorInfo = topBriefs.get(i);
							JSONObject json = new JSONObject();
							json.put("uid", AppConfig.getUid());
							json.put("lego_id", authorInfo.legoId);
							jsonArray.put(json);
						}

						JSONObject json = new JSONObject();
						json.put("user_like_list", jsonArray);
						WaFansWelcomeAndLikeView.this.postLikes(json, WaFansWelcomeAndLikeView.this.likeCallback);
					} catch (Exception e) {

					}
				}
			});

			GradientDrawable dr = new GradientDrawable();
			dr.setColor(0xFF3192FF);
			confirmButton.setBackground(dr);
			confirmButton.setGravity(Gravity.CENTER);
			addView(confirmButton);

			getGroupTopCardData();
		}

		/**
		 * Shows loading, requests at most 10 briefs for this group using the user's uid and token,
		 * and replaces topBriefs with the parsed list.
		 */
		public void getGroupTopCardData() {
			contentLayout.showLoading();

			String url = "https://api.sample.example/group/top_briefs/get?uid=" + AppConfig.getUid()
			           + "&group=" + groupInfo.groupId
			           + "&limit=10&token=" + AppConfig.getUserToken();

			HttpClient.get(url, new HttpClient.HttpCallback() {
				@Override
				public void done(Exception e, String ret) {
					// A transport error or a null body shows the error state, from which retry
					// calls this method again.
					if (e != null || ret == null) {
						contentLayout.showError();
						return;
					}

					JSONObject json = ClickGuard.parseJson(ret);
					try {
						// If "top_briefs" is absent, briefs is null and length() throws after
						// topBriefs has been reset to an empty list. The catch below then shows
						// the error state.
						JSONArray briefs = json.optJSONArray("top_briefs");
						topBriefs = new ArrayList<>();
						for (int i = 0; i < briefs.length(); i++) {
							FansAuthorInfo info = FansAuthorInfo.fromJson(briefs.optJSONObject(i));
							topBriefs.add(info);
						}

						// The argument says whether the list is empty. An empty list also triggers
						// updateHint.
						contentLayout.showContent(topBriefs.isEmpty());
						if (topBriefs.isEmpty()) {
							updateHint();
						}
						refreshCards();
					} catch (Exception exception) {
						contentLayout.showError();
					}
				}
			});
		}

		/**
		 * With no owner page and no posts, nothing is left to show, so finishCallback runs.
		 * Otherwise the page becomes a reminder; the button keeps its handler, which then posts an
		 * empty user_like_list.
		 */
		public void updateHint() {
			if (ownerPage.getVisibility() == GONE) {
				finishCallback.run();
			} else {
				confirmButton.setText("知道了");
				hintView.setText("加入了就要多发帖哦");
			}
		}

		/**
		 * Does nothing before the first fetch; otherwise replaces the adapter contents with the
		 * current briefs.
		 */
		public void refreshCards() {
			if (topBriefs == null) {
				return;
			}

			cardList.getAdapter().clear();
			cardList.getAdapter().addAll(topBriefs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The hint is measured unconstrained, the list at 230 scaled dp tall, the button at
			// 48dp; the page itself takes the full size it is given.
			int fixWidth = MeasureSpec.getSize(widthMeasureSpec);
			int fixHeight = MeasureSpec.getSize(heightMeasureSpec);

			hintView.measure(0, 0);

			ViewUtils.measureExactly(contentLayout, fixWidth, ViewUtils.scaledDp(230));
			ViewUtils.measureExactly(confirmButton, fixWidth, ViewUtils.dp(48));

			setMeasuredDimension(fixWidth, fixHeight);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// The hint is centred 40 scaled dp from the top, the button is pinned to the bottom,
			// and the list sits directly above the button.
			ViewUtils.layoutView(hintView, (getMeasuredWidth() - hintView.getMeasuredWidth()) / 2, ViewUtils.scaledDp(40));
			ViewUtils.layoutView(contentLayout, 0, getMeasuredHeight() - contentLayout.getMeasuredHeight() - confirmButton.getMeasuredHeight());
			ViewUtils.layoutView(confirmButton, 0, getMeasuredHeight() - confirmButton.getMeasuredHeight());
		}

		/**
		 * One 70dp row: avatar, name and level icon on top, two lines of content below, and a
		 * divider near the bottom.
		 */
		public class WaTinyGroupCardView extends WaBaseRecycleItem<FansAuthorInfo> {
			private int mAvatarSize = ViewUtils.dp(24);
			private int mLevelSize = ViewUtils.dp(18);

			private ImageView mAvatarView;
			private TextView mNameView;
			private ImageView mLevelView;
			private TextView mContentView;
			private View mLineView;

			public WaTinyGroupCardView(@NonNull Context context) {
				super(context);

				mAvatarView = new ImageView(getContext());
				addView(mAvatarView);

				mNameView = new TextView(getContext());
				mNameView.setTextSize(15);
				mNameView.setTextColor(0xFF424242);
				addView(mNameView);

				mLevelView = new ImageView(getContext());
				addView(mLevelView);

				mContentView = new TextView(getContext());
				mContentView.setTextColor(0xFF808080);
				mContentView.setTextSize(13);
				mContentView.setText(" ");
				mContentView.setMaxLines(2);
				mContentView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				setBackgroundColor(Color.WHITE);
				addView(mContentView);

				mLineView = new View(getContext());
				mLineView.setBackgroundColor(0xFFF0F0F0);
				addView(mLineView);
			}

			@Override
			protected void onModelChanged(FansAuthorInfo model) {
				// Posts without text show a fixed placeholder label instead.
				if (ClickGuard.isEmpty(model.content)) {
					mContentView.setText("[多媒体格式]");
				} else {
					mContentView.setText(model.content);
				}

				ApplicationInfo appInfo = getContext().getApplicationInfo();
				// The level drawable is looked up by name, so level 3 resolves the drawable
				// "level3" in the app's package.
				int resId = getResources().getIdentifier("level" + model.level, "drawable", appInfo.packageName);
				Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
				mLevelView.setImageBitmap(bm);

				mNameView.setText(model.name);

				// The avatar prefers cached copies and is cropped to a circle sized mAvatarSize.
				ImageLoader.with(getContext()).load(model.avatar)
					.apply(new ImageRequestOptions().cachePolicy(ImageCachePolicy.PREFERRED).transform(new CircleCropTransformation(WaApplication.appContext, mAvatarSize)))
					.into(mAvatarView);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int fixWidth = MeasureSpec.getSize(widthMeasureSpec);
				// Fixed row height. The content width leaves 16dp on each side, and its 36dp
				// height holds the two lines set by setMaxLines.
				int fixHeight = ViewUtils.dp(70);

				ViewUtils.measureExactly(mContentView, fixWidth - ViewUtils.dp(32), ViewUtils.dp(36));
				ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
				mNameView.measure(0, 0);
				ViewUtils.measureExactly(mLevelView, mLevelSize, mLevelSize);
				ViewUtils.measureExactly(mLineView, fixWidth, ViewUtils.dp(1));

				setMeasuredDimension(fixWidth, fixHeight);
			}

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				// Avatar 16dp from the left, name 6dp right of it, level 1dp after the name and
				// 2dp lower, content 4dp under the avatar, divider 4dp above the row's bottom.
				ViewUtils.layoutView(mAvatarView, ViewUtils.dp(16), 0);
				ViewUtils.layoutView(mNameView, mAvatarView.getRight() + ViewUtils.dp(6), 0);
				ViewUtils.layoutView(mLevelView, mNameView.getRight() + ViewUtils.dp(1), ViewUtils.dp(2));
				ViewUtils.layoutView(mContentView, ViewUtils.dp(16), mAvatarView.getBottom() + ViewUtils.dp(4));
				ViewUtils.layoutView(mLineView, ViewUtils.dp(16), getMeasuredHeight() - ViewUtils.dp(4));
			}
		}
	}

	/**
	 * Welcome line with the group name, a label, the owner's avatar with a badge, name and level,
	 * and a follow button at the bottom.
	 */
	public class GroupOwnerPage extends FrameLayout {
		private int ownerAvatarSize = ViewUtils.dp(88);
		private int badgeSize = ViewUtils.dp(24);
		private int levelSize = ViewUtils.dp(18);

		private TextView welcomeText = new TextView(getContext());
		private TextView ownerLabel;
		private TextView followButton;

		private BorderedImageView avatarView;
		private ImageView badgeView;
		private TextView nameView;
		private ImageView levelView;

		public GroupOwnerPage(@NonNull Context context) {
			super(context);

			welcomeText.setTextSize(20);
			welcomeText.setTextColor(0xFF424242);
			welcomeText.setText("恭喜加入" + groupInfo.name);
			welcomeText.setSingleLine();
			welcomeText.setEllipsize(TextUtils.TruncateAt.END);
			addView(welcomeText);

			ownerLabel = new TextView(getContext());
			ownerLabel.setTextSize(13);
			ownerLabel.setTextColor(0xFFA9A9A9);
			ownerLabel.setText("本圈圈主是");
			addView(ownerLabel);

			checkFriendStatus();

			followButton = new TextView(getContext());
			followButton.setText("加为好友&下一步 ");
			followButton.setTextSize(18);
			followButton.setTextColor(Color.WHITE);
			followButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The advance is scheduled before any check, so the pager moves on even when
					// the tap opens the account page or sends nothing.
					scrollNextDelayed(500);

					if (!UserManager.getInstance().isAccountReady()) {
						UserManager.getInstance().openAccountPage();
						return;
					}

					if (isFriend) {
						return;
					}

					// The request targets the uid of the first auditor; with no auditors, nothing
					// is sent.
					if (groupInfo.auditors == null || groupInfo.auditors.length() == 0) {
						return;
					}

					try {
						JSONObject json = groupInfo.auditors.getJSONObject(0);
						int targetUid = json.getInt("uid");

						ProfileApi.sendFriendRequest(targetUid, new ValueResultCallback<String>() {
							@Override
							public void onResult(String obj) {
								// A null result is treated as success; a non-null result is a
								// message shown as a status toast.
								if (obj == null) {
									AppUiManager.getInstance().showSuccessToast("请求发送成功");
								} else {
									AppUiManager.getInstance().showStatusToast(obj);
								}
							}
						});
					} catch (JSONException e) {
						
					}
				}
			});

			GradientDrawable dr = new GradientDrawable();
			dr.setColor(0xFFFFC23D);
			followButton.setBackground(dr);
			followButton.setGravity(Gravity.CENTER);
			addView(followButton);

			// The child views exist before the owner data is requested so that the reply can fill
			// them.
			badgeView = new ImageView(getContext());
			badgeView.setImageResource(R.drawable.ic_fans_welcome_follow_badge);
			
			avatarView = new BorderedImageView(getContext());
			avatarView.setBorderColor(-1, Color.WHITE);
			
			nameView = new TextView(getContext());
			nameView.setTextSize(15);
			
			levelView = new ImageView(getContext());
			
			// The owner comes from a user lookup by the host's uid, else from the first auditor's
			// inline fields, else the page hides itself.
			if (groupInfo.hasHost()) {
				String url = "https://api.sample.example/user/app/get/user/by/uid?uid=" + groupInfo.host.optInt("uid");
				HttpClient.get(url, new HttpClient.HttpCallback() {
					@Override
					public void done(Exception e, String ret) {
						if (e != null || ret == null) {
							return;
						}

						JSONObject json = ClickGuard.parseJson(ret);
						avatarView.loadImage(json.optString("avatar"), ownerAvatarSize);
						
						String levelTxt = json.optString("level");
						ApplicationInfo appInfo = getContext().getApplicationInfo();
						int resId = getResources().getIdentifier("level" + levelTxt, "drawable", appInfo.packageName);
						Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
						levelView.setImageBitmap(bm);

						// The trailing spaces leave a gap before levelView, which onLayout places
						// at nameView's right edge.
						nameView.setText(json.optString("name") + "  ");
					}
				});
			} else if (groupInfo.auditors != null && groupInfo.auditors.length() > 0) {
				try {
					JSONObject json = groupInfo.auditors.getJSONObject(0);
					nameView.setText(json.optString("name") + "  ");
					avatarView.loadImage(json.optString("avatar"), ownerAvatarSize);

					String levelTxt = json.optString("level");
					ApplicationInfo appInfo = getContext().getApplicationInfo();
					int resId = getResources().getIdentifier("level" + levelTxt, "drawable", appInfo.packageName);
					Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
					levelView.setImageBitmap(bm);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				// Set during construction, before the pager's adapter exists, so getCount sees it
				// from the first query and the pager shows the like page alone.
				setVisibility(GONE);
			}
			
			// FrameLayout draws children in the order they are added, so the badge added after the
			// avatar draws on top of it.
			addView(avatarView);
			addView(badgeView);
			addView(nameView);
			addView(levelView);
		}

		/**
		 * Looks up the first auditor's profile. A friend status of 1 switches the button label on
		 * a UI task and sets isFriend. Any exception, such as missing auditors or uid, is
		 * swallowed and leaves isFriend false.
		 */
		public void checkFriendStatus() {
			try {
				JSONObject json = groupInfo.auditors.getJSONObject(0);
				int targetUid = json.getInt("uid");

				ProfileApi.getProfile(targetUid, new PairResultCallback<WaProfileRequestModel, String>() {
					@Override
					public void onResult(WaProfileRequestModel model, String msg) {
						if (model == null || msg != null) {
							return;
						}

						if (model.mFriendStatus == 1) {
							AppUiManager.getInstance().postTask(new ActionCallback() {
								@Override
								public void execute() {
									followButton.setText("下一步 ");
								}
							});

							isFriend = true;
						} else {
							isFriend = false;
						}
					}
				});
			} catch (Exception e) {

			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Texts are measured unconstrained; the avatar, badge and level icons get fixed
			// squares, and the button is full width and 48dp tall.
			int fixWidth = MeasureSpec.getSize(widthMeasureSpec);
			int fixHeight = MeasureSpec.getSize(heightMeasureSpec);

			welcomeText.measure(0, 0);
			ownerLabel.measure(0, 0);
			ViewUtils.measureExactly(followButton, fixWidth, ViewUtils.dp(48));
			ViewUtils.measureExactly(avatarView, ownerAvatarSize, ownerAvatarSize);
			nameView.measure(0, 0);
			ViewUtils.measureExactly(badgeView, badgeSize, badgeSize);
			ViewUtils.measureExactly(levelView, levelSize, levelSize);

			setMeasuredDimension(fixWidth, fixHeight);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// Centred column at 40, 104 and 138 scaled dp; name 8 and level 10 scaled dp below the
			// avatar; badge in the avatar's bottom-right corner; button pinned to the bottom.
			ViewUtils.layoutView(welcomeText, (getMeasuredWidth() - welcomeText.getMeasuredWidth()) / 2, ViewUtils.scaledDp(40));
			ViewUtils.layoutView(ownerLabel, (getMeasuredWidth() - ownerLabel.getMeasuredWidth()) / 2, ViewUtils.scaledDp(104));
			ViewUtils.layoutView(avatarView, (getMeasuredWidth() - avatarView.getMeasuredWidth()) / 2, ViewUtils.scaledDp(138));
			ViewUtils.layoutView(nameView, (getMeasuredWidth() - nameView.getMeasuredWidth()) / 2, avatarView.getBottom() + ViewUtils.scaledDp(8));
			ViewUtils.layoutView(badgeView, avatarView.getRight() - badgeView.getMeasuredWidth(), avatarView.getBottom() - badgeView.getMeasuredHeight());
			ViewUtils.layoutView(levelView, nameView.getRight(), avatarView.getBottom() + ViewUtils.scaledDp(10));
			ViewUtils.layoutView(followButton, 0, getMeasuredHeight() - followButton.getMeasuredHeight());
		}
	}
}
