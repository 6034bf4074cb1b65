package cn.fenbedex.fensib.framework.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaMainActivity;
import unnamed.ThemeImagePanel;
import unnamed.WebViewContainer;

/** A link opens as an in-app web page whose page asks the "wa_interface" bridge to show an image and a toast. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebPageJobTest {

    @Test
    public void linkOpensPageAndBridgeShowsImage() throws Exception {
        AppHarness.login("13939000001");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        AppHarness.idle(500);
        // what a news card's click handler does with its link
        AppUiManager.getInstance().openCard("https://news.example/today.html");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, WebViewContainer.class) != null));
        WebViewContainer card = AppHarness.find(root, WebViewContainer.class);
        WebContainerView page = AppHarness.find(card, WebContainerView.class);
        assertTrue(page.getWebView().getUrl().endsWith("today.html"));

        page.onJsEvent("open_image", "https://image.example/seed/sunset.png");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, ThemeImagePanel.class) != null));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, SubsamplingScaleImageView.class).hasImage()));
        page.onJsEvent("show_success_toast", "报名成功");
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "报名成功") != null));

        // the page reads the user's token over the bridge (on the bridge's thread); a linked page elsewhere gets none
        WebContainerView other = AppHarness.find(AppUiManager.getInstance().createCard("https://www.wikipedia.org/", false), WebContainerView.class);
        String[] token = new String[2];
        new Thread(() -> { token[0] = page.getToken(); token[1] = other.getToken(); }).start();
        assertTrue(AppHarness.waitFor(() -> token[1] != null));
        assertEquals(AppConfig.getUserToken(), token[0]);
        assertEquals("", token[1]);
    }
}
