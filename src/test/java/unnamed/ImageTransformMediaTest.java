/*
 * Checks the sizing of chat images: a circle crop that always gives its configured square,
 * BitmapSizeCalculator's width and height limits and ImageResizeTransform applying them, and
 * FluentImageView placing a child image against its parent. The mdpi qualifier makes one dp one
 * pixel, so the limits read directly as pixel counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "mdpi")
public class ImageTransformMediaTest {

    @Test
    public void circleCropGivesTheAskedSquare() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The 300x300 target is ignored: the output is 48x48 from the constructor, and a 200x100
        // source still comes out square.
        Bitmap out = new CircleCropTransformation(app, 48).transform(new BitmapPoolAdapter(), source, 300, 300);
        assertEquals(48, out.getWidth());
        assertEquals(48, out.getHeight());
    }

    @Test
    public void tallPictureIsScaledToTheChatWidthAndClipped() {
        Application app = RuntimeEnvironment.getApplication();
        BitmapSizeCalculator calculator = new BitmapSizeCalculator(app);
        // At mdpi: at most 200 wide and 300 high, at least 60.
        BitmapSizeCalculator.SizeParam size = calculator.calculate(400, 1000);
        assertEquals(200, size.getWidth());
        assertEquals(500, size.fullHeight);
        assertEquals(300, size.getHeight());
        assertTrue(size.heightClipped);

        Bitmap out = new ImageResizeTransform(app, calculator)
                .transform(new BitmapPoolAdapter(), Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888), 0, 0);
        assertEquals(200, out.getWidth());
        assertEquals(300, out.getHeight());

        // 30x20 is under the 60 minimum, so it is scaled up by 2 to 60x40, keeping its aspect
        // ratio.
        BitmapSizeCalculator.SizeParam small = calculator.calculate(30, 20);
        assertEquals(60, small.getWidth());
        assertEquals(40, small.getHeight());
    }

    @Test
    public void childImageIsPlacedWithItsParent() {
        FluentImageView child = new FluentImageView(RuntimeEnvironment.getApplication());
        FluentImageView parent = new FluentImageView(RuntimeEnvironment.getApplication()).addChildImage(child);
        // A 40 px parent laid out at (10, 20) puts the child at the same left edge 10 and bottom
        // 20 + 40 = 60.
        parent.measureSquare(40);
        parent.layoutAt(10, 20);
        assertEquals(10, child.getLeft());
        assertEquals(60, child.getBottom());
    }
}
