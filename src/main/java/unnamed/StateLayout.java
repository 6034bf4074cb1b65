/*
 * Layers a content view under empty, error and loading overlays and switches among them. The
 * loading view is added last so it sits on top, and content is inserted at index 0 so every
 * overlay covers it. Each state method returns early while disabled is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

public class StateLayout extends FrameLayout {
    private LoadingView loadingView;
    private View content;

    private EmptyStateView emptyView;
    private NetworkErrorView errorView;
    private boolean disabled = false;

    public StateLayout(@NonNull Context context) {
        super(context);
        emptyView = new EmptyStateView(context);
        emptyView.setVisibility(GONE);
        addView(emptyView);

        errorView = new NetworkErrorView(context);
        errorView.setVisibility(GONE);
        addView(errorView);

        loadingView = new LoadingView(context);
        addView(loadingView);
    }

    /**
     * The empty view takes the text and icon settings; contentVisible false hides the empty view
     * and stops loading at once. The loading backdrop is white unless transparentBackground is
     * set.
     */
    public void setConfig(LayoutConfig config) {
        emptyView.setConfig(config);
        if (!config.contentVisible) {
            showContent(false);
        }
        if (config.transparentBackground) {
            loadingView.setBackgroundColor(Color.TRANSPARENT);
        } else if (config.whiteBackground) {
            loadingView.setBackgroundColor(Color.WHITE);
        } else {
            loadingView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Hides or shows the empty state and stops the spinner; the error view's visibility is left as
     * it is, so only showLoading and hideAll clear it.
     */
    public void showContent(boolean empty) {
        if (disabled) {
            return;
        }
        if (empty) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
        loadingView.stop();
    }

    public void showLoading() {
        if (disabled) {
            return;
        }
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        loadingView.start();
    }

    public void hideAll() {

        if (disabled) {
            return;
        }
        loadingView.stop();
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void showError() {
        if (disabled) {
            return;
        }
        loadingView.stop();
        errorView.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        if (disabled) {
            return;
        }
        loadingView.stop();
    }

    public void setContentPadding(int paddingTop, int paddingBottom) {
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
    }

    /** The empty state's text colour over its background colour. */
    public void setThemeColors(int color, int background) {
        emptyView.setMessageColor(color, background);
    }

    /** The result of a load came in: the content shows, with the empty state when it is empty. */
    public void showResult(boolean empty) {
        showContent(empty);
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    public void setOnRetryListener(final View.OnClickListener listener) {
        // The wrapper switches to the loading state before calling listener, so a retry shows the
        // spinner at once; a null listener just shows loading.
        errorView.setOnRetry(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                showLoading();
                if (listener != null) {
                    listener.onClick(v);
                }

            }
        });
    }

    /**
     * Any earlier content still attached is removed first so only one content view is a child at a
     * time.
     */
    public void setContent(View v) {
        if (content != null && indexOfChild(content) != -1) {
            removeView(content);
        }
        content = v;
        addView(content, 0);
    }
}
