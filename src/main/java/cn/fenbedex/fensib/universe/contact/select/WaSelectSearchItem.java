/*
 * Square avatar item for a selected contact. Tapping it asks the shared ContactSelectContext to
 * remove that contact. Pinned contacts are shown dimmed, and the image loads when the model
 * changes.
 */
package cn.fenbedex.fensib.universe.contact.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.universe.contact.ContactItem;

import unnamed.ImageLoadUtil;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaSelectSearchItem extends WaBaseRecycleItem<ContactItem> {

    /**
     * 4 dp of padding and a 40 dp avatar.
     */
    private int mPadding = ViewUtils.dpToPx(4);
    private int mAvatarSize = ViewUtils.dpToPx(40);
    private ImageView mAvatarView;

    public WaSelectSearchItem(@NonNull final Context context) {
        super(context);

        mAvatarView = new ImageView(context);
        addView(mAvatarView);

        setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The click removes the contact only when the item was built with a
                // ContactSelectContext; with any other context it does nothing.
                if(context instanceof ContactSelectContext) {
                    ((ContactSelectContext) context).notifyMemberRemoved(mModel);
                }
            }
        });
    }

    @Override
    public void setModel(ContactItem contactItem) {
        super.setModel(contactItem);
        // Pinned contacts are drawn at 40% opacity; all others at full opacity, which also resets
        // a reused item.
        if(contactItem.pinned) {
            mAvatarView.setAlpha(0.4f);
        }else {
            mAvatarView.setAlpha(1f);
        }
    }

    @Override
    protected void onModelChanged(ContactItem contactItem) {
        ImageLoadUtil.loadImageWithSize(mAvatarView, contactItem.getAvatar(), mAvatarSize, ViewUtils.dpToPx(4));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewUtils.setSquareSize(mAvatarView, mAvatarSize);
        // The width adds one padding and the height adds two: a 40 dp avatar gives 44 dp by 48 dp.
        setMeasuredDimension(mAvatarView.getMeasuredWidth() + mPadding, mAvatarView.getMeasuredHeight() + mPadding * 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.alignVertically(mAvatarView, this, mPadding);
    }
}
