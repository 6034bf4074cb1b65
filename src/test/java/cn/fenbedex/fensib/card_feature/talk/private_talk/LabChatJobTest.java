/*
 * One long test drives a private chat with uid 10002, using ChatPeer objects to act on the backend
 * as either side: aqing sends, befriends and is used to query stored messages, remarks and blocks,
 * while self posts system messages from the logged-in user's side. The order matters: the room is
 * opened once from the profile, the privity card and its notice are posted, and a message sent
 * while the app is marked as not in the foreground yields a notification whose saved intent, fed
 * to onNewIntent, opens PrivateTalkView. That one view is then reused for the pull refresh, a
 * text, single and double picture sends, the more menu's remark and block, and the unlock phrase.
 * The small helpers space taps, read private fields, read the newest chat model and ask the
 * backend whether a message was stored.
 */
package cn.fenbedex.fensib.card_feature.talk.private_talk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.WaPictureSelectActivity;
import cn.fenbedex.fensib.chat.bar.ChatInputBar;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.room.chat.ChatPeer;
import cn.fenbedex.fensib.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ChatRoomView;
import unnamed.InputDialog;
import unnamed.NotifyManager;

/**
 * A private chat first opened from a profile; a message from 阿青 while the
 * app is in the background notifies, and the notification opens the lab chat, where a pull loads
 * a privity card that a hi notice marks, a text and a picture are sent, the more menu sets a
 * remark and blocks, and the unlock phrase asks for the passphrase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LabChatJobTest {

    /**
     * Waits 600 ms before each tap so taps are spaced apart and the previous screen has settled.
     */
    private static void tap(View view) throws InterruptedException {
        AppHarness.idle(600);
        StandInPeer.tap(view);
    }

    /**
     * getDeclaredField does not search superclasses, so type must be the class that declares the
     * field.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * The provider's last item, cast; it fails with ClassCastException if the newest item is not a
     * WaLabChatModel.
     */
    private static WaLabChatModel last(PrivateTalkView talk) {
        return (WaLabChatModel) talk.getTalkModel().getProvider().getLastItem();
    }

    /**
     * Any exception, from the request or from a missing field, counts as not stored, so the check
     * can be polled inside waitFor.
     */
    private static boolean stored(ChatPeer peer, long msgId) {
        try {
            return peer.get("/arena/room/private/message/get?uid=" + peer.uid + "&msg_id=" + msgId)
                    .optJSONObject("message") != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void notificationOpensLabChat() throws Exception {
        int me = AppHarness.login("13931600001");
        ChatPeer aqing = new ChatPeer(10002);
        aqing.befriend(me);
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        // Storage permissions are granted up front for the picture sends later on.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The chat opened once from 阿青's profile, then left.
        ProfileApi.showUserCard(activity, 10002);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "发消息") != null));
        tap(AppHarness.findText(root, "发消息"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, ChatRoomView.class) != null));
        // Leaves the chat, so it is closed when the notification later opens it.
        AppUiManager.getInstance().handleBack();

        // A privity card and the notice that 阿青 said hi on it, sent from this user's side: only the
        // room's history brings them here.
        ChatPeer self = new ChatPeer(me);
        // body is reused: the second post's put of "content" replaces the first one's, while the
        // uids and type stay.
        JSONObject body = new JSONObject().put("source_uid", me).put("target_uid", 10002).put("type", "system");
        JSONObject privity = new JSONObject().put("first_user", new JSONObject().put("uid", me)).put("flower", "小红花")
                .put("second_user", new JSONObject().put("uid", 10002)).put("claps", new JSONArray());
        // The card's msg_id is kept so the hi notice can point at it through refer_msg_id.
        long cardId = self.post("/arena/room/private/message/post", body.put("content", new JSONObject()
                .put("content_type", "privity_score_upgrade").put("R", privity.toString()).toString()))
                .getJSONObject("message").getLong("msg_id");
        self.post("/arena/room/private/message/post", body.put("content", new JSONObject().put("refer_msg_id", cardId)
                .put("content_type", "privity_first_claps").put("R", "阿青和你打了招呼").toString()));
        AppHarness.idle(100);

        // In the background 阿青 writes; the notification opens the lab chat.
        NotifyManager.getInstance().setForeground(false);
        aqing.sendText(me, "看到回我");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHarness.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // onNewIntent is protected, so reflection delivers the notification's saved intent to the
        // activity as a tap on it would.
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(activity, shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, PrivateTalkView.class) != null));
        PrivateTalkView talk = AppHarness.find(root, PrivateTalkView.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(talk).toString().contains("看到回我")));

        // Pulled down, the list loads them, and the card is given 阿青's hi.
        List<String> changed = new ArrayList<>();
        talk.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                for (ChatListItem item : talk.getAdapter()) changed.add(item.getData());
            }
        });
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class,
                AppHarness.find(talk, WaPullRecycleView.class), "mListener")).onRefresh();
        assertTrue(AppHarness.waitFor(() -> changed.toString().contains("\"claps\":[10002]")));

        // A text.
        ChatInputBar bar = AppHarness.find(talk, ChatInputBar.class);
        EditText input = bar.getEditText();
        input.setText("晚上见");
        tap(AppHarness.findText(bar, "发送"));
        // Three conditions: the text is shown, its model has a positive message id, and the
        // backend holds that message for 阿青.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(talk, "晚上见") != null
                && last(talk).mMessageId > 0 && stored(aqing, last(talk).mMessageId)));

        // A picture, as the picker answers it.
        ((View) field(ChatInputBar.class, bar, "upImageButton")).performClick();
        // The chat asked for a picker result; a WaPictureSelectActivity is built from that intent
        // by hand.
        Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(WaPictureSelectActivity.class, select).setup().get();
        // A 64x48 PNG in the cache directory serves as the picked photo.
        File png = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = png.getAbsolutePath();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(item);
        // The picker's own request is answered with code 1004 and the extras it reads: the picked
        // items and from_preview.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, 1004,
                new Intent().putExtra("extra_result_items", picked).putExtra("from_preview", true));
        assertTrue(AppHarness.waitFor(() -> "[图片]".equals(last(talk).mSummary)
                && last(talk).mMessageId > 0 && stored(aqing, last(talk).mMessageId)));

        // A GIF and a photo picked together: both are sent.
        File gif = new File(activity.getCacheDir(), "smile.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // Writes bytes decoded from a base64 literal into smile.gif.
            out.write(java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        }
        AppHarness.idle(600);
        ((View) field(ChatInputBar.class, bar, "upImageButton")).performClick();
        select = shadowOf(activity).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(WaPictureSelectActivity.class, select).setup().get();
        ImageItem gifItem = new ImageItem();
        gifItem.path = gif.getAbsolutePath();
        // The list now holds the GIF first, then the PNG picked before: two pictures in one pick.
        picked.add(0, gifItem);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, 1004,
                new Intent().putExtra("extra_result_items", picked).putExtra("from_preview", true));
        assertTrue(AppHarness.waitFor(() -> {
            int sent = 0;
            for (Object o : talk.getTalkModel().getProvider().getSortedItems()) {
                if (o instanceof WaLabChatModel && "[图片]".equals(((WaLabChatModel) o).mSummary)
                        && stored(aqing, ((WaLabChatModel) o).mMessageId)) sent++;
            }
            // Three stored picture messages: the one sent before plus the two from this pick.
            return sent == 3;
        }));

        // The more menu (the title bar's button): a remark, then block.
        Object header = field(PrivateTalkView.class, talk, "titleBar");
        View more = (View) field(header.getClass(), header, "avatarView");
        tap(more);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "设置备注名") != null));
        tap(AppHarness.findText(root, "设置备注名"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, InputDialog.class) != null));
        InputDialog dialog = AppHarness.find(root, InputDialog.class);
        AppHarness.find(dialog, EditText.class).setText("青青");
        tap(dialog.getActionButton());
        // The room id is read from the talk model for the remark query.
        String room = talk.getTalkModel().mRoomId;
        assertTrue(AppHarness.waitFor(() -> {
            try {
                // The backend's record of this user's room must list 青青 among its remarks.
                return aqing.get("/arena/room/private/get?uid=" + me + "&room=" + room)
                        .getJSONObject("result").getJSONArray("remarks").toString().contains("青青");
            } catch (Exception e) {
                return false;
            }
        }));
        // The same title-bar button reopens the menu, this time for 拉黑.
        tap(more);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "拉黑") != null));
        tap(AppHarness.findText(root, "拉黑"));
        assertTrue(AppHarness.waitFor(() -> {
            try {
                // Passes once the backend reports 10002 as blocked for this user.
                return aqing.get("/arena/user/block/get?uid=" + me + "&other_uid=10002").getBoolean("blocked");
            } catch (Exception e) {
                return false;
            }
        }));

        // The unlock phrase asks for the passphrase.
        input.setText("美男子王小明");
        tap(AppHarness.findText(bar, "发送"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "请输入口令") != null));
    }
}
