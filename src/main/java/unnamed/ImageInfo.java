/*
 * Plain holder for an image's width, height and url, with no behavior.
 */
package unnamed;

class ImageInfo {
    int width;
    int height;
    String url;
}
