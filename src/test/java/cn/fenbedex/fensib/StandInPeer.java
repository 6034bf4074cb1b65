package cn.fenbedex.fensib;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * What the other side of a chat does in the job tests: requests to the stand-in made as another
 * user (it names the caller by the uid a request carries when no token is sent), and a tap on
 * the view that listens for a shown text.
 */
public final class StandInPeer {

    private StandInPeer() {
    }

    /** POSTs a JSON body as whoever its "uid" names; returns the reply's "result". */
    public static JSONObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fensib.backend") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).optJSONObject("result");
        }
    }

    /** Makes two users friends: a request from the first, accepted by the second. */
    public static void befriend(int uid, int other) throws Exception {
        post("/arena/user/friend/application/send", "{\"uid\":" + uid + ",\"target_uid\":" + other + "}");
        post("/arena/user/friend/application/accept", "{\"uid\":" + other + ",\"source_uid\":" + uid
                + ",\"target_uid\":" + other + "}");
    }

    /** Types a pay password on the password dialog's number keyboard. */
    public static void typePassword(View root, String digits) throws InterruptedException {
        unnamed.PasswordDialog dialog = AppHarness.find(root, unnamed.PasswordDialog.class);
        assertNotNull(dialog);
        unnamed.NumberKeyboard keyboard = AppHarness.find(dialog, unnamed.NumberKeyboard.class);
        keyboard.show();
        for (char digit : digits.toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(digit)).performClick();
            AppHarness.idle(50);
        }
    }

    /** Clicks the view or its nearest ancestor that listens for clicks. */
    public static void tap(View view) {
        assertNotNull(view);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull(view);
        view.performClick();
    }
}
