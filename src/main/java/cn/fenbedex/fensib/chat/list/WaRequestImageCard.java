/*
 * Shows an outgoing image message. The image card base binds the images, and this subclass marks
 * the card as a request and right-aligns the content. When mShowAvatar is set, the avatar sits
 * 16dp from the right edge with the content 8dp to its left; otherwise the content sits 16dp from
 * the right. Avatar loading retries each second until the user's avatar URL is non-empty.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaApplication;

import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoadUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.UserManager;
import unnamed.ViewUtils;

public class WaRequestImageCard extends WaImagesCard {
    private boolean mShowAvatar = false;

    public WaRequestImageCard(Context context) {
        super(context);
        // Flag and type name that are read by the image card base.
        mIsRequest = true;
        mType = "request_image";
    }
    @Override
    public void setModel(ChatListItem chatListItem) {
        super.setModel(chatListItem);
        if (mShowAvatar) {
            mAvatar.setVisibility(VISIBLE);
            loadAvatar();
        }
    }

    private void loadAvatar() {
        String avatarUrl = UserManager.getInstance().getAvatarUrl();
        // Reposts this method after 1000 ms while the URL is empty, with no retry limit.
        if (avatarUrl.isEmpty()) {
            // 头像地址尚未就绪，稍后重试
            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    loadAvatar();
                }
            }, 1000);
            return;
        }
        if (ClickGuard.isContextInvalid(getContext())) {
            return;
        }
        ImageLoader.from(getContext()).load(avatarUrl).apply(new ImageRequestOptions().cacheStrategy(DiskCacheStrategy.ALL).transform(
                new CircleCropTransformation(WaApplication.appContext, mAvatarSize))
        ).into(mAvatar.imageView);
    }

    @Override
    public void release() {
        ImageLoadUtil.clearImage(mAvatar);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base layout runs first; the content and avatar are then moved to the right side,
        // replacing their horizontal positions.
        super.onLayout(changed, l, t, r, b);
        int width = getMeasuredWidth();
        if (mShowAvatar) {
            int avatarLeft = width - mAvatar.getMeasuredWidth() - ViewUtils.dpToPx(16);
            ViewUtils.layoutAt(mAvatar, avatarLeft, 0);
            int contentLeft = avatarLeft - (mContentView.getMeasuredWidth() + ViewUtils.dpToPx(8));
            ViewUtils.layoutAt(mContentView, contentLeft, 0);
        } else {
            // Example: width 1080px and content 600px, with 16dp as 48px on a 3x screen, gives
            // contentLeft = 1080 - 648 = 432px.
            int contentLeft = width - (mContentView.getMeasuredWidth() + ViewUtils.dpToPx(16));
            ViewUtils.layoutAt(mContentView, contentLeft, 0);
        }
    }
}
