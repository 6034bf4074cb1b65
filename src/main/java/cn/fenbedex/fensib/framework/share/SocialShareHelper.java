/*
 * Singleton that holds one share payload at a time (title, description, URL, cover, bitmap, image
 * path and bytes, and a shareType code) and sends it to WeChat, QQ, Weibo, the system chooser,
 * in-app chats or the clipboard. Entry methods fill those fields, often asynchronously through
 * shareUrlWithImage and ImageShareTask, then continue in an ExceptionCallback that either shows
 * the share sheet or calls one platform method directly. Sheet items carry integer ids that
 * onShareItemSelected maps to a target. Each target reads the fields as they stand when it runs,
 * so starting a new share overwrites the previous one. SDK results reach the listeners built in
 * the constructor, and successful shares are reported to the server through reportShareTask.
 */
package cn.fenbedex.fensib.framework.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.CoreBase;
import cn.fenbedex.corelib.core.DataType;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.CommonUtils;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.recommend.RecommendStreamHelper;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaJumpModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaNewsModel;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;
import cn.fenbedex.fensib.universe.chat.room.data.ChatMessageUtil;
import cn.fenbedex.fensib.universe.chat.room.forward.ForwardView;
import cn.fenbedex.fensib.universe.main.stream.GroupStreamItem;
import cn.fenbedex.fensib.widget.SheetDialog;
import cn.fenbedex.fensib.wxapi.WXEntryActivity;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MessageCodec;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ImageDownloadTask;
import unnamed.ImageLoadUtil;
import unnamed.InputDialogLayout;
import cn.fenbedex.corelib.core.Logger;
import unnamed.MediaUploader;
import unnamed.Preference;
import unnamed.ShareTargetListener;
import unnamed.StorageUtils;
import unnamed.UserManager;

/**
 * Inherits hostActivity and appContext from CoreBase, which supply the Context for dialogs,
 * intents, resources and SDK setup. Every share item view uses this object as its click listener.
 */
public class SocialShareHelper extends CoreBase implements View.OnClickListener {
    /**
     * Created lazily by getInstance and cleared by release; reportShareTask also reads the current
     * URL through it.
     */
    private static SocialShareHelper instance;
    protected IWXAPI wxApi;
    protected String shareTitle;
    protected String shareDesc;
    protected String shareUrl;
    protected Bitmap shareBitmap;
    protected Uri shareImageUri;
    protected String shareImagePath;
    protected String shareCoverImage;
    /**
     * Download started by shareRemoteImage. cancelImageDownload sets it to null, and the task
     * posted after a download checks for that so a cancelled result is dropped.
     */
    ImageDownloadTask imageDownloadTask;
    // 0: link, 1: plain text, 2: image, 3: text with link
    int shareType;
    protected boolean shareEnabled;
    /**
     * Set by ImageShareTask and ImageSaveCallback while a cover is prepared; true once a cover
     * file was saved or was already in the cache.
     */
    boolean hasShareImage = false;
    /**
     * Package names of installed apps, rebuilt by loadInstalledPackages and searched by
     * isPackageInstalled.
     */
    private List<String> installedPackages;
    /**
     * getInstance replaces this preference with the share-to-news setting (default true) and
     * copies its value into shareEnabled.
     */
    private Preference pullRefreshSetting = new Preference(DataType.BOOLEAN, "setting_pull_refresh", false);
    /**
     * Set by setSourceObject; the favorite action reads a subtitle from it only when it is a
     * GroupStreamItem.
     */
    private Object sourceObject;

    /**
     * weiboShareHandler already holds a handler here: its field initializer runs before this body
     * even though it is declared further down. The listeners below report a share only on success;
     * their cancel and error callbacks do nothing.
     */
    public SocialShareHelper() {
        weiboShareHandler.registerApp();
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);

        // For QQ shares that have no cover URL, qqImageHelper turns a bitmap into an image path.
        // It receives the same Weibo handler and QQ client.
        qqImageHelper = new QqImageHelper(hostActivity, weiboShareHandler, tencentApi);
        qqShareListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // shareToQqDefault or shareToQqFriend sets qqMomentFlag just before sharing, so
                // the report names the QQ entry point used last.
                if (qqMomentFlag) {
                    reportShareTask("qq_moment");
                } else {
                    reportShareTask("qq_friend");
                }
            }

            @Override
            public void onError(UiError error) {
            }

            @Override
            public void onCancel() {
            }
        };
        weiboCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                reportShareTask("weibo");
            }

            @Override
            public void onWbShareCancel() {
            }

            @Override
            public void onWbShareFail() {
            }
        };

        wxEventHandler = new IWXAPIEventHandler() {

            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                // Only send-message responses with error code 0 are reported. sharingToMoments,
                // set in shareToWeChatWithCallback, picks the channel name.
                if ((baseResp instanceof SendMessageToWX.Resp) && baseResp.errCode == 0) {
                    if (sharingToMoments) {
                        reportShareTask("wechat_moment");
                    } else {
                        reportShareTask("wechat_friend");
                    }
                }
            }
        };
    }

    /**
     * Double-checked creation under the class lock. The first call also swaps in the share-to-news
     * preference and reads it into shareEnabled. Later calls return the same object until release
     * clears it.
     */
    public static SocialShareHelper getInstance() {
        if (SocialShareHelper.instance == null) {
            synchronized (SocialShareHelper.class) {
                if (SocialShareHelper.instance == null) {
                    SocialShareHelper.instance = new SocialShareHelper();

                    SocialShareHelper.instance.pullRefreshSetting = new Preference(DataType.BOOLEAN, "setting_enable_share_to_news", true);
                    SocialShareHelper.instance.shareEnabled = instance.pullRefreshSetting.getBoolean();

                }
            }
        }
        return SocialShareHelper.instance;
    }

    /**
     * Both clients are nulled after release, so ensureWxApi builds a new WeChat client if this
     * object is used again.
     */
    private void releaseSdks() {
        if (wxApi != null) {
            wxApi.detach();
        }

        if (tencentApi != null) {
            tencentApi.releaseResource();
        }

        tencentApi = null;
        wxApi = null;
    }

    /**
     * After release, the next getInstance constructs a fresh helper, which registers Weibo again
     * and creates a new QQ client.
     */
    public static void release() {
        if (instance == null) {
            return;
        }

        instance.releaseSdks();

        SocialShareHelper.instance = null;
    }

    public List<String> loadInstalledPackages() {
        // A new empty list is assigned on every call, so the check below always passes. Each call
        // therefore queries the package manager again and replaces the old cache.
        this.installedPackages = new ArrayList<String>();
        if (this.installedPackages != null && this.installedPackages.size() == 0) {
            PackageManager packageManager = hostActivity.getPackageManager();
            //获取手机内所有应用
            List<PackageInfo> packageinfo = packageManager.getInstalledPackages(0);
            // A null result leaves the new list empty, and isPackageInstalled then reports false
            // for every app.
            if (packageinfo == null) {
                return this.installedPackages;
            }
            for (int i = 0; i < packageinfo.size(); i++) {
                String packageName = packageinfo.get(i).packageName;

                this.installedPackages.add(packageName);
            }
        }
        return this.installedPackages;
    }

    /**
     * Compares names case-insensitively against the cached list, building the list first when it
     * was never loaded.
     */
    public boolean isPackageInstalled(String name) {
        // first, check cached package names.
        if (this.installedPackages == null) {
            this.loadInstalledPackages();
        }

        if (this.installedPackages == null) {
            return false;
        }

        if (this.installedPackages.size() != 0) {
            for (int i = 0; i < this.installedPackages.size(); i++) {
                if (this.installedPackages.get(i).equalsIgnoreCase(name)) {
                    return true;
                }
            }
        } else {
            // When the cache is empty it is reloaded, but this call still returns false; only a
            // later call sees the reloaded names.
            this.loadInstalledPackages();
        }

        return false;
    }

    /**
     * These three checks test for the client apps of the SDKs in use. The share sheet and each
     * platform method use them to decide whether to offer a target or to show a not-installed
     * toast.
     */
    public boolean isWeChatInstalled() {
        return isPackageInstalled("com.tencent.mm");
    }

    public boolean isQqInstalled() {
        return isPackageInstalled("com.tencent.mobileqq");
    }

    public boolean isWeiboInstalled() {
        return isPackageInstalled("com.sina.weibo");
    }

    public void setDesc(String desc) {
        this.shareDesc = desc;
    }

    /**
     * Synchronous link share (type 0) that sets the fields and shows the sheet at once. Unlike
     * shareUrlWithImage, it does not clear shareBitmap, shareImageUri or shareCoverImage, so
     * values from an earlier share stay available to the targets.
     */
    public void shareLink(String title, String url, View shareView, String desc) {
        this.shareType = 0;
        this.shareTitle = title;
        this.shareUrl = url;
        this.shareView = shareView;
        if (desc == null) {
            desc = this.buildShareText(url, title);
        }
        this.shareDesc = desc;
        this.showShareDialog(false, null);
    }

    /**
     * Prepares an image share (type 2) without showing anything. It encodes the bitmap, writes the
     * bytes to share/img_<millis>.jpg under the storage directory and makes sure the WeChat client
     * exists. A target called afterwards, such as shareCurrentContent, reads these fields.
     */
    public void shareBitmap(Bitmap bitmap) {
        this.shareType = 2;
        this.shareBitmap = bitmap;
        this.shareImageBytes = WaBitmapUtil.bitmapToBytes(this.shareBitmap);

        this.shareImagePath = StorageUtils.getStorageDir() + "/share/img_" + System.currentTimeMillis() + ".jpg";
        StorageUtils.writeBytes(this.shareImageBytes, this.shareImagePath);

        this.ensureWxApi();
    }

    /**
     * Works like shareBitmap, but first clears title, URL and desc, then posts the sheet through
     * AppUiManager.postTask without the Weibo item.
     */
    public void shareBitmapAsync(Bitmap bitmap) {
        this.shareType = 2;
        this.shareTitle = "";
        this.shareUrl = "";
        this.shareDesc = "";

        this.shareBitmap = bitmap;
        this.shareImageBytes = WaBitmapUtil.bitmapToBytes(this.shareBitmap);

        this.shareImagePath = StorageUtils.getStorageDir() + "/share/img_" + System.currentTimeMillis() + ".jpg";
        StorageUtils.writeBytes(this.shareImageBytes, this.shareImagePath);

        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void run() {
                SocialShareHelper.this.showShareDialogWithOptions(false, null, false);
            }
        });
    }

    /**
     * Builds an invitation title, a group page URL ending in the groupId and the group
     * description, with a default line when the description is empty. It then continues in
     * shareUrlWithImage with the avatar as cover. A null group only shows a warning toast and the
     * callback is not called.
     */
    public void shareGroupWithCallback(GroupInfoModel group, ExceptionCallback callback) {

        if (group == null) {
            AppUiManager.getInstance().showWarningToast("遇到了一点问题，试试别的吧");
            return;
        }
        String title = "邀请你加入「" + group.name + "」";
        String urlStr = "https://app.example/group/group.html?group=" + group.groupId;
        String descStr = group.description;
        String cover = group.avatar;
        if (descStr.isEmpty()) {
            descStr = "快来示例APP加入圈子给大佬打榜";
        }
        this.shareUrlWithImage(title, urlStr, descStr, cover, callback);
    }

    public void shareFeedWithCallback(final ChatItem chatItem, final ExceptionCallback callback) {
        if (chatItem == null) {
            AppUiManager.getInstance().showWarningToast("遇到了一点问题，试试别的吧");
            return;
        }
        // An item without content is first fetched by id, and the method re-enters with the
        // fetched item. A failed fetch that yields null therefore ends at the toast above.
        if (chatItem.content == null) {
            FansGroupManager.getInstance().fetchSessionByLego(chatItem.id, new ResultCallback<ChatItem>() {
                @Override
                public void onResult(Exception e, ChatItem chatItem) {
                    shareFeedWithCallback(chatItem, callback);
                }
            });
            return;
        }
        // Posts a thumbnail request for this feed id before the share fields are built; its
        // outcome does not affect the share.
        submitThumbnailTask(chatItem.id);
        ArrayList<String> summary = RecommendStreamHelper.getInstance().buildSummary(chatItem);
        // A null summary ends the share here without calling the callback. Otherwise element 0 is
        // the title and element 1 the cover.
        if (summary == null) {
            return;
        }

        String title = summary.get(0);
        String cover = summary.get(1);
        // groupCardUrl followed by the uid and the feed id; for uid 42 and id 7 the tail is
        // "42&lego=7".
        String urlStr = FansGroupManager.groupCardUrl + AppConfig.getUid() + "&lego=" + chatItem.id;

        String descStr = "来自示例的分享";
        // If reading the header chain throws, the try keeps the generic description. A header item
        // with a name gives a description quoting that name.
        try {
            if (chatItem.header.item != null && chatItem.header.item.name != null) {
                String name = chatItem.header.item.name;
                descStr = "来自「" + name + "」的分享";
            } else {
                descStr = "来自「动态」的分享";
            }
        } catch (Exception ex) {
        }

        this.shareUrlWithImage(title, urlStr, descStr, cover, callback);
    }


    /**
     * Fire-and-forget POST of the feed id. The response is ignored and a JSON error is swallowed.
     */
    private void submitThumbnailTask(long id) {
        try {
            JSONObject submit = new JSONObject();
            submit.put("id", id);
            HttpClient.post("https://api.app.example/thumbnail/task/post", submit.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String s) {

                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Clears the previous bitmap and image URI so finishShare only sees a cover from this share,
     * then caches the cover image. ImageShareTask sets type 0, the URL and the description, then
     * calls callback.onFinish(null). The callbacks passed here read shareTitle, shareUrl and
     * shareBitmap from the fields, not from these arguments.
     */
    public void shareUrlWithImage(String title, String url,
                                  String desc, String coverImage, ExceptionCallback callback) {

        this.shareBitmap = null;
        this.shareImageUri = null;
        this.shareCoverImage = coverImage;
        this.shareTitle = title;
        ImageLoadUtil.cacheImageFile(coverImage, new ImageShareTask(this, coverImage, url, desc, title, callback));
    }

    /**
     * The sheet appears only after the feed fields have been filled asynchronously. shareUrl below
     * works the same way for an arbitrary link.
     */
    public void shareFeed(ChatItem chatItem) {
        this.shareFeedWithCallback(chatItem, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                showShareDialog(true, null);
            }
        });
    }


    public void shareUrl(String title, String url, String desc, String coverImage) {
        this.shareUrlWithImage(title, url, desc, coverImage, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                showShareDialog(true, null);
            }
        });
    }

    /**
     * Text-with-link share (type 3), shown synchronously. An empty title is replaced by a default
     * line.
     */
    public void shareText(String title, String url, String desc) {
        this.shareType = 3;
        this.shareTitle = title;
        if (this.shareTitle.isEmpty()) {
            shareTitle = "这篇帖子太有意思了";
        }
        this.shareUrl = url;
        if (desc == null) {
            desc = this.buildShareText(url, title);
        }
        this.shareDesc = desc;
        this.showShareDialog(false, null);
    }

    /**
     * Image share from an existing file. When no bitmap is set, the WeChat thumbnail and the Weibo
     * image use the bytes read here.
     */
    public void shareImageFile(String imagePath) {
        this.shareType = 2;
        this.shareImagePath = imagePath;
        this.shareImageBytes = StorageUtils.readBytes(this.shareImagePath);

        this.showShareDialog(false, null);
    }

    public void showShareDialog(boolean list_to_news, String title) {
        this.showShareDialogWithOptions(list_to_news, title, true);
    }

    /**
     * Fills the sheet in a fixed order, and each item's id is the code onShareItemSelected
     * switches on. Which items appear depends on login state, URL shape, installed clients, the
     * WeChat API level and shareType. The final 'more' item is always present.
     */
    public void showShareDialogWithOptions(boolean list_to_news, String title, boolean showWeibo) {
        ensureWxApi();
        loadInstalledPackages();

        // shareDialog is the bottom sheet container and ShareDialog is the content view placed in
        // it. Each call creates a new sheet and replaces the field.
        this.shareDialog = new SheetDialog(hostActivity);
        ShareDialog dialog = new ShareDialog(hostActivity);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

        // Item 13, which forwards into an in-app chat, appears only for a signed-in user.
        if (UserManager.getInstance().hasSession()) {
            dialog.addItem(createShareItem(13, R.string.translation_text_47, R.drawable.share_save));
        }

        // Item 14 (favorite) appears only when shareUrl is an article page link.
        if (shareUrl != null && shareUrl.contains("app.example/gzh/article.html?id=")) {
            try {
                dialog.addItem(createShareItem(14, R.string.translation_text_16, R.drawable.list_icon_item_favorite_off));
            } catch (Exception ex) {

            }
        }

        if (this.isWeChatInstalled()) {
            dialog.addItem(createShareItem(3, R.string.remote_config_share_moments, R.drawable.share_wechat_moments));
            // Item 2 is added only when the installed client reports a support level above this
            // constant.
            if (wxApi.getWXAppSupportAPI() > 0x21020001) {
                dialog.addItem(createShareItem(2, R.string.remote_config_share_friend, R.drawable.share_wechat_friend));
            }
        }

        if (this.isQqInstalled()) {
            dialog.addItem(createShareItem(8, R.string.remote_config_share_qzone, R.drawable.share_qzone));

            // Item 6 appears only for link and text shares; item 8 appears for every share type.
            if (shareType == 0 || shareType == 1 || shareType == 3) {
                dialog.addItem(createShareItem(6, R.string.remote_config_share_qq, R.drawable.share_qq));
            }
        }

        if (showWeibo && this.isWeiboInstalled()) {
            dialog.addItem(createShareItem(1, R.string.translation_text_64, R.drawable.ico_weibo));
        }

        // Copy-link item 11 is offered only for link shares.
        if (shareType == 0) {
            dialog.addItem(createShareItem(11, R.string.translation_text_58, R.drawable.ic_insert_link_black));
        }

        dialog.addItem(createShareItem(0, R.string.more_share, R.drawable.more_share));

        // When the 'more' item is the only entry there is nothing to choose. The sheet is skipped
        // and the action that item 0 would run starts directly.
        if (dialog.getShareItems().size() > 1) {
            shareDialog.setContentView(dialog);
            shareDialog.show();
        } else {
            if (shareType == 2) {
                this.launchImageShare(this.shareBitmap);
            } else {
                this.shareViaSystemChooser(this.shareDesc);
            }
        }
    }

    /**
     * Starts an ACTION_SEND with MIME type image/jpg from buildShareIntent. That intent attaches
     * shareImagePath as a stream when shareType is 2 and the file exists.
     */
    private void launchImageShare(Bitmap bitmap) {
        Intent intent = buildShareIntent(this.shareDesc, "image/jpg");
        this.appContext.startActivity(intent);
    }


    protected ShareItemView createShareItem(int id, int nameResId, int iconResId) {
        return this.createShareItemWithOptions(id, nameResId, iconResId, true);
    }

    /**
     * A zero resource id leaves the title or icon unset. The id set here comes back as the view id
     * in onClick.
     */
    protected ShareItemView createShareItemWithOptions(int id, int nameResId, int iconResId, boolean enableSharePanel) {
        ShareItemView item = new ShareItemView(hostActivity, enableSharePanel);
        item.setId(id);
        if (nameResId != 0) {
            item.setTitle(nameResId);
        }
        if (iconResId != 0) {
            item.setIcon(iconResId);
        }
        item.setOnClickListener(this);
        return item;
    }


    /**
     * The view id assigned in createShareItemWithOptions selects the target in
     * onShareItemSelected.
     */
    @Override
    public void onClick(View v) {
        if (this.shareType == 0 && (this.shareUrl == null || !this.shareUrl.equals(""))) {
            // is link share.
            this.onShareItemSelected(v.getId());
        } else {
            this.onShareItemSelected(v.getId());
        }
    }

    /**
     * Sends the current fields as a jump card straight to the given chat, without the chat picker
     * that shareJumpCard opens.
     */
    public void sendToChat(WaTalkModel targetModel) {
        WaChatSqlModel sqlModel = this.createJumpChatModel(this.shareTitle, this.shareDesc, this.shareCoverImage, this.shareUrl);
        ChatMessageUtil.sendUserMessage(targetModel, sqlModel, false);
    }

    /**
     * Before dispatching, it clears shareImageUri, may report a Weibo sync, closes the sheet and,
     * for one fixed title, swaps in a bundled bitmap. The id then picks the target; the switch
     * does nothing for unknown ids.
     */
    protected void onShareItemSelected(int id) {
        this.shareImageUri = null;
        // Runs only when sync-to-Weibo is on and shareUrl is a share-page link. Each id is
        // reported at most once, tracked in syncShareIdsSetting.
        if (this.isSyncShareWeibo() && this.shareUrl != null && this.shareUrl.startsWith("https://app.example/share/?id=")) {
            String strKey = "id=";
            int pos = this.shareUrl.lastIndexOf(strKey);

            // The text after the last "id=" must parse as a long; for example, "...?id=123" gives
            // 123. Long.valueOf throws otherwise, before the try below.
            long sharedId = Long.valueOf(this.shareUrl.substring(pos + strKey.length()));
            if (!this.isShared(sharedId)) {
                this.markShared(sharedId);

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("uid", UserManager.getInstance().getUserId());
                    obj.put("shared_dialog_id", sharedId);

                    HttpClient.post("https://api.app.example/share/shared_weibo/post", obj.toString(), new HttpClient.HttpCallback() {
                        @Override
                        public void done(Exception error, String content) {
                            Logger.debug("dev share to weibo sync " + content);
                        }
                    });
                } catch (Exception ex) {

                }
            }
        }

        if (this.shareDialog != null) {
            this.shareDialog.dismiss();
        }

        // The old bitmap is recycled before the replacement is decoded, so its pixel memory is
        // released at once.
        if ("示例拼抽抽".equals(this.shareTitle)) {
            if (this.shareBitmap != null && !this.shareBitmap.isRecycled()) {
                this.shareBitmap.recycle();
                this.shareBitmap = null;
            }
            this.shareBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.ic_share_pcj);
        }

        switch (id) {
            case 2:
                shareToWeChat(shareTitle, shareUrl, shareBitmap, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case 3:
                shareToWeChat(shareTitle, shareUrl, shareBitmap, SendMessageToWX.Req.WXSceneSession);
                break;
            case 1:
                shareToWeibo(shareTitle, shareUrl, shareBitmap);
                break;
            case 11:
                copyText(shareUrl);
                break;
            case 8:
                shareToQqFriend(shareTitle, shareUrl, shareBitmap);
                break;
            case 6:
                shareToQqDefault(shareTitle, shareUrl, shareBitmap);
                break;
            // Item 0 ('more') sends image shares through the image intent and everything else
            // through the system text chooser.
            case 0:
                if (this.shareType == 2) {
                    this.launchImageShare(this.shareBitmap);
                } else {
                    this.shareViaSystemChooser(this.shareDesc);
                }
                break;
            case 4:
                this.shareViaPackage(this.shareDesc, this.shareBitmap, "com.renren.mobile.android");
                break;
            case 5:
                shareViaPackage(this.shareDesc, this.shareBitmap, "com.evernote");
                break;
            case 7:
                shareViaPackage(this.shareDesc, this.shareBitmap, "com.tencent.WBlog");
                break;
            // Image shares upload a local file when needed and forward it as an image message.
            // Other shares forward a jump card built from the current fields.
            case 13:
                AppUiManager.getInstance().hasFloating();

                if (this.shareType == 2) {
                    shareLocalImage(this.shareImagePath);
                } else {
                    shareJumpCard(this.shareTitle, this.shareDesc, this.shareCoverImage, this.shareUrl);
                }
                break;
            // Packs the current fields into a news model and posts its string form as a favorite.
            case 14:
                WaNewsModel model = new WaNewsModel();
                model.mTitle = shareTitle;
                model.mCoverImg = shareCoverImage;
                model.mDesc = shareDesc;
                model.mUrl = shareUrl;
                if (this.sourceObject instanceof GroupStreamItem) {
                    model.mSource = ((GroupStreamItem) sourceObject).subtitle;
                }
                this.favoriteArticle(model.toString());
                break;
            default:
                break;
        }
    }

    /**
     * A network error, or a non-empty status text in the parsed response, shows a warning toast;
     * success is shown only when both are absent. A JSONException while building the body skips
     * the request.
     */
    private void favoriteArticle(String content) {
        JSONObject submit = new JSONObject();
        try {
            submit.put("content", content);
            submit.put("uid", AppConfig.getUid());
            HttpClient.post("https://api.app.example/like_center/user/article/favorite/post", submit.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception error, String content) {
                    if (error != null) {
                        AppUiManager.getInstance().showWarningToast("遇到了一点问题，试试别的吧");
                        return;
                    }
                    String status_text = ClickGuard.getStatusText(ClickGuard.parseResult(content));
                    if (!ClickGuard.isEmpty(status_text)) {
                        AppUiManager.getInstance().showWarningToast(status_text);
                        return;
                    }

                    AppUiManager.getInstance().showStatusToast("收藏成功");
                }
            });

        } catch (JSONException e) {

        }
    }

    private void markShared(long id) {
        // Appends a delimited key: "" becomes "|123|", then "|123||456|". isShared looks for the
        // whole key, so id 12 does not match inside "|123|".
        this.syncShareIdsSetting.setValue(this.syncShareIdsSetting.getString() + this.buildSharedKey(id));
    }

    private boolean isShared(long id) {
        String idsString = this.syncShareIdsSetting.getString();
        String key = this.buildSharedKey(id);
        if (idsString.contains(key)) {
            return true;
        }
        return false;
    }

    private String buildSharedKey(long id) {
        return "|" + id + "|";
    }

    /**
     * This method and shareGroup send through shareToQqFriend, which clears qqMomentFlag so a
     * completed share is reported as qq_friend.
     */
    public void shareFeedToQq(ChatItem chatItem) {
        shareFeedWithCallback(chatItem, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToQqFriend(shareTitle, shareUrl, shareBitmap);
            }
        });
    }

    public void shareGroup(GroupInfoModel model) {
        shareGroupWithCallback(model, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToQqFriend(shareTitle, shareUrl, shareBitmap);
            }
        });
    }

    public void shareUrlToQzone(String title, String url, String desc, String coverImage) {
        shareToQzoneWithCallback(title, url, desc, coverImage, null);
    }

    /**
     * The caller's callback receives null on completion, error and cancel alike, so it only
     * signals that the QQ flow ended. A null callback is allowed.
     */
    public void shareToQzoneWithCallback(String title, String url, String desc, String coverImage, final ValueResultCallback callback) {
        this.shareUrlWithImage(title, url, desc, coverImage, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToQzoneWithBitmap(shareTitle, shareUrl, shareBitmap, new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }

                    @Override
                    public void onError(UiError error) {
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears qqMomentFlag before sharing so that qqShareListener reports qq_friend.
     */
    public void shareToQqFriend(String title, String url, Bitmap bitmap) {
        qqMomentFlag = false;
        shareToQq(title, url, bitmap, qqShareListener);
    }

    /**
     * Both branches send a QZone request with req_type 1. An empty shareDesc is replaced by a
     * default summary only inside the bundle; the field itself stays empty.
     */
    private void shareToQzoneWithBitmap(String title, String url, Bitmap bitmap, final IUiListener callback) {
        if (!isQqInstalled()) {
            AppUiManager.getInstance().showWarningToast("你还没有安装QQ");
            return;
        }

        // For non-link shares the imageUrl list is sent empty.
        if (shareType != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);

            if (shareDesc.isEmpty()) {
                bundle.putString("summary", "快来示例APP加入圈子给大佬打榜");
            } else {
                bundle.putString("summary", shareDesc);
            }
            bundle.putString("targetUrl", url);
            ArrayList<String> images = new ArrayList<String>();
            bundle.putStringArrayList("imageUrl", images);

            tencentApi.shareToQzone((Activity) hostActivity, bundle, callback);
        } else {
            final Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            if (shareDesc.isEmpty()) {
                bundle.putString("summary", "快来示例APP加入圈子给大佬打榜");
            } else {
                bundle.putString("summary", shareDesc);
            }
            bundle.putString("targetUrl", url);
            final ArrayList<String> imageList = new ArrayList<String>();

            // For link shares, a non-null shareUrl is put in the image list and the request is
            // sent at once. Otherwise qqImageHelper prepares a path from shareBitmap and the
            // request is sent from its callback.
            if (this.shareUrl != null) {
                imageList.add(this.shareUrl);
                bundle.putStringArrayList("imageUrl", imageList);
                tencentApi.shareToQzone((Activity) hostActivity, bundle, callback);
            } else {
                qqImageHelper.prepareImage(url, this.shareBitmap, new ValueResultCallback<String>() {
                    @Override
                    public void accept(String imagePath2) {
                        imageList.add(imagePath2);
                        bundle.putStringArrayList("imageUrl", imageList);
                        tencentApi.shareToQzone((Activity) CoreBase.hostActivity, bundle, callback);
                    }
                });
            }
        }
    }

    public void shareFeedToQzone(ChatItem chatItem) {
        this.shareFeedWithCallback(chatItem, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToQqDefault(shareTitle, shareUrl, shareBitmap);
            }
        });
    }

    public void shareGroupToQq(GroupInfoModel model) {
        this.shareGroupWithCallback(model, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToQqDefault(shareTitle, shareUrl, shareBitmap);
            }
        });
    }

    public void shareUrlToQq(String title, String url, String desc, String coverImage) {
        this.shareToQqWithCallback(title, url, desc, coverImage, null);
    }

    public void shareToQqWithCallback(final String title, final String url, final String desc, final String coverImage, final ValueResultCallback callback) {
        this.shareUrlWithImage(title, url, desc, coverImage, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                final IUiListener listener = new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }

                    @Override
                    public void onError(UiError error) {
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }
                };
                shareToQq(shareTitle, shareUrl, shareBitmap, listener);
            }
        });
    }


    /**
     * Sets qqMomentFlag so a completed share is reported as qq_moment, then goes through the QZone
     * path.
     */
    public void shareToQqDefault(String title, String url, Bitmap bitmap) {
        qqMomentFlag = true;
        shareToQzoneWithBitmap(title, url, bitmap, qqShareListener);
    }


    /**
     * Hands a returned intent to all three SDKs so they can call the listeners built in the
     * constructor. WeChat is skipped when its client was never created.
     */
    public void handleActivityResult(Intent intent) {
        Tencent.handleResultData(intent, this.qqShareListener);
        if (this.weiboShareHandler != null) {
            this.weiboShareHandler.doResultIntent(intent, this.weiboCallback);
        }

        if (this.wxApi != null) {
            this.wxApi.handleIntent(intent, this.wxEventHandler);
        }
    }

    /**
     * Link shares (type 0) go to QQ with a remote cover URL when shareCoverImage is set, or else
     * with a local path that qqImageHelper makes from shareBitmap. Every other type hands the
     * description to the QQ app through shareTextViaPackage, and an image share issues a
     * local-image request first.
     */
    public void shareToQq(String title, String url, Bitmap bitmap, final IUiListener listener) {
        if (!isQqInstalled()) {
            AppUiManager.getInstance().showWarningToast("你还没有安装QQ");
            return;
        }
        if (this.shareType == 0) {
            final Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            // Unlike the QZone path, this writes the default back into shareDesc, so later targets
            // see it too.
            if (ClickGuard.isEmpty(shareDesc)) {
                shareDesc = "快来示例APP加入圈子给大佬打榜";
            }
            bundle.putString("summary", shareDesc);
            bundle.putString("targetUrl", url);

            if (this.shareCoverImage != null) {
                // Hosts containing "cdn.example" are rewritten to "cdn-cn.example", and the
                // rewritten URL stays in shareCoverImage.
                if (this.shareCoverImage.contains("cdn.example")) {
                    this.shareCoverImage = shareCoverImage.replace("cdn.example", "cdn-cn.example");
                }
                bundle.putString("imageUrl", shareCoverImage);
                tencentApi.shareToQQ((Activity) hostActivity, bundle, listener);
            } else {
                // The request is sent only after the helper returns a path. The bundle is final so
                // the callback can fill it in.
                qqImageHelper.prepareImage(url, this.shareBitmap, new ValueResultCallback<String>() {
                    @Override
                    public void accept(String imagePath) {
                        bundle.putString("imageUrl", imagePath);
                        tencentApi.shareToQQ((Activity) CoreBase.hostActivity, bundle, listener);
                    }
                });
            }
        } else {
            if (this.shareType == 2) {
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 5);
                bundle.putString("imageLocalUrl", this.shareImagePath);
                bundle.putInt("cflag", 2);
                tencentApi.shareToQQ((Activity) hostActivity, bundle, listener);
            }

            shareTextViaPackage(this.shareDesc, "com.tencent.mobileqq");
        }
    }

    public void shareFeedToWeibo(ChatItem chatItem) {
        this.shareFeedWithCallback(chatItem, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToWeibo(shareTitle, shareUrl, shareBitmap);
            }
        });
    }

    public void shareGroupToWeibo(GroupInfoModel model) {
        this.shareGroupWithCallback(model, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToWeibo(shareTitle, shareUrl, shareBitmap);
            }
        });
    }

    public void shareUrlToWeibo(String title, String url, String desc, String coverImage) {
        this.shareUrlWithImage(title, url, desc, coverImage, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToWeibo(shareTitle, shareUrl, shareBitmap);
            }
        });
    }

    /**
     * Link shares with a cover URI saved by ImageSaveCallback send text plus that image as a
     * multi-image message; without one, the bitmap scaled to 200×200 is embedded. Image shares
     * send bytes plus shareImagePath. Other types fall back to passing shareDesc to the Weibo app
     * by package.
     */
    public void shareToWeibo(String title, String url, Bitmap bitmap) {
        if (!isWeiboInstalled()) {
            AppUiManager.getInstance().showWarningToast("你还没有安装微博");
            return;
        }
        if (this.shareType == 0) {
            if (this.shareImageUri != null) {
                WeiboMultiMessage message = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                // The text joins a fixed tag, the title, the URL and a fixed mention, separated by
                // spaces.
                textObject.text = "#示例账号# " + title + " " + url + " @示例账号";
                message.textObject = textObject;

                MultiImageObject multiImageObject = new MultiImageObject();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(this.shareImageUri);
                multiImageObject.setImageList(uris);
                message.multiImageObject = multiImageObject;
                weiboShareHandler.shareMessage(message, true);

                weiboShareHandler.doResultIntent(new Intent(), new WbShareCallback() {
                    @Override
                    public void onWbShareSuccess() {

                    }

                    @Override
                    public void onWbShareCancel() {
                    }

                    @Override
                    public void onWbShareFail() {
                    }
                });
            } else {
                WeiboMultiMessage message = new WeiboMultiMessage();

                // model local image.
                ImageObject imageObject = new ImageObject();
                message.imageObject = imageObject;
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Scaling to a fixed 200×200 does not keep the aspect ratio. A null or
                    // recycled bitmap goes to bitmapToBytes unscaled.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
                }
                imageObject.imageData = WaBitmapUtil.bitmapToBytes(bitmap);

                // model text share.
                TextObject textObject = new TextObject();
                textObject.text = "#示例账号# " + title + " " + url + " @示例账号";
                message.textObject = textObject;

                weiboShareHandler.shareMessage(message, true);
            }
        } else if (this.shareType == 2) {
            WeiboMultiMessage message = new WeiboMultiMessage();

            // model local image.
            ImageObject imageObject = new ImageObject();
            message.imageObject = imageObject;
            // A live bitmap is encoded afresh; otherwise the bytes kept by the image-share setup
            // are used.
            if (bitmap != null && !bitmap.isRecycled()) {
                imageObject.imageData = WaBitmapUtil.bitmapToBytes(bitmap);
            } else {
                imageObject.imageData = this.shareImageBytes;
            }

            imageObject.imagePath = this.shareImagePath;

            // model text share.
            TextObject textObject = new TextObject();
            textObject.text = "@示例账号";
            message.textObject = textObject;

            weiboShareHandler.shareMessage(message, true);
        } else {
            this.shareTextViaPackage(this.shareDesc, "com.sina.weibo");
        }
    }

    /**
     * Builds the same feed URL as shareFeedWithCallback and copies it without showing a sheet.
     */
    public void copyFeedLink(ChatItem chatItem) {
        String url = FansGroupManager.groupCardUrl + AppConfig.getUid() + "&lego=" + chatItem.id;
        this.copyText(url);
    }

    public void copyText(String text) {
        // Uses the android.text ClipboardManager to store plain text, then closes the sheet if one
        // exists.
        ClipboardManager clipboardManager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
        if (this.shareDialog != null) {
            this.shareDialog.dismiss();
        }
        AppUiManager.getInstance().showSuccessToast("已复制到剪切板");
    }

    /**
     * Fills the feed fields asynchronously, then opens the chat picker with a jump card built from
     * them.
     */
    public void saveFeedToChat(ChatItem chatItem) {
        this.shareFeedWithCallback(chatItem, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareJumpCard(shareTitle, shareDesc, shareCoverImage, shareUrl);
            }
        });
    }


    public void shareLocalImage(String link) {
        // Local storage paths are uploaded first, and the method re-enters with the returned URL.
        // A link without that prefix is wrapped in an image message and goes to the chat picker.
        if (link.contains("/storage/emulated")) {
            MediaUploader.getInstance().uploadImage(link, new MediaUploader.UrlCallback() {
                @Override
                public void onResult(String url) {
                    shareLocalImage(url);
                }
            });
            return;
        }
        WaChatSqlModel model = this.createImageChatModel(link);
        this.forwardToChat(model);
    }


    public void shareJumpCard(String title, String desc, String coverImage, String url) {
        WaChatSqlModel model = this.createJumpChatModel(title, desc, coverImage, url);
        this.forwardToChat(model);
    }

    /**
     * Opens a chat picker; choosing a chat opens an input dialog that shows the model's summary.
     * Submitting sends the card, then the typed text as a second message if any was entered, and
     * finally closes the view with handleBack.
     */
    public void forwardToChat(final WaChatSqlModel chatModel) {
        ForwardView view = new ForwardView(hostActivity);
        view.setSelectListener(new ForwardView.SelectListener() {
            @Override
            public void onItemSelected(final WaTalkModel targetModel) {
                final InputDialogLayout dialogLayout = new InputDialogLayout(CoreBase.hostActivity);
                dialogLayout.getDialogContent().bindTarget(targetModel,
                        chatModel.mSummary);
                dialogLayout.setDialogInterface(new ShareTargetListener() {
                    @Override
                    public void onSubmit(String message) {
                        WaChatSqlModel sqlModel = chatModel;
                        // For each submit, a fresh model is parsed from the card's data instead of
                        // sending chatModel itself.
                        sqlModel = new WaChatSqlModel(MessageCodec.parseMessage(sqlModel.mData));
                        ChatMessageUtil.sendUserMessage(targetModel, sqlModel, false);

                        // An empty input sends the card alone.
                        if (!ClickGuard.isEmpty(message)) {
                            sqlModel = new WaChatSqlModel(MessageCodec.parseMessage(message));
                            ChatMessageUtil.sendUserMessage(targetModel, sqlModel, false);
                        }

                        AppUiManager.getInstance().handleBack();
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
                dialogLayout.show();
            }
        });
        AppUiManager.getInstance().showView(view);
    }

    public WaChatSqlModel createImageChatModel(String link) {
        FeedEntryHolder holder = new FeedEntryHolder();
        holder.id = "image";
        // The holder's id marks it as an image entry, and its text is the JSON that MessageParser
        // builds from the link.
        holder.text = MessageParser.buildImageJson(link);

        WaChatSqlModel model = new WaChatSqlModel(holder);
        return model;
    }

    public WaChatSqlModel createJumpChatModel(String title, String desc, String coverImage, String url) {
        // jumpType and jumpKey come from the URL's parsed parameters. A URL without them gives a
        // card whose jump fields are null.
        HashMap<String, String> params = AppUiManager.getInstance().parseJumpParams(url);
        String type = params.get("jumpType");
        String jumpKey = params.get("jumpKey");

        WaJumpModel jumpModel = new WaJumpModel();
        jumpModel.mJumpType = type;
        jumpModel.mJumpValue = jumpKey;
        jumpModel.mCoverImage = coverImage;
        jumpModel.mTitle = title;
        jumpModel.mDesc = desc;

        WaChatSqlModel sqlModel = new WaChatSqlModel(MessageCodec.parseMessage(jumpModel.toString()));
        return sqlModel;
    }

    /**
     * The sent text is the title and URL joined by a space. The chooser starts from appContext,
     * the host activity. When no app can handle it, a toast is shown instead.
     */
    public void shareViaSystemChooser(String content) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, this.shareTitle + " " + this.shareUrl);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(Intent.createChooser(
                    intent, hostActivity.getText(R.string.remote_config_share_message)));
        } catch (ActivityNotFoundException ex) {
            CommonUtils.showToast(hostActivity, R.string.translation_text_35);
        }
    }

    /**
     * Finds activities that accept ACTION_SEND for the MIME type of the current shareType and
     * launches the first whose package name contains packageName. The match is a substring test,
     * so "com.x" also matches "com.x.lite". Returns false when nothing matches.
     */
    protected boolean shareViaPackage(String content, Bitmap bitmap, String packageName) {
        String type = "text/plain";

        if (this.shareType == 2) {
            type = "image/jpg";
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        List<ResolveInfo> resInfo = hostActivity.getPackageManager().queryIntentActivities(intent, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                ActivityInfo activity = info.activityInfo;
                String name = activity.packageName;
                if (name.contains(packageName)) {
                    Intent intent1 = this.buildShareIntent(content, type);
                    ComponentName comp = new ComponentName(activity.packageName, info.activityInfo.name);
                    intent1.setComponent(comp);
                    appContext.startActivity(intent1);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Image shares attach the file as EXTRA_STREAM only when it exists as a regular file, so a
     * deleted file yields an intent with no payload. Other shares carry content as EXTRA_TEXT.
     */
    @NonNull
    private Intent buildShareIntent(String content, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);

        if (this.shareType == 2) {
            final File file = new File(this.shareImagePath);
            if (file.exists() && file.isFile()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * Uses the same lookup as shareViaPackage, but always sends text/plain content whatever the
     * shareType, and uses the matched activity's own name.
     */
    protected boolean shareTextViaPackage(String content, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> resInfo = hostActivity.getPackageManager().queryIntentActivities(intent, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                ActivityInfo activity = info.activityInfo;
                String name = activity.packageName;
                if (name.contains(packageName)) {
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    intent1.setType("text/plain");
                    intent1.putExtra(Intent.EXTRA_TEXT, content);

                    ComponentName comp = new ComponentName(activity.packageName, activity.name);
                    intent1.setComponent(comp);
                    appContext.startActivity(intent1);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * For info "T" and url "U" the result is "T\nU\n" plus the share_text string. An empty or null
     * url gives "T\n" plus share_text.
     */
    protected String buildShareText(String url, String info) {
        String result = info + "\n";
        if (TextUtils.isEmpty(url)) {
            return result + hostActivity.getResources().getString(R.string.share_text);
        } else {
            return result + url + "\n" + hostActivity.getResources().getString(R.string.share_text);
        }
    }




    /*
    ====
    Wechat share management.
     ====
     */
    public void ensureWxApi() {
        // Creates and registers the WeChat client once. Later calls return early until releaseSdks
        // nulls the field.
        if (this.wxApi != null) {
            return;
        }
        this.wxApi = WXAPIFactory.createWXAPI(hostActivity, null);

        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 生成一个用于请求的唯一标识
     **/
    private String buildTransactionId(String type) {
        // For example, type "emoji" at millis 1000 gives "emoji1000"; a null type gives "1000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void shareFeedToWeChatFriend(ChatItem chatItem) {
        // The WeChat client is created before the asynchronous feed lookup; the other feed and
        // group WeChat entries below do the same.
        this.ensureWxApi();
        shareFeedWithCallback(chatItem, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToWeChat(shareTitle, shareUrl, shareBitmap, SendMessageToWX.Req.WXSceneSession);
            }
        });
    }

    public void shareGroupToWeChatFriend(GroupInfoModel model) {
        this.ensureWxApi();
        this.shareGroupWithCallback(model, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToWeChat(shareTitle, shareUrl, shareBitmap, SendMessageToWX.Req.WXSceneSession);
            }
        });
    }

    public void shareToWeChatFriend(String title, String url, String desc, String coverImage) {
        this.shareToWeChatFriendWithCallback(title, url, desc, coverImage, null);
    }

    /**
     * shareToWeChatWithCallback registers the callback with WXEntryActivity, where it receives the
     * WeChat result data.
     */
    public void shareToWeChatFriendWithCallback(String title, String url, String desc, String coverImage, final ValueResultCallback callback) {
        this.shareUrlWithImage(title, url, desc, coverImage, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToWeChatWithCallback(shareTitle, shareUrl, shareBitmap, SendMessageToWX.Req.WXSceneSession, callback);
            }
        });
    }

    public void shareFeedToWeChatMoment(ChatItem chatItem) {
        this.ensureWxApi();
        shareFeedWithCallback(chatItem, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToWeChat(shareTitle, shareUrl, shareBitmap, SendMessageToWX.Req.WXSceneTimeline);
            }
        });
    }

    public void shareGroupToWeChatMoment(GroupInfoModel model) {
        this.ensureWxApi();
        this.shareGroupWithCallback(model, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToWeChat(shareTitle, shareUrl, shareBitmap, SendMessageToWX.Req.WXSceneTimeline);
            }
        });
    }


    public void shareToWeChatMoment(String title, String url, String desc, String coverImage) {
        this.shareToWeChatMomentWithCallback(title, url, desc, coverImage, null);
    }

    public void shareToWeChatMomentWithCallback(String title, String url, String desc, String coverImage, final ValueResultCallback callback) {
        this.shareUrlWithImage(title, url, desc, coverImage, new ExceptionCallback() {
            @Override
            public void onFinish(Exception e) {
                shareToWeChatWithCallback(shareTitle, shareUrl, shareBitmap, SendMessageToWX.Req.WXSceneTimeline, callback);
            }
        });
    }

    /**
     * Set from the scene before each WeChat send and read by the WeChat event handler to name the
     * reported channel.
     */
    private boolean sharingToMoments;

    public void shareToWeChat(String title, String url, Bitmap bitmap, int scene) {
        this.shareToWeChatWithCallback(title, url, bitmap, scene, null);
    }

    /**
     * A non-null callback is registered with WXEntryActivity through a one-shot wrapper that
     * removes itself after the first result. The share is reported before anything is sent. The
     * message is then built by shareType: a webpage with a 200×200 thumbnail (0), an image or
     * emoji file with an aspect-kept thumbnail (2), plain text from shareDesc (1), or a webpage or
     * text with a formatted description (3). Other types send nothing.
     */
    public void shareToWeChatWithCallback(final String title, final String webpageUrl, Bitmap bitmap, int scene, final ValueResultCallback callback) {
        if (!isWeChatInstalled()) {
            AppUiManager.getInstance().showWarningToast("你还没有安装微信");
            return;
        }

        if (callback != null) {
            WXEntryActivity.addCallback(new ValueResultCallback() {
                @Override
                public void accept(Object data) {
                    callback.accept(data);
                    WXEntryActivity.removeCallback(this);
                }
            });
        }

        if (wxApi == null) {
            this.ensureWxApi();
        }

        // Any scene other than 0 counts as moments, both for the report and for the event handler.
        sharingToMoments = scene != 0;
        if (sharingToMoments) {
            reportShareTask("wechat_moment");
        } else {
            reportShareTask("wechat_friend");
        }

        if (this.shareType == 0) {
            // A null or empty URL ends the link share here, after the report above has already
            // been sent.
            if (ClickGuard.isEmpty(webpageUrl)) {
                return;
            }

            WXMediaMessage msg = new WXMediaMessage();
            if (!webpageUrl.equals("")) {
                WXWebpageObject webObject = new WXWebpageObject();
                webObject.webpageUrl = webpageUrl;
                msg.mediaObject = webObject;

                msg.title = title;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
                    msg.setThumbImage(bitmap);
                }
            } else {
                WXTextObject textObj = new WXTextObject();
                textObj.text = title;
                msg.mediaObject = textObj;
            }

            msg.description = this.shareDesc;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            wxApi.sendReq(req);
        } else if (this.shareType == 2) {
            if (bitmap == null) {
                // Without a bitmap, the image is decoded from shareImageBytes; it is needed here
                // only to size the thumbnail.
                bitmap = WaBitmapUtil.bytesToBitmap(this.shareImageBytes);
            }
            int targetWidth = 200;
            int targetHeight = targetWidth;
            // Fits the longer side to 200 and keeps the ratio: 800×400 gives 200×100, 300×600
            // gives 100×200, and a square stays 200×200.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                targetHeight = Math.round(targetWidth * 1.0f / bitmap.getWidth() * bitmap.getHeight());
            } else {
                targetWidth = Math.round(targetHeight * 1.0f / bitmap.getHeight() * bitmap.getWidth());
            }

            // A GIF flag, or a path ending in .gif such as shareRemoteImage writes for GIF data,
            // sends the file as an emoji; anything else goes as a plain image.
            if (!this.imageIsGif && !this.shareImagePath.endsWith(".gif")) {
                WXMediaMessage msg = new WXMediaMessage();
                WXImageObject mediaObject = new WXImageObject();
                mediaObject.imagePath = this.shareImagePath;
                msg.mediaObject = mediaObject;

                // The thumbnail is always decoded again from shareImageBytes, so those bytes must
                // be set for an image share.
                bitmap = WaBitmapUtil.bytesToBitmap(this.shareImageBytes);
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                msg.setThumbImage(bitmap);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = scene;
                wxApi.sendReq(req);
            } else {
                WXEmojiObject emojiObject = new WXEmojiObject();
                emojiObject.emojiPath = this.shareImagePath;

                WXMediaMessage msg = new WXMediaMessage(emojiObject);

                // Emoji messages carry a fixed title and description.
                msg.title = "Emoji Title";
                msg.description = "Emoji Description";

                bitmap = WaBitmapUtil.bytesToBitmap(this.shareImageBytes);
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                msg.setThumbImage(bitmap);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransactionId("emoji");
                req.message = msg;
                req.scene = scene;
                wxApi.sendReq(req);
            }
        } else if (this.shareType == 1) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = this.shareDesc;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;

            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            msg.description = shareDesc;
            req.message = msg;
            req.scene = scene;
            wxApi.sendReq(req);
        } else if (this.shareType == 3) {
            WXMediaMessage msg = new WXMediaMessage();

            if (!webpageUrl.equals("")) {
                WXWebpageObject webObject = new WXWebpageObject();
                webObject.webpageUrl = webpageUrl;
                msg.mediaObject = webObject;

                msg.title = title;
            } else {
                WXTextObject textObj = new WXTextObject();
                textObj.text = title;
                msg.mediaObject = textObj;
            }

            // The description is the shared_article_text string formatted with the title.
            msg.description = hostActivity.getResources().getString(R.string.shared_article_text, title);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            wxApi.sendReq(req);
        }
    }


    /**
     * Sends whatever the fields currently hold to the WeChat chat scene.
     */
    public void shareCurrentContent() {
        this.shareToWeChat(this.shareTitle, this.shareUrl, this.shareBitmap, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Reads CoreBase.hostActivity when the helper is constructed, so the handler stays bound to
     * that activity until release lets a new helper be created.
     */
    private WbShareHandler weiboShareHandler = new WbShareHandler((Activity) CoreBase.hostActivity);

    /**
     * Downloads a remote image into share/img_<millis>, with an extension taken from its first
     * bytes. A posted UI task then runs callback when WeChat is installed, or shows the share
     * sheet otherwise. Empty URLs are ignored, and file URLs are refused with a toast.
     */
    public void shareRemoteImage(final String imageUrl, final ActionCallback callback) {
        if (CommonUtils.isEmptyText(imageUrl)) {
            return;
        }

        if (imageUrl.startsWith("file")) {
            AppUiManager.getInstance().showStatusToast("版权所有，禁止分享噢");
            return;
        }

        // Repeating the URL that is still being fetched shows a hint instead of starting another
        // download. pendingShareUrl is cleared when a load reaches the posted task below or the
        // download fails.
        if (imageUrl.equals(this.pendingShareUrl)) {
            AppUiManager.getInstance().showToastResource(R.string.image_save_hint_notify);
            return;
        }
        this.pendingShareUrl = imageUrl;

        this.shareType = 2;
        this.imageIsGif = false;
        // The previous bitmap is recycled; when no bitmap is set, image targets fall back to the
        // downloaded bytes.
        if (this.shareBitmap != null && !this.shareBitmap.isRecycled()) {
            this.shareBitmap.recycle();
            this.shareBitmap = null;
        }

        // Stops any earlier download and detaches its listener before this one starts.
        this.cancelImageDownload();

        imageDownloadTask = new ImageDownloadTask(imageUrl);
        imageDownloadTask.setListener(new ImageDownloadTask.DownloadListener() {
            @Override
            public void onLoaded(byte[] result) {
                String targetFix = ".jpg";
                // Only results longer than four bytes are sniffed; shorter ones keep .jpg. For a
                // result starting 89 50 4E 47, the hex "89504E47" gives ".png".
                if (result.length > 4) {
                    byte[] cb = new byte[4];
                    for (int i = 0; i < cb.length; i++) {
                        cb[i] = result[i];
                    }

                    targetFix = detectImageExtension(cb);
                }
                // clone gives shareImageBytes its own array, separate from the downloader's
                // buffer.
                shareImageBytes = result.clone();

                shareImagePath = StorageUtils.getStorageDir() + "/share/img_" + System.currentTimeMillis() + targetFix;
                StorageUtils.writeBytes(result, shareImagePath);

                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void run() {
                        // A null task means cancelImageDownload ran after the bytes arrived. The
                        // file has been written, but no sheet or callback follows.
                        if (imageDownloadTask == null) {
                            // task canceled.
                            return;
                        }
                        if (CommonUtils.isEmptyList(installedPackages)) {
                            loadInstalledPackages();
                        }

                        if (wxApi == null) {
                            ensureWxApi();
                        }
                        // Clearing the pending URL lets the same image be shared again.
                        pendingShareUrl = null;

                        // With WeChat installed, only the caller's callback runs and no sheet is
                        // shown; a null callback then does nothing.
                        if (isPackageInstalled("com.tencent.mm")) {
                            if (callback != null) {
                                callback.run();
                            }
                        } else {
                            showShareDialog(false, null);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // A failed download clears the pending URL so a retry is accepted; cancellation
                // leaves it set.
                pendingShareUrl = null;
            }

            @Override
            public void onCanceled() {

            }
        });
        imageDownloadTask.start(null, false, null);
    }


    private String pendingShareUrl;

    /**
     * Converts the bytes to uppercase hex and returns the extension of the first signature found
     * anywhere in it, defaulting to .jpg. The input must be non-empty, because toHexString returns
     * null for an empty array and toUpperCase would then throw. shareRemoteImage always passes
     * four bytes.
     */
    public static String detectImageExtension(byte[] b) {
        String type = toHexString(b).toUpperCase();
        if (type.contains("FFD8FF")) {
            return ".jpg";
        } else if (type.contains("89504E47")) {
            return ".png";
        } else if (type.contains("47494638")) {
            return ".gif";
        } else if (type.contains("49492A00")) {
            return ".tif";
        } else if (type.contains("424D")) {
            return ".bmp";
        }
        return ".jpg";
    }

    /**
     * 将一个字节转化成十六进制形式的字符串
     */
    public static String toHexString(byte[] b) {
        // Masks each byte to 0–255 and writes two lowercase hex digits, padding with a 0: {0x0A,
        // 0xFF} gives "0aff". Null or empty input returns null.
        StringBuilder sb = new StringBuilder();
        if (b == null || b.length <= 0) {
            return null;
        }
        String hex;
        for (int i = 0; i < b.length; i++) {
            hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Cancels the loader, detaches the listener so later load events are dropped, and nulls the
     * field so an already posted completion task returns early.
     */
    public void cancelImageDownload() {
        if (imageDownloadTask == null) {
            return;
        }
        Logger.debug("dev +++ stop share");
        imageDownloadTask.getLoader().cancel();
        imageDownloadTask.setListener((ImageDownloadTask.DownloadListener) null);

        imageDownloadTask = null;
    }

    /**
     * Set true by shareToQqDefault and false by shareToQqFriend; qqShareListener reads it to name
     * the report.
     */
    private boolean qqMomentFlag = false;
    private Tencent tencentApi;    // tencent qq api.
    //  tencent qq share callback.
    private IUiListener qqShareListener;
    private WbShareCallback weiboCallback;
    private IWXAPIEventHandler wxEventHandler;
    private QqImageHelper qqImageHelper;
    /**
     * Reset to false by shareRemoteImage. Together with a .gif path, it decides whether the image
     * goes to WeChat as an emoji.
     */
    private boolean imageIsGif;
    /**
     * Raw image data for image shares, filled by shareBitmap, shareBitmapAsync, shareImageFile and
     * shareRemoteImage.
     */
    private byte[] shareImageBytes;
    private Preference syncWeiboSetting = new Preference(DataType.BOOLEAN, "share_sync_weibo", false);
    /**
     * Stored string of "|id|" keys for ids already reported to the Weibo sync endpoint.
     */
    private Preference syncShareIdsSetting = new Preference(DataType.STRING, "sync_share_ids", "");
    protected View shareView;
    /**
     * The sheet from the latest showShareDialogWithOptions call; it is dismissed on cancel, on
     * item selection and after copying.
     */
    private SheetDialog shareDialog;

    public boolean isSyncShareWeibo() {
        return this.syncWeiboSetting.getBoolean();
    }

    /**
     * Posts the channel name, user id and current shareUrl, reading the URL through getInstance,
     * which creates a helper if none exists. The response is not handled.
     */
    private static void reportShareTask(String url2) {
        JSONObject submit = new JSONObject();
        try {
            submit.put("id", url2);
            submit.put("uid", AppConfig.getUid());
            submit.put("desc", SocialShareHelper.getInstance().shareUrl);
            HttpClient.post("https://api.app.example/group/task/daily/share/post", submit.toString(), (HttpClient.HttpCallback) null);
        } catch (JSONException e) {

        }
    }

    /**
     * Only the favorite action reads this value, and it stays set across later shares.
     */
    public void setSourceObject(Object sourceObject) {
        this.sourceObject = sourceObject;
    }
}
