/*
 * Row for one user from a WaUserInfoModel, with the avatar at the left, the nickname next to it
 * and a GroupBadgeView straight after the name, all centred vertically. setUserInfoModel fills the
 * text and the badge, then loads the avatar with rounded corners unless ClickGuard reports the
 * context guarded. A tap opens that user's fans group through ProfileApi. The height is the 40dp
 * avatar plus 10dp above and below, 60dp in all.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.home.user.GroupBadgeView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import unnamed.ClickGuard;
import unnamed.ViewUtils;

public class WaUserItemView extends WaBaseRecycleItem<WaUserInfoModel> {

    private WaUserInfoModel mUserInfoModel;

    private ImageView mAvatarView;
    private TextView mNameView;
    private GroupBadgeView mUserInfoView;

    public WaUserItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xFFFFFFFF);

        mAvatarSize =  ViewUtils.dpToPx(40);
        mPaddingTop =  ViewUtils.dpToPx(10);
        mPaddingX =  ViewUtils.dpToPx(12);
        mPaddingRight = ViewUtils.dpToPx(12);

        mAvatarView = new ImageView(getContext());
        addView(mAvatarView);

        mNameView = new TextView(context);
        mNameView.setTextSize(16.0f);
        mNameView.setTextColor(0xFF424242);
        addView(mNameView);

        mUserInfoView = new GroupBadgeView(context);
        addView(mUserInfoView);


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a bound model; the user id comes from the last setUserInfoModel call.
                ProfileApi.openFansGroup(getContext(), mUserInfoModel.getUserId());
            }
        });
    }

    @Override
    protected void onModelChanged(WaUserInfoModel model) {
        setUserInfoModel(model);
    }

    public void setUserInfoModel(WaUserInfoModel userInfoModel) {
        mUserInfoModel = userInfoModel;

        mNameView.setText(mUserInfoModel.getNickName());
        mNameView.requestLayout();

        // The badge is filled before the guard check, so the text and the badge still update when
        // the avatar load is skipped.
        mUserInfoView.setData(mUserInfoModel);

        if (ClickGuard.isGuarded(getContext())) {
            return;
        }

        String iconUrl = mUserInfoModel.getAvatar();
        // The avatar is drawn as an mAvatarSize square with 3dp rounded corners.
        ViewUtils.loadImage(mAvatarView, iconUrl, mAvatarSize, mAvatarSize, ViewUtils.dpToPxRounded(3));
    }

    protected int mAvatarSize;

    protected int mPaddingTop;

    protected int mPaddingX;
    protected int mPaddingRight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);


        mUserInfoView.measure(0, 0);

        // The name gets what is left after the badge, two 12dp paddings, the 40dp avatar and the
        // default padding; for example 360dp with a 50dp badge leaves 360 - 50 - 24 - 40 = 246dp,
        // less the default padding.
        int nameWidth = width - mUserInfoView.getMeasuredWidth() - mPaddingX * 2 - mAvatarSize - ViewUtils.getDefaultPadding();

        mNameView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST), 0);

        setMeasuredDimension(width, mAvatarSize + mPaddingTop * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = ViewUtils.getDefaultPadding();
        ViewUtils.alignVertically(mAvatarView, this, x);

        // The name starts after the avatar plus a 12dp gap.
        x += (mAvatarSize + mPaddingX);

        ViewUtils.alignVertically(mNameView, this, x);

        // The badge begins where the measured name ends, so a short name pulls it to the left.
        x = mNameView.getRight();

        ViewUtils.alignVertically(mUserInfoView, this, x);
    }
}
