/*
 * Pins how ImageUrlUtil turns stored image keys into addresses: bare or slash-prefixed keys go to
 * the media CDN host, protocol-relative addresses get https, full addresses stay, and null becomes
 * an empty string. Thumbnail helpers add an imageView2 query, 200 square for thumbnails and 120
 * for avatars, only to a plain address on that CDN host.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageUrlUtilMediaTest {

    @Test
    public void keysBecomeCdnUrlsAndFullUrlsStay() {
        assertEquals("https://media-cdn.example/ugc/img_1.jpg", ImageUrlUtil.toFullUrl("ugc/img_1.jpg"));
        assertEquals("https://media-cdn.example/ugc/img_1.jpg", ImageUrlUtil.toFullUrl("/ugc/img_1.jpg"));
        assertEquals("https://files.example/a.png", ImageUrlUtil.toFullUrl("//files.example/a.png"));
        assertEquals("http://other.example/a.png", ImageUrlUtil.toFullUrl("http://other.example/a.png"));
        assertEquals("", ImageUrlUtil.toFullUrl(null));
    }

    @Test
    public void thumbnailsAskTheOwnCdnOnly() {
        assertEquals("https://media-cdn.example/a.jpg?imageView2/1/w/200/h/200/format/jpg/q/75|imageslim",
                ImageUrlUtil.getThumbnailUrl("a.jpg"));
        assertEquals("https://media-cdn.example/a.jpg?imageView2/1/w/120/h/120/format/jpg/q/75|imageslim",
                ImageUrlUtil.toAvatarUrl("https://media-cdn.example/a.jpg"));
        // An address that already has a query, or one on another host, is returned unchanged.
        assertEquals("https://media-cdn.example/a.jpg?x=1", ImageUrlUtil.getThumbUrl("https://media-cdn.example/a.jpg?x=1"));
        assertEquals("https://other.example/a.jpg", ImageUrlUtil.thumbnailUrl("https://other.example/a.jpg"));
    }
}
