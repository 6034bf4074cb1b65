package cn.fenbedex.fensib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.framework.share.ShareItemView;
import cn.fenbedex.fensib.group.GroupThreadCard;
import cn.fenbedex.fensib.universe.contact.ContactView;

import unnamed.HttpClient;
import unnamed.IconButton;
import unnamed.SwipePager;
import unnamed.UserManager;

/**
 * What the job tests share: the backend stand-in, a user logged in through UserManager with the
 * code the stand-in sends, the main activity as the launcher hands over to it, and a main looper
 * that runs in real time while replies arrive.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** Runs the main looper until the condition holds (false after 500 rounds: 10 s of wall and looper clock at least). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the looper with layout and draw passes, in which pages slide in and out, until the condition holds. */
    public static boolean drawnUntil(View root, BooleanSupplier condition) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        return waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            root.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper in real time for a while. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long clockEnd = SystemClock.uptimeMillis() + millis;
        while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < clockEnd) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Logs in (registering on first use) the user of this phone; returns the uid. */
    public static int login(String phone) throws Exception {
        StandInBackend.start();
        UserManager users = UserManager.getInstance();
        final String[] reply = new String[1];
        users.initUserId(true, new ValueResultCallback<String>() {
            @Override
            public void onResult(String result) {
                reply[0] = String.valueOf(result);
            }
        });
        waitFor(() -> reply[0] != null);
        String response = call(cb -> users.requestVerifyCode(phone, "login", cb));
        String code = StandInBackend.lastCode(phone);
        response = call(cb -> users.loginWithCaptcha(phone, code, cb));
        JSONObject result = new JSONObject(response).optJSONObject("result");
        int errCode = result == null ? 0 : result.optInt("err_code");
        if (errCode == 1009 || errCode == 1005) {
            response = call(cb -> users.register(phone, "", code, cb));
            result = new JSONObject(response).getJSONObject("result");
        }
        users.onLoginSuccess(result);
        return users.getUserId();
    }

    /** Launches the main activity as SplashActivity does and lets it settle. */
    public static WaMainActivity launchMain() throws Exception {
        StandInBackend.start();
        WaMainActivity activity = (WaMainActivity) StartScreen.startActivity(
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WaMainActivity.class));
        idle(500);
        // The test clock restarts with each class while the last click time is static.
        unnamed.ClickGuard.reset();
        return activity;
    }

    /** Closes the invite card (输入邀请码) that the start shows a new user, by a touch beside it. */
    public static void closeInviteCard(View root) throws InterruptedException {
        if (!waitFor(() -> findText(root, "领取") != null)) {
            throw new AssertionError("no invite card: " + texts(root));
        }
        touch(root, 5, 5);
        waitFor(() -> findText(root, "领取") == null);
    }

    /**
     * Opens the first post card's 更多 in list with a touch through the window, once list has slid
     * fully on, and taps item in the menu that it shows. False if either never shows.
     */
    public static boolean pickCardMenu(View root, View list, String item) throws InterruptedException {
        View more = find(find(list, GroupThreadCard.class), IconButton.class);
        int[] xy = new int[2];
        if (!drawnUntil(root, () -> {
            list.getLocationInWindow(xy);
            return xy[0] == 0;
        })) {
            return false;
        }
        more.getLocationInWindow(xy);
        idle(500); // a user's pause between taps
        touch(root, xy[0] + more.getWidth() / 2, xy[1] + more.getHeight() / 2);
        if (!waitFor(() -> shareItem(root, item) != null)) {
            return false;
        }
        idle(500);
        shareItem(root, item).performClick();
        return true;
    }

    private static View shareItem(View view, String title) {
        if (view instanceof ShareItemView && title.equals(((ShareItemView) view).getTitle())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shareItem(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap at this point of the window, delivered as the window delivers touches. */
    public static void touch(View root, int x, int y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** Turns the home pager to the contacts tab and waits for this text on it. */
    public static ContactView contactsTab(View root, String text) throws InterruptedException {
        find(root, SwipePager.class).setCurrentItem(1, false);
        ContactView contacts = find(root, ContactView.class);
        if (!waitFor(() -> findText(contacts, text) != null)) {
            throw new AssertionError(text + " not in " + texts(contacts));
        }
        return contacts;
    }

    /** Runs the looper, starting each activity the app asks for; returns the one on top. */
    public static Activity follow(Activity activity, long millis) throws InterruptedException {
        return StartScreen.run(activity, millis);
    }

    /** The texts shown under a view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The first shown view whose text is this text, or null. */
    public static View findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public interface Request {
        void send(HttpClient.Callback callback);
    }

    /** Sends one request through the app's HTTP client and waits for its reply body. */
    public static String call(Request request) throws InterruptedException {
        final String[] reply = new String[1];
        request.send(new HttpClient.Callback() {
            @Override
            public void done(Exception e, String result) {
                reply[0] = result == null ? "" : result;
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
