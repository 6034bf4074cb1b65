/*
 * Saves one article as a favourite for a freshly logged-in user by posting it straight to the
 * favourites endpoint, then drives the running app to find it. The test turns the main pager to
 * the "mine" page and taps 收藏 there. It then checks that MyCollectPage lists the title and source,
 * and that tapping the title makes a WebView load the article's URL. A private tap helper stands
 * in for a finger on any text view.
 */
package cn.fenbedex.fensib.home.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaNewsModel;
import unnamed.HttpClient;
import unnamed.SwipePager;

/**
 * An article saved as a favourite is listed under the "mine" tab's 收藏 entry with its title
 * and source, and a tap opens the article itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollectJobTest {

    /**
     * Taps a text the way a finger does, a moment after the last tap: the nearest clickable view
     * holding it takes the click.
     */
    private static void tap(View text) {
        unnamed.ClickGuard.reset();
        View v = text;
        // Climbing stops at the decor view, whose parent is not a View, so with no clickable
        // ancestor the top view gets the click.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void aSavedArticleIsListedAndOpens() throws Exception {
        // The uid that login returns goes into the favourite's body, so the saved item belongs to
        // this session's user.
        int uid = AppHarness.login("13928100001");
        WaNewsModel article = new WaNewsModel();
        article.mTitle = "秋天的第一杯茶";
        article.mUrl = "https://news.example/tea.html";
        article.mSource = "茶话";
        JSONObject body = new JSONObject().put("uid", uid).put("content", article.toString());
        // A one-element array lets the anonymous callback hand its reply back to the test method.
        final String[] saved = new String[1];
        HttpClient.post("https://api.app.example/like_center/user/article/favorite/post", body.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String reply) {
                // String.valueOf turns a null reply into the text "null", so the wait below ends
                // on any answer, failed or not.
                saved[0] = String.valueOf(reply);
            }
        });
        assertTrue(AppHarness.waitFor(() -> saved[0] != null));

        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        // Index 3 is the page holding MineMenuView, which the next tap searches.
        AppHarness.find(root, SwipePager.class).setCurrentItem(3, false);
        AppHarness.idle(300);
        tap(AppHarness.findText(AppHarness.find(root, unnamed.MineMenuView.class), "收藏"));
        // MyCollectPage is looked up again on each check because it may not exist yet when polling
        // starts.
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, MyCollectPage.class) != null
                && AppHarness.findText(AppHarness.find(root, MyCollectPage.class), "秋天的第一杯茶") != null));
        MyCollectPage page = AppHarness.find(root, MyCollectPage.class);
        assertTrue(AppHarness.texts(page).contains("茶话"));

        tap(AppHarness.findText(page, "秋天的第一杯茶"));
        // Robolectric's WebView shadow records the last URL passed to loadUrl, which is compared
        // with the saved mUrl.
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, WebView.class) != null
                && "https://news.example/tea.html".equals(shadowOf(AppHarness.find(root, WebView.class)).getLastLoadedUrl())));
    }
}
