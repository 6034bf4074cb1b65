/*
 * Stacks a search input, a thin divider and a face panel vertically, and filters the panel by the
 * typed text. Each text change cancels and re-posts searchRunnable on this view with a 300 ms
 * delay. Only the last edit within that window reaches filterFaces, which forwards the query to
 * WaFacePanel.filter. Face selections go from the panel straight to the listener given to
 * setFaceSelectListener.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.chat.search.SearchInputView;

import unnamed.ClickGuard;
import unnamed.ViewUtils;

public class FaceSearchView extends ViewGroup {
    private SearchInputView searchBar;
    private WaFacePanel facePanel;
    private View divider;

    // Runs the face filter once typing has paused
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            filterFaces(searchBar.getText().toString());
        }
    };

    public FaceSearchView(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        searchBar = new SearchInputView(getContext());
        searchBar.setHint("搜索表情");
        searchBar.addTextWatcher(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing before posting keeps at most one pending run. For example, edits at 0
                // ms and 200 ms produce a single filter call at 500 ms.
                removeCallbacks(searchRunnable);
                postDelayed(searchRunnable, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addView(searchBar);
        divider = new View(getContext());
        divider.setBackgroundColor(0xffe5e5e5);
        addView(divider);
        facePanel = new WaFacePanel(context);
        addView(facePanel);
    }

    public void setFaceSelectListener(ResultCallback<String> faceSelectListener) {
        facePanel.setFaceSelectListener(faceSelectListener);
    }

    public void filterFaces(String str) {
        facePanel.filter(str);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch in this view, including touches aimed at its children, passes through
        // ClickGuard.handleTouch before normal dispatch.
        ClickGuard.handleTouch(this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The bar gets the full width exactly and a zero height spec, which is UNSPECIFIED, so it
        // chooses its own height.
        searchBar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
        ViewUtils.measureExactly(divider, w, ViewUtils.dpToPx(1));
        // The panel fills what the bar leaves: with h = 600 and a 50 px bar it gets 550. The
        // divider is not subtracted because it overlaps the bar.
        ViewUtils.measureExactly(facePanel, w, h - searchBar.getMeasuredHeight());
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(searchBar, 0, 0);
        // The divider is drawn inside the bar's bottom edge, not below it, so the panel can start
        // exactly at the bar's height.
        ViewUtils.layoutAt(divider, 0, searchBar.getMeasuredHeight() - divider.getMeasuredHeight());
        ViewUtils.layoutAt(facePanel, 0, searchBar.getMeasuredHeight());
    }
}
