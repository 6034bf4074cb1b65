/*
 * Footer for a paged list that drives its own page requests through a five-state machine. A
 * listener set with setActionInterface is called whenever the footer asks for more, and
 * requestMore switches to loading before calling it. The list's code then calls reset, showNoMore,
 * showEmpty or showError to move it on; WaRecycleAdapter.addAll also resets a loading footer. Only
 * ready and error respond to taps, and only ready asks again when the footer is reattached. The
 * many alias methods all funnel into setState, which also makes the footer visible.
 */
package cn.fenbedex.fensib.framework.yang.recycleview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.UiUtils;

/**
 * The footer of a paged list. In the ready state it asks for the next page as soon as it comes
 * into view (or is tapped); while loading it shows a spinner; after an error a tap retries; the
 * no-more and empty states only show their text.
 */
public class LoadMoreController extends LinearLayout {

    public static final int STATE_READY = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_ERROR = 4;

    private final ProgressBar mProgress;
    private final TextView mStateText;
    private LoadMoreFooter.OnLoadMoreListener mListener;
    /**
     * Starts ready, so a footer attached before any other call asks for the first page at once.
     */
    private int mState = STATE_READY;
    /**
     * Kept apart from the shown text so setEmptyText can change it before showEmpty is called.
     */
    private String mEmptyText = "暂无内容";

    public LoadMoreController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = UiUtils.dpToPx(context, 16);
        setPadding(0, padding, 0, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mProgress = new ProgressBar(context);
        int size = UiUtils.dpToPx(context, 20);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = UiUtils.dpToPx(context, 8);
        addView(mProgress, progressParams);

        mStateText = new TextView(context);
        mStateText.setTextSize(13);
        mStateText.setTextColor(0xff999999);
        addView(mStateText);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading, no-more and empty ignore taps, so a second request can't start while
                // one is running.
                if (mState == STATE_READY || mState == STATE_ERROR) {
                    requestMore();
                }
            }
        });
        // Puts the views into the ready state; the listener is still null here, so nothing is
        // requested yet.
        reset();
    }

    public void setActionInterface(LoadMoreFooter.OnLoadMoreListener listener) {
        mListener = listener;
    }

    public int getState() {
        return mState;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A RecyclerView attaches the footer when it scrolls into view, so reaching the list's end
        // in the ready state fetches the next page without a tap. Loading and finished states skip
        // this.
        if (mState == STATE_READY) {
            requestMore();
        }
    }

    private void requestMore() {
        // Without a listener the footer stays ready and its text is unchanged.
        if (mListener == null) {
            return;
        }
        // Loading is shown before the listener runs, so a listener that answers synchronously with
        // reset or showNoMore ends in its own state instead of being overwritten by loading.
        showLoading();
        mListener.onLoadMore();
    }

    private void setState(int state, String text) {
        mState = state;
        // Every state change makes the footer visible again, undoing hide(), and shows the text
        // again, undoing hideState().
        setVisibility(VISIBLE);
        mProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mStateText.setVisibility(VISIBLE);
        mStateText.setText(text);
    }

    /** Back to ready: the next time the footer shows, the next page is asked for. */
    public void reset() {
        setState(STATE_READY, "点击加载更多");
    }

    public void showReady() {
        reset();
    }

    public void finishLoading() {
        reset();
    }

    public void stopLoading() {
        reset();
    }

    public void showLoading() {
        setState(STATE_LOADING, "正在加载...");
    }

    public void startLoading() {
        showLoading();
    }

    public void showFooterLoading() {
        showLoading();
    }

    public void showNoMore() {
        setState(STATE_NO_MORE, "没有更多了");
    }

    public void onNoMoreData() {
        showNoMore();
    }

    /** The list reached the number of items it may show. */
    public void showLimitTip() {
        // Uses the no-more state, so the tip ignores taps and reattaching requests nothing.
        setState(STATE_NO_MORE, "只显示最近的内容");
    }

    public void showEmpty() {
        setState(STATE_EMPTY, mEmptyText);
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        // While another state is showing, only the stored text changes; showEmpty uses it later.
        if (mState == STATE_EMPTY) {
            mStateText.setText(text);
        }
    }

    public void showError() {
        setState(STATE_ERROR, "加载失败，点击重试");
    }

    public void showLoadFailed() {
        showError();
    }

    public void onLoadFailed() {
        showError();
    }

    public void onLoadError() {
        showError();
    }

    public void setStateText(String text) {
        // Changes only the text; the state and how taps behave stay as they are.
        mStateText.setText(text);
    }

    public void setHintText(String text) {
        setStateText(text);
    }

    public void setCurrentStateText(String text) {
        setStateText(text);
    }

    /** Keeps the footer's room but shows neither spinner nor text. */
    public void hideState() {
        mProgress.setVisibility(GONE);
        mStateText.setVisibility(INVISIBLE);
    }

    public void setThemeColors(int textColor, int backgroundColor) {
        mStateText.setTextColor(textColor);
        setBackgroundColor(backgroundColor);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
