package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

/**
 * The app's name for Glide (com.bumptech.glide.Glide, a served library): every method hands on to
 * Glide. All requests go through one RequestManager bound to the application's lifetime, as
 * Glide's own application-level manager is: Glide's per-activity lookup (Glide.with) needs
 * androidx.fragment, which this build leaves out. Glide's http(s) loader is handed each URL through
 * HttpClient.resolveUrl, so pictures on the backend's hosts come from fensib.backend when it is set.
 */
public final class ImageLoader {
    private static RequestManager appManager;

    private final Glide glide;

    private ImageLoader(Glide glide) {
        this.glide = glide;
    }

    public static synchronized RequestManager with(Context context) {
        if (appManager == null) {
            Context app = context.getApplicationContext();
            Glide.get(app).getRegistry().replace(GlideUrl.class, InputStream.class, new HttpGlideUrlLoader.Factory() {
                @Override
                public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                    return new HttpGlideUrlLoader() {
                        @Override
                        public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                            return super.buildLoadData(new GlideUrl(HttpClient.resolveUrl(url.toStringUrl())), width, height, options);
                        }
                    };
                }
            });
            appManager = new RequestManager(Glide.get(app), new Lifecycle() {
                @Override
                public void addListener(@NonNull LifecycleListener listener) {
                    // The application is always started.
                    listener.onStart();
                }

                @Override
                public void removeListener(@NonNull LifecycleListener listener) {
                    // Nothing is held for an always-started lifecycle.
                }
            }, new RequestManagerTreeNode() {
                @NonNull
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            }, app);
        }
        return appManager;
    }

    public static RequestManager from(Context context) {
        return with(context);
    }

    public static void load(ImageView view, String url) {
        with(view.getContext()).load(url).into(view);
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(Glide.get(context.getApplicationContext()));
    }

    public void clearCache() {
        glide.clearMemory();
    }

    public void onTrimMemory(int level) {
        glide.onTrimMemory(level);
    }

    /** Stops Glide; the next request starts it afresh. */
    public void release() {
        synchronized (ImageLoader.class) {
            appManager = null;
        }
        Glide.tearDown();
    }
}
