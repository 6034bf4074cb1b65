/*
 * Full-screen friend list: a title bar above a StateLayout that wraps a recycler of WaFriendItem
 * rows with a load-more footer. setModels takes a first JSON page, after which footer taps ask
 * FriendListProvider for more; setUserInfoModels instead takes a complete list. Both add rows
 * through AppUiManager.postTask. A page shorter than 20 marks the end. Rows can delete a friend
 * after a confirm dialog, and the row goes away only when the server returns error code 0.
 */
package cn.fenbedex.fensib.home.user.profile.friend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.BaseDialog;
import unnamed.DividerDecoration;
import unnamed.LayoutConfig;
import unnamed.StateLayout;
import unnamed.ViewUtils;

public class FriendListView extends FrameLayout {

	private WaRecycleView<WaUserInfoModel> mRecycleView;
	private WaRecycleAdapter mAdapter;
	private StateLayout mStateView;
	private final LoadMoreController mFooterView;
	private FriendListProvider mFriendProvider;
	private TitleBar mTitleBar;

	/**
	 * uid is the list's owner; it picks whose friends the provider loads and whether rows show a
	 * delete button.
	 */
	public FriendListView(@NonNull Context context, final int uid) {
		super(context);
		setBackgroundColor(ViewUtils.getColorCompat(R.color.common_bg_gray));

		mTitleBar = new TitleBar(context);
		addView(mTitleBar);

		mFriendProvider = new FriendListProvider(uid);

		mFooterView = new LoadMoreController(context);
		mFooterView.setActionInterface(new LoadMoreFooter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Loads the next page from the provider's current position; the result arrives in
				// the listener's onData below.
				mFriendProvider.load();
			}
		});

		LayoutConfig layoutConfig = new LayoutConfig();
		layoutConfig.emptyText = "这里暂时没有人";
		layoutConfig.iconRes = R.drawable.no_onee;
		mStateView = new StateLayout(context);
		mStateView.setConfig(layoutConfig);
		mRecycleView = new WaRecycleView<WaUserInfoModel>(context) {
			@Override
			protected WaBaseRecycleItem<WaUserInfoModel> getItemView(ViewGroup parent, int viewType) {
				// Each row keeps its own item reference, so the delete tap confirms removal of
				// whatever model that row shows at that moment.
				final WaFriendItem item = new WaFriendItem(getContext(), uid);
				item.setOnClickDelButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete(item.getModel());
					}
				});
				return item;
			}
		};
		mRecycleView.addItemDecoration(new DividerDecoration(context));
		mRecycleView.setFooterView(mFooterView);
		mAdapter = mRecycleView.getAdapter();
		mStateView.setContent(mRecycleView);
		addView(mStateView);

		mFriendProvider.addListener(new DataProviders.DataListener<FriendEntry>() {
			@Override
			public void onLoadStart() {

			}

			@Override
			public void onData(ArrayList<FriendEntry> changes) {
				// The provider gives null for a failed or non-public page, which the footer shows
				// as an error.
				if (changes == null) {
					mFooterView.showError();
				} else {
					appendItems(changes);
					// 20 matches the limit in FriendListProvider's request; a page of 13 entries,
					// say, means the server has nothing further.
					if (changes.size() < 20) {
						mFooterView.showNoMore();
					}
				}
			}

			@Override
			public void onResult(boolean hasMore, boolean fromCacheResult) {

			}
		});
	}

	/**
	 * The user models are copied out first; adding them to the adapter runs as a posted UI task.
	 */
	private void appendItems(ArrayList<FriendEntry> changes) {
		final ArrayList<WaUserInfoModel> users = new ArrayList<>();
		for (int i = 0; i < changes.size(); i++) {
			users.add(changes.get(i).mUserModel);
		}
		AppUiManager.getInstance().postTask(new ActionCallback() {
			@Override
			public void onAction() {
				// When the adapter was empty beforehand, the view scrolls back to the top so the
				// first page starts at its first row.
				boolean first = mAdapter.isEmpty();

				mAdapter.addAll(users);
				if (first) {
					mRecycleView.scrollToPosition(0);
				}
			}
		});
	}

	/**
	 * Shows a confirm dialog and only sends the delete once the dialog calls its exception
	 * callback.
	 */
	private void confirmDelete(final WaUserInfoModel item) {
		BaseDialog dialogView = AppUiManager.getInstance().createDialog();
		dialogView.setExceptionCallback(new ExceptionCallback() {
			@Override
			public void onException(Exception e) {
				ProfileApi.deleteFriend(item.getUserId(), new PairResultCallback<Integer, String>() {
					@Override
					public void onResult(final Integer errorCode, final String errorMsg) {
						AppUiManager.getInstance().postTask(new ActionCallback() {
							@Override
							public void onAction() {
								// deleteFriend gives -1 when the reply can't be parsed, which also
								// lands here and shows its message as a toast.
								if (errorCode != 0) {
									AppUiManager.getInstance().showDarkToast(errorMsg);
								} else {
									mAdapter.remove(item);
								}
							}
						});
					}
				});
			}
		});
		dialogView.setMessage("要删除好友\"" + item.getNickName() + "\"吗？");
		dialogView.setButtonText("确定");
		dialogView.show();
	}

	public void setRecycleHeaderView(View v) {
		mRecycleView.setHeaderView(v);
	}

	public void setUserInfoModels(final ArrayList<WaUserInfoModel> models) {
		// An empty list shows the empty state with its icon and text instead of the recycler.
		if (models.size() == 0) {
			mFooterView.showEmpty();
			mStateView.showContent(true);
			return;
		}

		mStateView.showContent(false);

		if (models.isEmpty()) {
			return;
		}

		// These models carry no created_at to resume paging from (it would restart from the top and
		// add the first page again), so they are taken as the whole list.
		mFriendProvider.resetToTime(Long.MAX_VALUE);
		// Marking the provider exhausted keeps footer taps from loading pages on top of a list
		// that is already complete.
		mFriendProvider.markExhausted(true);
		mFooterView.showNoMore();

		AppUiManager.getInstance().postTask(new ActionCallback() {
			@Override
			public void onAction() {
				boolean first = mAdapter.isEmpty();
				mAdapter.addAll(models);
				if (first) {
					mRecycleView.scrollToPosition(0);
				}
			}
		});
	}

	public void setTitle(String title) {
		mTitleBar.setTitle(title);
	}

	public void setModels(JSONArray array) {
		// An empty first page shows the empty state and leaves the provider unset.
		if (array.length() == 0) {
			mFooterView.showEmpty();
			mStateView.showContent(true);
			return;
		}

		mStateView.showContent(false);

		final ArrayList<FriendEntry> friendEntries = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			try {
				FriendEntry friendEntry = new FriendEntry(array.getJSONObject(i));
				if (friendEntry.mUserModel != null) {
					friendEntries.add(friendEntry);
				}
			} catch (JSONException e) {
			}
		}
		if (friendEntries.isEmpty()) {
			return;
		}

		// The last entry's created_at becomes the provider's position, so the next load goes on
		// after it; e.g. a last entry at 1500 makes the next request start at 1499.
		mFriendProvider.resetToTime(friendEntries.get(friendEntries.size() - 1).getTime());
		// A first page of fewer than 20 entries is the whole list, so paging is stopped here and
		// the footer shows no more.
		if (friendEntries.size() < 20) {
			mFriendProvider.markExhausted(true);
			mFooterView.showNoMore();
		}
		appendItems(friendEntries);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A height spec of 0 is UNSPECIFIED, so the title bar takes its natural height.
		mTitleBar.measure(widthMeasureSpec, 0);
		// The state view fills what is left, e.g. a height of 1920 with a 144 px title gives 1776.
		ViewUtils.measureExactly(mStateView, width, height - mTitleBar.getMeasuredHeight());
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ViewUtils.layoutAt(mTitleBar, 0, 0);
		ViewUtils.layoutAt(mStateView, 0, mTitleBar.getMeasuredHeight());
	}

}
