package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A content view with its loading, error and empty states: one of them shows at a time. Tapping the
 * error state runs the retry listener.
 */
public class WaStateLayout extends FrameLayout {

    private View content;
    private final ProgressBar loadingView;
    private final TextView messageView;
    private OnClickListener retryListener;

    public WaStateLayout(Context context) {
        super(context);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setTextColor(0xff999999);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(GONE);
        addView(messageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        if (view != null) {
            addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnRetryListener(OnClickListener listener) {
        this.retryListener = listener;
    }

    public void showLoading() {
        show(false, true, null);
    }

    public void showError() {
        show(false, false, "加载失败，点击重试");
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
    }

    /** The content, or the empty state when there is nothing to show. */
    public void showContent(boolean hasContent) {
        if (hasContent) {
            show(true, false, null);
        } else {
            show(false, false, "暂无内容");
            messageView.setOnClickListener(null);
            messageView.setClickable(false);
        }
    }

    private void show(boolean showContent, boolean loading, String message) {
        if (content != null) {
            content.setVisibility(showContent ? VISIBLE : GONE);
        }
        loadingView.setVisibility(loading ? VISIBLE : GONE);
        messageView.setText(message);
        messageView.setVisibility(message == null ? GONE : VISIBLE);
    }
}
