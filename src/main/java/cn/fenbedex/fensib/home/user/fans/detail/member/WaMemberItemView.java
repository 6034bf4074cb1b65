/*
 * Member cell with a round-cropped 44dp avatar centered above a single-line, ellipsized nickname.
 * onModelChanged binds a MemberItemInfo, and release clears the avatar image. Taps and long
 * presses go to the ItemActionListener as action codes 1 and 2, each with the member's userId.
 * Long presses are handled only when the current uid is one of three fixed values.
 */
package cn.fenbedex.fensib.home.user.fans.detail.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.CachePolicy;
import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.ImageLoadUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaMemberItemView extends WaBaseRecycleItem<MemberItemInfo> {
    private ImageView mAvatar;

    private int mAvatarSize = ViewUtils.dpToPx(44);
    private int mPadding = ViewUtils.dpToPx(2);
    private int mSuperFlagWidth = ViewUtils.dpToPx(28);
    private int mSuperFlagHeight = ViewUtils.dpToPx(18);

    private TextView mNameView;

    public WaMemberItemView(@NonNull Context context, final ItemActionListener listener) {
        super(context);

        mAvatar = new ImageView(context);
        addView(mAvatar);

        mNameView = new TextView(context);
        mNameView.setTextColor(0xff424242);
        mNameView.setTextSize(12);
        mNameView.setGravity(Gravity.CENTER);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setSingleLine();
        addView(mNameView);

        setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The userId reaches the listener boxed as an Integer, and a model must be bound
                // before a tap.
                listener.onAction(1, mModel.userId);
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // For any other current uid the long press returns false, so the event is not
                // consumed.
                if (AppConfig.getUid() != 10636 && AppConfig.getUid() != 10074 && AppConfig.getUid() != 15280) {
                    return false;
                }

                listener.onAction(2, mModel.userId);
                return true;
            }
        });
    }

    @Override
    protected void onModelChanged(MemberItemInfo model) {
        mNameView.setText(model.nickname);
        mNameView.requestLayout();

        // When the context is guarded, the name is still set but no image request is made, so the
        // previous avatar image stays.
        if (ClickGuard.isGuarded(getContext())) {
            return;
        }
        // The circle crop uses the avatar size with a radius of half of it (44dp and 22dp), and
        // all variants are cached on disk.
        ImageLoader.from(getContext()).load(model.avatarUrl).apply(new ImageRequestOptions().diskCache(CachePolicy.ALL).transform(new CircleCropTransformation(getContext().getApplicationContext(), mAvatarSize, mAvatarSize / 2))).into(mAvatar);
    }

    @Override
    public void release() {
        super.release();
        ImageLoadUtil.clearImage(mAvatar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mAvatar, mAvatarSize, mAvatarSize);
        // The name's width is capped at the cell width so long nicknames ellipsize, and a height
        // spec of 0 is UNSPECIFIED.
        mNameView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), 0);

        // The height stacks the avatar, the gap and one line of text, and the width fills the
        // parent's spec.
        setMeasuredDimension(width, mNameView.getMeasuredHeight() + mAvatarSize + mPadding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are centered horizontally: with a 300px cell and a 132px avatar, the
        // avatar's left edge is at 84.
        ViewUtils.layoutAt(mAvatar, (getMeasuredWidth() - mAvatarSize) / 2, 0);
        ViewUtils.layoutAt(mNameView, (getMeasuredWidth() - mNameView.getMeasuredWidth()) / 2, mAvatar.getBottom() + mPadding);
    }
}
