package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The app's name for Glide's SimpleTarget (a target with no view, used for downloaded files and
 * drawables); Glide's call is handed on with the transition as a FileTransition.
 */
public abstract class FileTarget<R> extends SimpleTarget<R> {

    public abstract void onResourceReady(@NonNull R resource, @Nullable FileTransition<? super R> transition);

    @Override
    public void onResourceReady(@NonNull R resource, @Nullable Transition<? super R> transition) {
        onResourceReady(resource, transition == null ? null : new FileTransition<R>(transition));
    }
}
