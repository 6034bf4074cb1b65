/*
 * Shares a title, link, description and image to a social channel by handing them to
 * SocialShareHelper, which does the platform work. The URL-based entry points first start a
 * refresh indicator through AppUiManager and load the image asynchronously. Each callback calls
 * refreshData first and then passes the bitmap to the matching bitmap-based method on this same
 * instance. shareWithImageUrl retries with a fixed default icon when its image does not load,
 * while the other loaders stop on a null bitmap. The channel is picked by comparing the last
 * argument with fixed strings.
 */
package cn.fenbedex.fensib.framework.share;

import android.graphics.Bitmap;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.fensib.AppUiManager;

import unnamed.ImageLoadUtil;

public class ShareHelper {
    /**
     * Created on the first getInstance call and kept in a static field, so every caller shares one
     * instance.
     */
    private static ShareHelper sInstance;

    public static ShareHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ShareHelper();
        }

        return sInstance;
    }

    private ShareHelper() {

    }

    public void shareWithImageUrl(final String title, final String url, final String desc,
                                  final String imageUrl, final String channel) {
        // Paired with the refreshData call at the top of the callback, which runs before either
        // the share or the fallback.
        AppUiManager.getInstance().startRefresh();
        ImageLoadUtil.loadShareIcon(imageUrl, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Exception error, Bitmap result) {
                AppUiManager.getInstance().refreshData();
                // The error argument is ignored and only a null bitmap triggers the fallback, so
                // at most two loads run per call: the caller's URL, then the default icon. If the
                // caller already passed the default icon URL, only one load runs.
                if(result == null){
                    String defaultIconUrl = "http://image.chatapp.example/ic_launcher_app_1559747368814.png";
                    // 默认图标也加载失败时不再重试
                    if (!defaultIconUrl.equals(imageUrl)) {
                        // The recursive call starts its own indicator and callback, so this
                        // callback returns right after it.
                        shareWithImageUrl(title, url, desc, defaultIconUrl, channel);
                    }
                    return;
                }
                shareToPlatform(title, url, desc, result, channel);

            }
        });
    }

    /**
     * wechat names the channel and must be non-null. The URL reaches SocialShareHelper through setDesc
     * before the channel call. "contact" shares nothing, and any unknown channel falls back to
     * shareBitmapAsync.
     */
    public void shareToPlatform(String title, String url, String desc, Bitmap bitmap, String wechat) {
        SocialShareHelper.getInstance().setDesc(url);
        if (wechat.equals("wechat")) {
            // The last argument selects the target: 0 for "wechat", 1 for "moment".
            SocialShareHelper.getInstance().shareToWeChat(title, desc, bitmap, 0);
        } else if (wechat.equals("moment")) {
            SocialShareHelper.getInstance().shareToWeChat(title, desc, bitmap, 1);
        } else if (wechat.equals("qq")) {
            SocialShareHelper.getInstance().shareToQq(title, desc, bitmap, null);
        } else if (wechat.equals("qzone")) {
            SocialShareHelper.getInstance().shareToQqFriend(title, desc, bitmap);
        } else if (wechat.equals("weibo")) {
            SocialShareHelper.getInstance().shareToWeibo(title, desc, bitmap);
        } else if (wechat.equals("contact")){

        } else {
            SocialShareHelper.getInstance().shareBitmapAsync(bitmap);
        }
    }


    public void shareBitmap(Bitmap bitmap){
        SocialShareHelper.getInstance().shareBitmapAsync(bitmap);
    }

    /**
     * Uses the same channel strings as shareToPlatform but sends empty titles and descriptions,
     * except the two WeChat-style channels, which pass a fixed site address as the description.
     * SocialShareHelper.shareBitmap runs first for every channel, including "contact", before the
     * channel-specific call.
     */
    public void shareBitmapToPlatform(Bitmap bitmap, String wechat) {
        SocialShareHelper.getInstance().shareBitmap(bitmap);
        if (wechat.equals("wechat")) {
            SocialShareHelper.getInstance().shareToWeChat("", "http://chatapp.example", bitmap, 0);
        } else if (wechat.equals("moment")) {
            SocialShareHelper.getInstance().shareToWeChat("", "http://chatapp.example", bitmap, 1);
        } else if (wechat.equals("qq")) {
            SocialShareHelper.getInstance().shareToQq("", "", bitmap, null);
        } else if (wechat.equals("qzone")) {
            SocialShareHelper.getInstance().shareToQqFriend("", "", bitmap);
        } else if (wechat.equals("weibo")) {
            SocialShareHelper.getInstance().shareToWeibo("", "", bitmap);
        } else if (wechat.equals("contact")){

        } else {
            SocialShareHelper.getInstance().shareBitmapAsync(bitmap);
        }
    }


    /**
     * Loads through WaBitmapUtil rather than ImageLoadUtil and shares with no channel; a failed
     * load clears the indicator and shares nothing, with no default-icon fallback.
     */
    public void shareImageUrl(String imageUrl) {
        AppUiManager.getInstance().startRefresh();
        WaBitmapUtil.getBitmapFromUrl(imageUrl, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Exception e, Bitmap bitmap) {
                AppUiManager.getInstance().refreshData();
                if (bitmap == null) {
                    return;
                }
                shareBitmap(bitmap);
            }
        });
    }

    /**
     * Same flow as shareImageUrl, but the loaded bitmap goes through shareBitmapToPlatform; wechat
     * is final so the callback can read it.
     */
    public void shareImageUrlToPlatform(String imageUrl, final String wechat) {
        AppUiManager.getInstance().startRefresh();
        WaBitmapUtil.getBitmapFromUrl(imageUrl, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Exception e, Bitmap bitmap) {
                AppUiManager.getInstance().refreshData();
                if (bitmap == null) {
                    return;
                }
                shareBitmapToPlatform(bitmap, wechat);
            }
        });
    }
}
