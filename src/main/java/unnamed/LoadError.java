package unnamed;

import com.bumptech.glide.load.engine.GlideException;

/**
 * The app's name for the GlideException that an ImageLoadListener receives; it carries Glide's
 * exception as its cause.
 */
public class LoadError extends Exception {

    public LoadError(GlideException cause) {
        super(cause.getMessage(), cause);
    }
}
