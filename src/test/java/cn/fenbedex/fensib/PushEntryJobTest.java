package cn.fenbedex.fensib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.framework.push.WaPushService;
import cn.fenbedex.fensib.third_part.getui.GIntentService;

import unnamed.ChatRoomView;

/**
 * Opening the app from outside: a "talkmoment:" token on the clipboard at start, a pushed
 * notification, and the local page server's /main?group= link; a ?room= link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushEntryJobTest {

    @Test
    public void clipboardNotificationAndPageServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHarness.login("13800000001");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        AppHarness.idle(1000);

        // A group's token copied elsewhere, then the app's icon tapped: the running activity gets
        // the new intent and opens the group.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "talkmoment:?group=photo&time=" + System.currentTimeMillis()));
        activity.onNewIntent(new Intent(app, WaMainActivity.class));
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).contains("摄影小组")));

        // A push: 阿青 likes 小林's post (the seed's first, 5001); the backend pushes it through the
        // Getui stand-in to the intent service, whose notification opens the list of likes with her like.
        StandInPeer.post("/like_center/user/like/post", "{\"uid\":10002,\"lego_id\":5001}");
        Intent[] push = new Intent[1];
        assertTrue(AppHarness.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && GIntentService.class.getName().equals(next.getComponent().getClassName())) {
                push[0] = next;
            }
            return push[0] != null;
        }));
        Robolectric.buildIntentService(GIntentService.class, push[0]).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("阿青赞了你的帖子", shadowOf(notification).getContentText().toString());
        activity.onNewIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(AppHarness.waitFor(() -> AppUiManager.getInstance().getTopFeature() instanceof GroupNotificationDetailView
                && AppHarness.texts(root).contains("赞了你的帖子")));

        // The local page server: a web page asks for /main?group=books and the app opens it; the launch
        // carries only what the main activity reads.
        Robolectric.buildService(WaPushService.class).create().startCommand(0, 1);
        AppHarness.idle(1000);
        HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.2:10074/main?group=books&from=share").openConnection();
        try (InputStream in = page.getInputStream()) {
            assertEquals("0", new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("err_no"));
        }
        Intent[] opened = new Intent[1];
        assertTrue(AppHarness.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null
                && opened[0].getData() != null));
        assertEquals("books", opened[0].getData().getQueryParameter("group"));
        assertEquals("sampleapp://sampleapp.example/main?group=books", opened[0].getData().toString());
        activity.onNewIntent(opened[0]);
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).contains("读书会")));

        // A ?room= link to a group chat the user is in opens that chat.
        String[] room = new String[1];
        ChatManager.getInstance().createGroupRoom("摄影夜聊", "", "", "", new ArrayList<>(Arrays.asList(10003)),
                "PUBLIC", new ResultCallback<String>() {
                    @Override
                    public void onResult(Exception e, String id) {
                        room[0] = id;
                    }
                });
        assertTrue(AppHarness.waitFor(() -> room[0] != null));
        activity.onNewIntent(new Intent(app, WaMainActivity.class)
                .setData(Uri.parse("sampleapp://sampleapp.example/main?room=" + room[0])));
        assertTrue(AppHarness.waitFor(() -> {
            ChatRoomView chat = AppHarness.find(root, ChatRoomView.class);
            return chat != null && chat.isShown() && AppHarness.texts(chat).toString().contains("摄影夜聊");
        }));
    }
}
