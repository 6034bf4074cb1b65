/*
 * Checks that UserManager reads its login state from AppConfig: onLoginSuccess writes uid and
 * token there, resetProfile clears them, and values set straight in AppConfig show through the
 * manager. setUp gives WaApplication.appContext and AppConfig the test application before each
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.WaApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfraUserManagerTest {

    @Before
    public void setUp() {
        WaApplication.appContext = RuntimeEnvironment.getApplication();
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginStateIsTheOneAppConfigKeeps() throws Exception {
        UserManager users = UserManager.getInstance();
        assertFalse(users.hasSession());

        // Worked: uid 42, token "tk" and name "小明" become AppConfig's uid and token and the
        // manager's nickname.
        users.onLoginSuccess(new JSONObject("{\"uid\":42,\"token\":\"tk\",\"name\":\"小明\",\"phone\":\"13800000000\"}"));
        assertTrue(AppConfig.isLogin());
        assertEquals(42, AppConfig.getUid());
        assertEquals("tk", AppConfig.getUserToken());
        assertEquals(42, users.getUserId());
        assertTrue(users.hasSession());
        assertTrue(users.isAccountReady());
        assertEquals("小明", users.getNickname());

        // After resetProfile the login flag is false and the uid is 0.
        users.resetProfile();
        assertFalse(AppConfig.isLogin());
        assertEquals(0, AppConfig.getUid());
        assertFalse(users.hasSession());

        // A session stored straight in AppConfig is the manager's too.
        AppConfig.setUid(7);
        AppConfig.setLogin(true);
        // Setting only AppConfig's uid 7 and login flag makes the manager report a session for
        // user 7.
        assertTrue(users.hasSession());
        assertEquals(7, users.getUserId());
    }
}
