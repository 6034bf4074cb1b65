/*
 * Draws a 70dp recommended-friend row with a circular avatar, a single-line nickname, a level
 * icon, an add-friend button on the right and a thin divider. onModelChanged binds a
 * WaUserInfoModel in three steps: it looks up the level drawable by name, loads the avatar through
 * ImageLoader with a circle crop, and wires the button to ProfileApi.sendFriendRequest. The
 * request's callback hides the button on success or shows the error text as a toast. onMeasure
 * gives the name only the width that the fixed-size pieces leave, and onLayout places the level
 * icon right after wherever the name ends.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import unnamed.BooleanPreference;
import unnamed.CircleCropTransformation;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ViewUtils;

class WaTinyFriendView extends WaBaseRecycleItem<WaUserInfoModel> {
    private ImageView mAvatarView;
    private TextView mNameView;
    /**
     * The avatar is a 36dp square; the same value goes to the circle-crop transform so the bitmap
     * matches the view size.
     */
    private int mAvatarSize = ViewUtils.dpToPxRounded(36);
    private int mLevelSize = ViewUtils.dpToPxRounded(18);
    private ImageView mLevelView;
    private TextView mAddFriendView;
    private View mLineView;
    /**
     * Preference stored under key has_add_friend2 with default false; a successful friend request
     * sets it to true.
     */
    private BooleanPreference mHasAddFriend = new BooleanPreference(getContext(), "has_add_friend2", false);

    public WaTinyFriendView(@NonNull Context context) {
        super(context);
        mAvatarView = new ImageView(getContext());
        addView(mAvatarView);

        mNameView = new TextView(getContext());
        mNameView.setTextSize(15.f);
        mNameView.setTextColor(0xFF424242);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setSingleLine();
        addView(mNameView);

        mLevelView = new ImageView(getContext());
        addView(mLevelView);

        setBackgroundColor(0xFFFFFFFF);

        mAddFriendView = new TextView(getContext());
        mAddFriendView.setText("加好友");
        mAddFriendView.setGravity(Gravity.CENTER);
        mAddFriendView.setTextSize(12.f);
        mAddFriendView.setTextColor(0xFFFFFFFF);
        ViewUtils.setRoundCorners(mAddFriendView, 0xFF54C1FF, ViewUtils.dpToPxRounded(14));
        addView(mAddFriendView);

        mLineView = new View(getContext());
        mLineView.setBackgroundColor(0xFFF0F0F0);
        addView(mLineView);
    }

    @Override
    protected void onModelChanged(final WaUserInfoModel model) {
        ApplicationInfo appInfo = getContext().getApplicationInfo();
        // Level icons are drawables named "level<N>"
        String resName = "level" + model.getLevel();
        // Example: level 5 looks up level5. An unknown name gives id 0, decodeResource then
        // returns null, and the level view is left without an image.
        int drawableID = getResources().getIdentifier(resName, "drawable", appInfo.packageName);
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                drawableID);

        mLevelView.setImageBitmap(bm);

        mNameView.setText(model.getNickName());
        // Made visible on every bind, because this view may be reused for another user after an
        // earlier successful request hid the button.
        mAddFriendView.setVisibility(View.VISIBLE);

        ImageLoader
                .with(getContext())
                .load(model.getAvatar())
                .apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCropTransformation(WaApplication.appContext, mAvatarSize)))
                .into(mAvatarView);

        // The listener is replaced on each bind and captures this bind's model, so the request
        // always targets the user the row currently shows.
        mAddFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileApi.sendFriendRequest(model.getUserId(), new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String error) {
                        // A null error means success; any non-null string is shown to the user as
                        // a status toast and the button stays.
                        if (error == null) {
                            AppUiManager.getInstance().showSuccessToast("请求发送成功");
                            mAddFriendView.setVisibility(View.GONE);
                            mHasAddFriend.set(true);
                        } else {
                            AppUiManager.getInstance().showStatusToast(error);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = ViewUtils.dpToPxRounded(70);

        ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
        ViewUtils.measureExactly(mLevelView, mLevelSize, mLevelSize);
        ViewUtils.measureExactly(mLineView, selfWidth, ViewUtils.dpToPxRounded(1));
        // The button is measured before the name because nameMaxWidth reads its measured width.
        ViewUtils.measureExactly(mAddFriendView, ViewUtils.dpToPx(60), ViewUtils.dpToPx(24));

        // The name takes its natural single-line width, at most the space left between the avatar
        // and the level icon plus button, so it ellipsizes. The level icon is placed 2dp after it.
        int nameMaxWidth = selfWidth - ViewUtils.dpToPxRounded(16) - mAvatarSize - ViewUtils.dpToPxRounded(8)
                - ViewUtils.dpToPxRounded(2) - mLevelSize - ViewUtils.dpToPxRounded(16) - mAddFriendView.getMeasuredWidth();
        // Example at density 2 with a 720px row: 720 − 32 − 72 − 16 − 4 − 36 − 32 − 120 leaves
        // 408px for the name. Math.max keeps the spec non-negative on very narrow rows, and the
        // height spec 0 is UNSPECIFIED.
        mNameView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, nameMaxWidth), MeasureSpec.AT_MOST), 0);

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The avatar sits 16dp from the left and 12dp from the top; the name, level icon and
        // button are all centred vertically on it.
        ViewUtils.layoutAt(mAvatarView, ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(12));

        ViewUtils.alignVertically(mNameView, mAvatarView, mAvatarView.getRight() + ViewUtils.dpToPxRounded(8));
        // Relies on mNameView having been laid out on the line above, since getRight returns its
        // new right edge.
        ViewUtils.alignVertically(mLevelView, mAvatarView, mNameView.getRight() + ViewUtils.dpToPxRounded(2));

        ViewUtils.alignVertically(mAddFriendView, mAvatarView, getMeasuredWidth() - ViewUtils.dpToPxRounded(16) - mAddFriendView.getMeasuredWidth());

        // The divider starts 16dp in and sits 4dp above the bottom; it was measured at the full
        // row width.
        ViewUtils.layoutAt(mLineView, ViewUtils.dpToPxRounded(16), getMeasuredHeight() - ViewUtils.dpToPxRounded(4));
    }
}
