/*
 * Adapts Glide's RequestListener: each override wraps Glide's exception and target in the app's
 * LoadError and ImageTarget, calls the matching abstract method, and returns its boolean to Glide,
 * where true means the listener has dealt with the target itself.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The app's name for Glide's RequestListener: Glide's two calls are handed on under the app's
 * types (LoadError, ImageTarget).
 */
public abstract class ImageLoadListener<R> implements RequestListener<R> {

    public abstract boolean onLoadFailed(@Nullable LoadError e, Object model, ImageTarget<R> target, boolean isFirstResource);

    public abstract boolean onResourceReady(R resource, Object model, ImageTarget<R> target, DataSource dataSource, boolean isFirstResource);

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        // A null GlideException stays null instead of being wrapped.
        LoadError error = e == null ? null : new LoadError(e);
        // A fresh ImageTarget wraps the target on every call, so compare getTarget() rather than
        // the wrappers.
        return onLoadFailed(error, model, new ImageTarget<R>(target), isFirstResource);
    }

    @Override
    public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        return onResourceReady(resource, model, new ImageTarget<R>(target), dataSource, isFirstResource);
    }
}
