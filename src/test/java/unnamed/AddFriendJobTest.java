/*
 * Drives friend-adding flows in the Robolectric app and checks friendships against the backend
 * named by the fensib.backend system property. tap() resets ClickGuard and then clicks the nearest
 * clickable ancestor of a found text. get() and status() read backend JSON over HTTP. PhoneBook is
 * a content provider that one test registers under ContactsContract.AUTHORITY; it answers every
 * query with two fixed rows, so the match page has contacts to list. Each test logs in, launches
 * WaMainActivity and opens the contacts tab, then taps through pages that it finds by class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.card_feature.talk.constacts.WaContactsView;
import cn.fenbedex.fensib.universe.contact.ContactView;
import cn.fenbedex.fensib.universe.contact.new_friend.NewFriendView;

/**
 * From the contacts tab, "添加朋友" → "ID/手机号" finds a user by phone, opens the profile, and
 * "添加到通讯录" on a stranger sends a friend request the stand-in keeps pending; a request shows
 * in "新的朋友" with its sender and text and "接受" makes friends; "手机通讯录匹配" lists the
 * phone's contacts and invites one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddFriendJobTest {

    /**
     * Resetting ClickGuard before every tap keeps the timing of an earlier tap from affecting this
     * one.
     */
    private static void tap(View text) {
        ClickGuard.reset();
        View v = text;
        // Found texts are often not clickable themselves, so the loop climbs the parents. It stops
        // at the first clickable view or at a parent that is not a View, such as the view root,
        // and clicks whatever it stopped on.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static int status(int uid, int other) throws Exception {
        // acceptRequestFromNewFriends expects status 1 in both directions once a request has been
        // accepted.
        return new JSONObject(get("/arena/user/friend/status?uid=" + uid + "&other_uid=" + other)).getInt("status");
    }

    private static String get(String path) throws Exception {
        // The path is appended as is, so query values go unencoded; that works here because only
        // numeric ids are passed.
        try (InputStream in = new URL(System.getProperty("fensib.backend") + path).openStream()) {
            // The whole body is read as UTF-8, and try-with-resources closes the stream.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The phone's address book, where the host holds it. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded, so Robolectric can route queries to
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs exactly as many values as the projection has columns, so this provider
            // answers only two-column projections.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The numbers contain spaces, a +86 prefix and dashes; the match test expects them
            // shown as 13800000003 and 13900009999.
            cursor.addRow(new Object[]{"老周", "138 0000 0003"});
            cursor.addRow(new Object[]{"王姐", "+86 139-0000-9999"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: getType, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void acceptRequestFromNewFriends() throws Exception {
        AppHarness.login("13800000001");
        get("/arena/user/friend/application/send?source_uid=10003&target_uid=10001");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        // contactsTab opens the contacts tab and waits until the text 老周 shows, which is the entry
        // tapped next.
        ContactView contacts = AppHarness.contactsTab(root, "老周");

        tap(AppHarness.findText(contacts, "老周"));
        // Both the sender's name and the request text must be on the new-friend page before it is
        // accepted.
        assertTrue(AppHarness.waitFor(() -> {
            NewFriendView page = AppHarness.find(root, NewFriendView.class);
            return page != null && AppHarness.texts(page).contains("老周")
                    && AppHarness.texts(page).contains("请求添加你为好友");
        }));
        tap(AppHarness.findText(AppHarness.find(root, NewFriendView.class), "接受"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "已添加") != null));
        // Acceptance counts only when the backend reports status 1 from both sides.
        assertEquals(1, status(10001, 10003));
        assertEquals(1, status(10003, 10001));
    }

    @Test
    public void matchPhoneContactsAndInvite() throws Exception {
        // Registering PhoneBook under the contacts authority sends the app's contact queries to
        // it, and READ_CONTACTS is granted so the app can run them.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppHarness.login("13922000002");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        ContactView contacts = AppHarness.contactsTab(root, "添加朋友");
        tap(AppHarness.findText(contacts, "添加朋友"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, AddFriendPage.class) != null
                && AppHarness.findText(AppHarness.find(root, AddFriendPage.class), "手机通讯录匹配") != null));
        tap(AppHarness.findText(AppHarness.find(root, AddFriendPage.class), "手机通讯录匹配"));

        assertTrue(AppHarness.waitFor(() -> {
            WaContactsView page = AppHarness.find(root, WaContactsView.class);
            // Both rows must appear with normalised numbers: 老周 with 加好友, 王姐 with 邀请, plus the
            // summary text for one contact to invite.
            return page != null && AppHarness.texts(page).containsAll(java.util.Arrays.asList(
                    "老周", "13800000003", "加好友", "王姐", "13900009999", "邀请", "1位好友可邀请"));
        }));
        // Tapping 邀请 succeeds when the label turns into 已邀请.
        tap(AppHarness.findText(AppHarness.find(root, WaContactsView.class), "邀请"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(AppHarness.find(root, WaContactsView.class), "已邀请") != null));
    }

    @Test
    public void findByPhoneAndSendRequest() throws Exception {
        AppHarness.login("13922000001");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        ContactView contacts = AppHarness.contactsTab(root, "添加朋友");

        tap(AppHarness.findText(contacts, "添加朋友"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, AddFriendPage.class) != null
                && AppHarness.findText(AppHarness.find(root, AddFriendPage.class), "ID/手机号") != null));
        tap(AppHarness.findText(AppHarness.find(root, AddFriendPage.class), "ID/手机号"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, SearchView.class) != null));
        SearchView search = AppHarness.find(root, SearchView.class);
        // Typing the phone number into the search input runs the search, and the first result row
        // is waited for before it is tapped.
        AppHarness.find(search, SearchInputBar.class).getEditTextView().setText("13800000003");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(search, ItemRow.class).isShown()));
        tap(AppHarness.find(search, ItemRow.class));

        assertTrue(AppHarness.waitFor(() -> {
            UserProfileView profile = AppHarness.find(root, UserProfileView.class);
            // The profile counts as loaded only when it is shown with the found user's text 周末做饭.
            return profile != null && profile.isShown() && AppHarness.texts(profile).contains("周末做饭");
        }));
        UserProfileView profile = AppHarness.find(root, UserProfileView.class);
        View[] add = new View[1];
        // add is a one-element array because a lambda can only capture effectively final locals;
        // the lambda both stores the found view and tests it.
        assertTrue(AppHarness.waitFor(() -> (add[0] = AppHarness.findText(profile, "添加到通讯录")) != null));
        tap(add[0]);
        // The 500 ms idle lets the request go out before the status is read.
        AppHarness.idle(500);

        AtomicReference<Integer> status = new AtomicReference<>();
        // The status is read through the app's UserManager. A 0 here, against the 1 that
        // acceptance gives, shows that sending the request made no friendship by itself.
        UserManager.getInstance().fetchFriendStatus(10003, new ResultCallback<Integer>() {
            @Override
            public void onResult(Exception e, Integer s) {
                status.set(s);
            }
        });
        assertTrue(AppHarness.waitFor(() -> status.get() != null));
        assertEquals(0, (int) status.get());
    }
}
