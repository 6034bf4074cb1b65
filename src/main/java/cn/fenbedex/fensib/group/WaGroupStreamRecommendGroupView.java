/*
 * Card in the group stream that shows one recommended group as a FansGroupPlanetView, with a dark
 * gradient shade over its top and bottom edges. setModel passes the model to ContentView.bind,
 * which rebuilds the children only when the group id changes. The card is 200dp tall, while its
 * content is fixed at 212dp and laid out 12dp above the top, so the content ends level with the
 * card's bottom and its top 12dp, where the top shade sits, lies above the card's top edge.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupPlanetView;

import unnamed.ViewUtils;

public class WaGroupStreamRecommendGroupView extends WaGroupStreamBasicCard {

	private FeedEntry mCurrentChatModel;

	private int mOffSetY = ViewUtils.dpToPx(0);

	class ContentView extends ViewGroup {

		private FansGroupPlanetView   groupCard;

		private GroupInfoModel groupInfo;

		private View topShade;
		private View bottomShade;

		public ContentView(Context context) {
			super(context);
		}

		public void bind(GroupCardModel model) {
			// Rebinding the same non-empty group id keeps the existing views; a missing or empty
			// id always rebuilds.
			if (this.groupInfo != null && !TextUtils.isEmpty(this.groupInfo.groupId) && this.groupInfo.groupId.equals(model.groupInfo.groupId)) {
				return;
			}

			// 切换到其他群时先移除旧的卡片和阴影
			this.removeAllViews();

			this.groupInfo = model.groupInfo;
			this.groupCard = new FansGroupPlanetView(getContext(),this.groupInfo,true);

			this.addView(groupCard);

			// 阴影
			topShade = new View(getContext());
			GradientDrawable shadeBg = new GradientDrawable();
			// The top shade fades from partly transparent black to clear going down, and the
			// bottom shade does the reverse, darkening both edges.
			shadeBg.setColors(new int[]{
					0x45000000,
					0x00000000
			});
			shadeBg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
			topShade.setBackground(shadeBg);
			addView(topShade);

			bottomShade = new View(getContext());
			shadeBg = new GradientDrawable();
			shadeBg.setColors(new int[]{
					0x00000000,
					0x45000000
			});
			shadeBg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
			bottomShade.setBackground(shadeBg);
			addView(bottomShade);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int contentHeight;

			// Always 212dp, whatever height the parent offers.
			contentHeight = ViewUtils.dpToPxRounded(212);

			// Before the first bind there are no children to measure.
			if (this.groupCard != null) {
				ViewUtils.measureExactly(this.groupCard, width, contentHeight);
				ViewUtils.measureExactly(this.topShade, width, ViewUtils.dpToPxRounded(12));
				ViewUtils.measureExactly(this.bottomShade, width, ViewUtils.dpToPxRounded(12));
			}

			setMeasuredDimension(width, contentHeight);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (this.groupCard != null) {
				ViewUtils.layoutAt(this.groupCard, 0, 0);
				ViewUtils.layoutAt(this.topShade, 0, 0);
				// Pins the bottom shade to the bottom edge: 212dp minus 12dp puts it at y 200dp.
				ViewUtils.layoutAt(this.bottomShade, 0, this.getMeasuredHeight() - this.bottomShade.getMeasuredHeight());
			}
		}
	}

	private ContentView contentView;

	public WaGroupStreamRecommendGroupView(Context context) {
		super(context, 1);

		contentView = new ContentView(context);
		addView(contentView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height passed here does not matter because ContentView ignores its height spec.
		ViewUtils.measureExactly(this.contentView, width, 0);
		final int height = ViewUtils.dpToPxRounded(200);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The -12dp offset lines the 212dp content's bottom up with the 200dp card's bottom.
		ViewUtils.layoutAt(this.contentView, 0, ViewUtils.dpToPxRounded(-12));
	}

	@Override
	public void setModel(GroupCardModel model) {
		super.setModel(model);
		contentView.bind(model);
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Reports horizontal scrollability in both directions for every call.
		return true;
	}
}
