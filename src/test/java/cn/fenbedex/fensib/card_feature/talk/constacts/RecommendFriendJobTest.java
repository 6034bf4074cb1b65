package cn.fenbedex.fensib.card_feature.talk.constacts;

import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaMainActivity;

/**
 * The recommended chat partners page lists the stand-in's users who are not yet friends,
 * with their signatures. No screen of the app opens the page, so the test shows it over the main
 * activity the way the app shows its pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendFriendJobTest {

    @Test
    public void listsRecommendedStrangers() throws Exception {
        AppHarness.login("13924000001");
        WaMainActivity main = AppHarness.launchMain();
        WaWholeRecommendFriend page = new WaWholeRecommendFriend(main);
        AppUiManager.getInstance().showView(page);

        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(page).contains("推荐的聊友")
                && AppHarness.texts(page).contains("小林") && AppHarness.texts(page).contains("周末做饭")));
    }
}
