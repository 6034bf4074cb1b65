package unnamed;

import com.bumptech.glide.request.target.Target;

/**
 * The app's name for the Glide Target that a load reported to an ImageLoadListener went to.
 */
public final class ImageTarget<R> {
    private final Target<R> target;

    public ImageTarget(Target<R> target) {
        this.target = target;
    }

    public Target<R> getTarget() {
        return target;
    }
}
