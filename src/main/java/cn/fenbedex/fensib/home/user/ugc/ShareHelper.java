/*
 * Shares a title and link either through the WeChat Open SDK or by sending a plain-text
 * ACTION_SEND intent to an installed app whose package name contains a given fragment. obtain
 * reuses one static instance across activities, and destroy detaches the SDK handle and clears
 * that instance. dispatchNext pops a ShareItem from the front of the queue, copies it into title,
 * url and content, and routes it by its scene code. Both flush and release call dispatchNext, and
 * it destroys the instance once the queue is empty.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.R;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    private static ShareHelper instance = null;
    public         Context     context;
    public         Activity    activity;
    protected IWXAPI api;
    protected String title;
    protected String url;
    protected String content;
    private   ExceptionCallback callback;
    private   List<ShareItem>   queue     = new ArrayList<>();
    private   boolean           destroyed = false;

    private ShareHelper(Activity a) {
        // The constructor stores the application context, but obtain replaces it with the activity
        // straight after.
        context = a.getApplicationContext();
        activity = a;
        ensureApi();
    }

    /**
     * A missing or destroyed instance is rebuilt. Otherwise the existing one is kept and only its
     * context and activity are swapped to the given activity.
     */
    public static ShareHelper obtain(Activity a) {
        if (instance == null || instance.destroyed) {
            instance = new ShareHelper(a);
        }
        instance.context = a;
        instance.activity = a;
        return instance;
    }

    public void shareTo(int scene) {
        WXMediaMessage message = new WXMediaMessage();
        // With a URL the message is a web page object titled with title. Without one, the title
        // itself is sent as plain text.
        if (!TextUtils.isEmpty(url)) {
            WXWebpageObject object = new WXWebpageObject();
            object.webpageUrl = url;
            message.mediaObject = object;
            message.title = title;
        } else {
            WXTextObject object = new WXTextObject();
            object.text = title;
            message.mediaObject = object;
        }
        // In both cases the description is the shared_article_text resource formatted with the
        // title.
        String text = context.getResources().getString(R.string.shared_article_text, title);
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    public void shareToSession() {
        shareTo(SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToTimeline() {
        shareTo(SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareToQq() {
        shareToPackage(content, "com.tencent.mobileqq");
    }

    /**
     * Uses the same package fragment as shareToQq, so scene codes 8 and 6 reach the same app.
     */
    public void shareToQqFriends() {
        shareToPackage(content, "com.tencent.mobileqq");
    }

    public void shareToWeibo() {
        shareToPackage(content, "com.sina.weibo");
    }

    protected boolean shareToPackage(String text, String pkg) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // Lists every activity that accepts plain-text ACTION_SEND. The first one whose package
        // name contains pkg gets an explicit intent. Returns false when nothing matches.
        List<ResolveInfo> lrp = pm.queryIntentActivities(it, 0);
        if (!lrp.isEmpty()) {
            for (ResolveInfo rp : lrp) {
                ActivityInfo ai = rp.activityInfo;
                String droidPack = ai.packageName;
                if (droidPack.contains(pkg)) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.setComponent(new ComponentName(ai.packageName, ai.name));
                    activity.startActivityForResult(intent, 1321431);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins the title, the URL if present, and the share_text resource with newlines. For example,
     * title T and url U give T, U and share_text on three lines; an empty url drops the middle
     * line.
     */
    protected String buildText(String realFileUrl, String title) {
        String text = title;
        if (TextUtils.isEmpty(realFileUrl)) {
            text = text + "\n" + context.getResources().getString(R.string.share_text);
        } else {
            text = text + "\n" + realFileUrl + "\n" + context.getResources().getString(R.string.share_text);
        }
        return text;
    }

    /**
     * The queue advances first. With an empty queue the static instance is destroyed before the
     * callback runs with null, and the callback fires only once because it is cleared afterwards.
     */
    public void release() {
        dispatchNext();
        if (callback != null) {
            callback.onResult(null);
            callback = null;
        }
    }

    public void setCallback(ExceptionCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates and registers the SDK handle once per instance. destroy nulls it, so a rebuilt
     * instance registers again.
     */
    public void ensureApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, null);
            api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        }
    }

    public void flush() {
        dispatchNext();
    }

    /**
     * Marks the instance destroyed before clearing it, so a caller still holding the old reference
     * can see it is dead. obtain then builds a fresh instance.
     */
    public static void destroy() {
        if (instance == null) return;
        instance.destroyed = true;
        if (instance.api != null) {
            instance.api.detach();
        }
        instance.api = null;
        instance.activity = null;
        instance.context = null;
        instance = null;
    }

    // Shares the next queued item to its platform, or tears down once the queue is empty.
    private void dispatchNext() {
        if (queue.isEmpty()) {
            destroy();
            return;
        }
        // Items are taken first in, first out from the front of the list.
        ShareItem item = queue.remove(0);
        this.title = item.title;
        this.url = item.url;
        // content, built from the item's url and title, feeds the intent-based targets. The SDK
        // path uses title and url directly.
        this.content = buildText(item.url, item.title);
        int scene = item.scene;
        // Codes 8 and 6 go to the same package share, 3 to a chat session, 2 to the timeline and 1
        // to another package. Any other code shares nothing, and the remaining items wait for the
        // next dispatch.
        switch (scene) {
            case 8:
                shareToQq();
                break;
            case 6:
                shareToQqFriends();
                break;
            case 3:
                shareToSession();
                break;
            case 2:
                shareToTimeline();
                break;
            case 1:
                shareToWeibo();
                break;
            default:
                break;
        }
    }

    public static class ShareItem {
        public String title;
        public String url;
        public int    scene;
    }
}
