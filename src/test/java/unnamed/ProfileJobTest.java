package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaMainActivity;

/**
 * The profile tab shows the logged-in user; its QR card row opens the card with the user's
 * QR code; the "mine" tab's scan row reads that code through the scanner and jumps to the profile
 * it names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobTest {

    /**
     * Taps a text the way a finger does, a moment after the last tap: the nearest clickable view
     * holding it takes the click.
     */
    private static void tap(View text) {
        ClickGuard.reset();
        View v = text;
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void myQrCardScansBackToMyProfile() throws Exception {
        AppHarness.login("13925000001");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        SwipePager pager = AppHarness.find(root, SwipePager.class);

        pager.setCurrentItem(4, false);
        AppHarness.idle(300);
        ProfilePage page = AppHarness.find(root, ProfilePage.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(page).stream().anyMatch(t -> t.matches("ID：\\S+"))));

        tap(AppHarness.findText(page, "二维码名片"));
        AppHarness.idle(300);
        ShareCardView card = AppHarness.find(root, ShareCardView.class);
        assertNotNull(card);
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(card).contains(UserManager.getInstance().getNickname())));
        // The card shows the stand-in's QR code of the card address, read here as the camera
        // would see it.
        ImageView qr = AppHarness.find(card, QrCodeCardView.class).content.qrCodeView;
        assertTrue(AppHarness.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));
        File png = new File(main.getCacheDir(), "card.png");
        try (OutputStream out = new FileOutputStream(png)) {
            ((BitmapDrawable) qr.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppUiManager.getInstance().handleBack();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pager.setCurrentItem(3, false);
        AppHarness.idle(300);
        tap(AppHarness.findText(AppHarness.find(root, MineMenuView.class), "扫一扫"));
        AppHarness.idle(200);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan.intent).setData(Uri.fromFile(png))).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, UserProfileView.class) != null));
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(AppHarness.find(root, UserProfileView.class))
                .contains(UserManager.getInstance().getNickname())));
    }
}
