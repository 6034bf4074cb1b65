/*
 * One friend row: round avatar, nickname, group badge, and a trash-icon delete button shown only
 * when the signed-in user owns the list. onModelChanged fills the views from a WaUserInfoModel.
 * onMeasure fits the name into the width left after padding, avatar and badge, and onLayout places
 * the views left to right with the delete button on the right edge. Tapping the row opens that
 * user's fans group; the delete action comes from setOnClickDelButtonListener, which
 * FriendListView sets on each row.
 */
package cn.fenbedex.fensib.home.user.profile.friend;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.home.user.GroupBadgeView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaFriendItem extends WaBaseRecycleItem<WaUserInfoModel> {

	private GroupBadgeView mUserInfoView;

	private ImageView mAvatarView;

	private TextView mNameView;

	/**
	 * Side length of the square avatar in px, and the size the circle crop is made for.
	 */
	private int mAvatarSize;

	/**
	 * Outer left and right margin of the row.
	 */
	private int mPadding;

	/**
	 * Space above and below the avatar; together with the avatar it sets the row height.
	 */
	private int mPaddingY;

	/**
	 * Gap between the avatar and the name.
	 */
	private int mPaddingX;

	private int mInfoPaddingLeft; //组徽标的左边距

	private LinearLayout mDelBtn;

	private ImageView mDelIconView;

	private TextView mDelTextView;


	public WaFriendItem(@NonNull Context context, int ownerUid) {
		super(context);
		setBackgroundColor(Color.WHITE);
		mAvatarSize = ViewUtils.dpToPx(40);
		mPadding = ViewUtils.dpToPx(16);
		mPaddingY = ViewUtils.dpToPx(12);
		mPaddingX = ViewUtils.dpToPx(10);
		mInfoPaddingLeft = ViewUtils.dpToPx(4);
		mAvatarView = new ImageView(context);
		addView(mAvatarView);
		mNameView = new TextView(context);
		mNameView.setTextSize(16);
		mNameView.setTextColor(0xFF424242);
		addView(mNameView);

		mUserInfoView = new GroupBadgeView(context);
		addView(mUserInfoView);

		//删除按钮
		mDelBtn = new LinearLayout(context);
		mDelBtn.setOrientation(LinearLayout.VERTICAL);
		mDelBtn.setGravity(Gravity.CENTER);
		// This listener does nothing until setOnClickDelButtonListener replaces it.
		mDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// only the owner of the list may remove friends
		if (AppConfig.getUid() == ownerUid) {
			mDelBtn.setVisibility(VISIBLE);
		} else {
			mDelBtn.setVisibility(GONE);
		}
		addView(mDelBtn);

		mDelIconView = new ImageView(context);
		mDelIconView.setImageResource(R.drawable.trash);
		mDelIconView.setColorFilter(0xFF999999);
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(ViewUtils.dpToPxRounded(20), ViewUtils.dpToPxRounded(20));
		mDelBtn.addView(mDelIconView, iconLayoutParams);

		mDelTextView = new TextView(context);
		mDelTextView.setText("移除好友");
		mDelTextView.setGravity(Gravity.CENTER);
		mDelTextView.setTextSize(10);
		mDelTextView.setTextColor(0xFF999999);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDelBtn.addView(mDelTextView, textLayoutParams);

		// ViewClickListener handles taps on the row itself; taps on the delete button go to its
		// own listener.
		setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
				ProfileApi.openFansGroup(getContext(), getModel().getUserId());
			}
		});
	}

	public void setOnClickDelButtonListener(View.OnClickListener listener) {
		mDelBtn.setOnClickListener(listener);
	}

	public WaUserInfoModel getModel() {
		return mModel;
	}

	@Override
	protected void onModelChanged(WaUserInfoModel data) {
		mModel = data;
		CircleCropTransformation circleCropTransformation = new CircleCropTransformation(WaApplication.appContext, mAvatarSize);
		// When the context is already destroyed, this returns before the avatar, name or badge are
		// updated, though the model is already stored.
		if (ClickGuard.isDestroyed(getContext())) {
			return;
		}
		ImageLoader.with(getContext())
				.load(data.getAvatar())
				.apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(circleCropTransformation))
				.into(mAvatarView);

		mNameView.setText(data.getNickName());
		mNameView.requestLayout();

		mUserInfoView.setData(data);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
		mUserInfoView.measure(0, 0);
		// Name width is what remains after both margins, avatar, gap, badge and badge gap; at
		// density 1 with a 360 px row and a 50 px badge: 360 - 16 - 40 - 10 - 50 - 4 - 16 = 224 px
		// at most.
		int nameWidth = parentWidth - mPadding - mAvatarSize - mPaddingX - mUserInfoView.getMeasuredWidth() - mInfoPaddingLeft - mPadding;
		mNameView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST), 0);
		ViewUtils.measureExactly(mDelBtn, ViewUtils.dpToPxRounded(42), ViewUtils.dpToPxRounded(42));
		// Row height is the avatar plus top and bottom padding: 40 + 2 × 12 = 64 dp.
		setMeasuredDimension(parentWidth, mAvatarView.getMeasuredHeight() + mPaddingY * 2);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ViewUtils.layoutAt(mAvatarView, mPadding, mPaddingY);
		// The badge follows right after the name's actual right edge, so a short name pulls the
		// badge left.
		ViewUtils.alignVertically(mNameView, mAvatarView, mAvatarView.getRight() + mPaddingX);
		ViewUtils.alignVertically(mUserInfoView, mAvatarView, mNameView.getRight() + mInfoPaddingLeft);
		// The 42 dp delete button sits inside the right margin and is centred vertically: in a 64
		// dp row its top is at (64 - 42) / 2 = 11 dp.
		ViewUtils.layoutAt(mDelBtn, getMeasuredWidth() - mPadding - mDelBtn.getMeasuredWidth(), (getMeasuredHeight() - mDelBtn.getMeasuredHeight()) / 2);
	}
}
