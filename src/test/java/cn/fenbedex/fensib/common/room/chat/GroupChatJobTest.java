package cn.fenbedex.fensib.common.room.chat;

import static cn.fenbedex.fensib.AppHarness.find;
import static cn.fenbedex.fensib.AppHarness.findText;
import static cn.fenbedex.fensib.AppHarness.waitFor;
import static cn.fenbedex.fensib.StandInPeer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.universe.contact.select.ContactSelectView;
import cn.fenbedex.fensib.universe.contact.select.SearchBar;
import cn.fenbedex.fensib.universe.main.group.view.GroupMembersView;
import unnamed.ChatInfoView;
import unnamed.ChatRoomView;
import unnamed.HeaderBar;

/**
 * "+" → 发起群聊 → pick two friends → the new group room opens; its 群成员 page and its info
 * page list the members the stand-in holds; 删除并退出 closes the info page and the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupChatJobTest {

    @Test
    public void createAGroupFromThePlusMenuAndSeeItsMembers() throws Exception {
        int uid = AppHarness.login("13914000001");
        StandInPeer.befriend(uid, 10001);
        StandInPeer.befriend(uid, 10002);
        // 小林's picture is gone from the image host.
        StandInPeer.post("/profile/user/avatar/post", "{\"uid\":10001,\"avatar_url\":\"https://image.example/avatar/gone\"}");
        WaMainActivity main = AppHarness.launchMain();
        unnamed.ClickGuard.reset(); // taps of earlier tests were timed on another clock
        View root = main.getWindow().getDecorView();
        AppHarness.closeInviteCard(root);

        HeaderBar header = find(root, HeaderBar.class);
        Object content = field(header, HeaderBar.class, "content");
        ((View) field(content, content.getClass(), "moreButton")).performClick();
        assertTrue(waitFor(() -> findText(root, "发起群聊") != null));
        tap(findText(root, "发起群聊"));

        assertTrue(waitFor(() -> find(root, ContactSelectView.class) != null));
        View picker = find(root, ContactSelectView.class);
        assertTrue(drawnFor(root, 600, () -> findText(picker, "小林") != null && findText(picker, "阿青") != null));
        AppHarness.idle(700);
        tap(findText(picker, "小林"));
        AppHarness.idle(700);
        tap(findText(picker, "阿青"));
        boolean picked = waitFor(() -> findText(picker, "确定(2)") != null);
        assertTrue(AppHarness.texts(picker).toString(), picked);
        // Enter pressed twice in the empty search field keeps both picked (only delete unpicks).
        View searchBar = find(picker, SearchBar.class);
        for (int i = 0; i < 2; i++) {
            searchBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            searchBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        AppHarness.idle(700);
        assertTrue(AppHarness.texts(picker).toString(), findText(picker, "确定(2)") != null);
        tap(findText(picker, "确定(2)"));

        // The picker closes the top page 200 ms after the choice; the new room comes after that and stays.
        assertTrue(drawnFor(root, 1000, () -> AppUiManager.getInstance().getTopFeature() instanceof ChatRoomView
                && find(root, ContactSelectView.class) == null && shown((View) AppUiManager.getInstance().getTopFeature())));
        ChatRoomView room = (ChatRoomView) AppUiManager.getInstance().getTopFeature();
        WaTalkModel talk = (WaTalkModel) field(room, ChatRoomView.class, "talkModel");
        assertTrue(talk.mRoomId.startsWith("expert_"));
        // The room's picture is made of the three avatars, though one of them does not load.
        assertTrue(waitFor(() -> talk.mAvatar != null && !talk.mAvatar.isEmpty()));

        AppHarness.idle(700);
        tap(findText(room, "群成员"));
        assertTrue(AppHarness.drawnUntil(root, () -> findText(root, "群成员（3人）") != null && shown(find(root, GroupMembersView.class))));
        AppUiManager.getInstance().handleBack();
        AppHarness.idle(700);
        ((View) field(room, ChatRoomView.class, "settingButton")).performClick();
        assertTrue(AppHarness.drawnUntil(root, () -> shown(find(root, ChatInfoView.class))));
        View info = find(root, ChatInfoView.class);
        assertTrue(waitFor(() -> findText(info, "小林") != null && findText(info, "阿青") != null));

        JSONObject members = StandInPeer.post("/arena/room/expert/members/list", "{\"uid\":" + uid
                + ",\"room\":\"" + talk.mRoomId + "\"}");
        assertEquals(3, members.getInt("total"));

        // 删除并退出 → 确定: the info page and the room close.
        AppHarness.idle(700);
        tap(findText(info, "删除并退出"));
        assertTrue(waitFor(() -> findText(root, "确定") != null));
        AppHarness.idle(1000); // the dialog slides in for 810 ms
        tap(findText(root, "确定"));
        boolean closed = drawnFor(root, 1000, () -> find(root, ChatInfoView.class) == null && find(root, ChatRoomView.class) == null);
        assertTrue(AppUiManager.getInstance().getTopFeature() + " " + AppHarness.texts(root), closed);
    }

    /** Draws the window (pages slide only while drawn) for this long on the looper's clock, then until the condition holds. */
    private static boolean drawnFor(View root, long millis, BooleanSupplier condition) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        long end = SystemClock.uptimeMillis() + millis;
        return waitFor(() -> {
            root.draw(canvas);
            return SystemClock.uptimeMillis() > end && condition.getAsBoolean();
        });
    }

    /** Whether the page has slid fully onto the window, as a user sees it before tapping on it. */
    private static boolean shown(View page) {
        int[] xy = {-1, 0};
        if (page != null) {
            page.getLocationInWindow(xy);
        }
        return xy[0] == 0;
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
