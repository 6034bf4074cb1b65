/*
 * Row of the contact list, showing a 43dp avatar with 4dp rounded corners, a single-line name and,
 * in select mode, a 16dp check view near the right edge. In select mode a row tap toggles the
 * check. The check's listener then stores the new state on the ContactItem and reports the add or
 * removal to the host context, when that context is a ContactSelectContext. Outside select mode a
 * row tap goes to the OnContactClickListener set by setItemClickListener. setModel passes the
 * item's selectable flag to the check before the base class binds the item.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.framework.yang.recycleview.select.WaSelectBaseRecycleItem;
import cn.fenbedex.fensib.universe.contact.select.ContactSelectContext;
import cn.fenbedex.fensib.universe.contact.select.SelectCheckView;
import cn.fenbedex.fensib.universe.contact.select.VisibilityListener;

import unnamed.UiUtils;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaContactItemView extends WaSelectBaseRecycleItem<ContactItem> {

    private int mAvatarSize;

    private int mPaddingX;

    private int mPaddingY;

    private ImageView mAvatarView;

    private TextView mNameView;

    private SelectCheckView mSelectStateView;

    private View mLine;

    private OnContactClickListener mItemClickListener;

    public WaContactItemView(@NonNull Context context) {
        this(context, false);
    }

    public WaContactItemView(@NonNull Context context, final boolean needSelect) {
        super(context);
        setBackgroundColor(Color.WHITE);
        mAvatarSize = ViewUtils.dpToPx(43);
        mPaddingX = ViewUtils.dpToPx(16);
        mPaddingY = ViewUtils.dpToPx(8);

        mAvatarView = new ImageView(context);
        addView(mAvatarView);

        mNameView = new TextView(context);
        mNameView.setTextSize(15);
        mNameView.setTextColor(0xff333333);
        mNameView.setSingleLine(true);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mNameView);

        mSelectStateView = new SelectCheckView(context);
        mSelectStateView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With select mode off the check is GONE, and onMeasure then gives that space back to the
        // name.
        if (!needSelect) {
            mSelectStateView.setVisibility(GONE);
        }
        mSelectStateView.setOnSelectChangedListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isShow) {
                if (getContext() instanceof ContactSelectContext) {
                    // The item's flag is updated before the context is notified, so listeners see
                    // the new state.
                    mModel.selected = isShow;
                    if (isShow) {
                        ((ContactSelectContext) getContext()).notifyMemberAdded(mModel);
                    } else {
                        ((ContactSelectContext) getContext()).notifyMemberRemoved(mModel);
                    }
                }
            }
        });
        addView(mSelectStateView);

        mLine = new View(context);
        mLine.setBackgroundColor(UiUtils.getNavigationColor());
        addView(mLine);
        // The divider line starts hidden, and nothing in this class shows it.
        mLine.setVisibility(GONE);

        setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if(needSelect){
                    mSelectStateView.toggle();
                }
                else if (mItemClickListener != null) {
                    mItemClickListener.onClick(mModel);
                }
            }
        });
    }

    @Override
    public void setModel(ContactItem model) {
        // Applied first, and only then does the base class bind the item.
        mSelectStateView.setIsEnabledSelect(model.selectable);
        super.setModel(model);
    }

    @Override
    protected void onModelChanged(ContactItem model) {
        // Only items of view type 0 get this view; header items of index 1 are drawn by
        // WaLetterItemView.
        ViewUtils.loadImage(mAvatarView, model.userInfo.mAvatar, mAvatarSize,
                mAvatarSize, ViewUtils.dpToPxRounded(4));
        mNameView.setText(model.getDisplayName());
    }

    @Override
    protected void onSelectChanged(boolean isSelect) {

        // Shows selection changes reported by the base class on the check view.
        mSelectStateView.applyState(isSelect, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.setSquareSize(mAvatarView, mAvatarSize);
        // The line is right-aligned at the bottom, so its left edge falls at the avatar width plus
        // two paddings, the same x where the name starts.
        ViewUtils.measureExactly(mLine, width - mAvatarSize - mPaddingX * 2, 1);
        int itemSize = ViewUtils.dpToPx(16);
        ViewUtils.setSquareSize(mSelectStateView, itemSize);
        // For example, a 360px row at density 1 gives a name width of 360 - 48 - 43 = 269, or 226
        // when the check is visible, because a further avatar width is reserved.
        int nameWidth = width - mPaddingX * 3 - mAvatarSize;
        if (mSelectStateView.getVisibility() != GONE) {
            nameWidth -= mAvatarSize;
        }
        mNameView.measure(MeasureSpec.makeMeasureSpec(nameWidth,
                MeasureSpec.EXACTLY), 0);
        // Row height is the avatar plus 8dp top and bottom, 59dp in total.
        int height = mAvatarSize + mPaddingY * 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.alignVertically(mAvatarView, this, mPaddingX);
        // The check's right edge sits 26dp in from the row's right edge.
        ViewUtils.alignVertically(mSelectStateView, this, getMeasuredWidth() - ViewUtils.dpToPx(26) - mSelectStateView.getMeasuredWidth());
        ViewUtils.alignVertically(mNameView, this, mPaddingX + mAvatarView.getRight());
        ViewUtils.layoutAt(mLine, getMeasuredWidth() - mLine.getMeasuredWidth(),
                getMeasuredHeight() - mLine.getMeasuredHeight());
    }

    public void setItemClickListener(OnContactClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
