package unnamed;

import com.bumptech.glide.request.transition.Transition;

/**
 * The app's name for the Glide Transition handed to a FileTarget with its resource.
 */
public final class FileTransition<R> {
    private final Transition<? super R> transition;

    public FileTransition(Transition<? super R> transition) {
        this.transition = transition;
    }

    public Transition<? super R> getTransition() {
        return transition;
    }
}
