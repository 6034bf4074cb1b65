/*
 * Full-page contact search opened with an initial query: a search bar over a contact list with a
 * title header, or an empty-result message in the same place. The constructor fills the bar and
 * searches the given query at once. Later edits update the query field and restart a 500 ms
 * delayed search. Responses are applied only if they match the latest query, and a pending search
 * is cancelled on detach.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.ViewUtils;
import unnamed.UiUtils;
import unnamed.SearchInputBar;

public class SearchResultPage extends FrameLayout {
    private SearchInputBar searchBar;
    private WaMainSearchListView resultList;
    private EmptyResultView emptyView;
    private int horizontalPadding;
    private String query;
    private Runnable searchRunnable;

    public SearchResultPage(@NonNull Context context, String query) {
        super(context);

        setBackgroundColor(UiUtils.getPageBackgroundColor());

        horizontalPadding = ViewUtils.dpToPx(14);

        searchBar = new SearchInputBar(getContext());
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        searchBar.requestFocus();
        // The text is set before the watcher is added, so the prefill does not post a delayed
        // search; the direct performSearch at the end of the constructor covers it.
        searchBar.setEditText(query);
        searchBar.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updated at once, so stale responses fail the equality check even before the
                // delayed search runs.
                SearchResultPage.this.query = s.toString();
                // Debounce: search 500 ms after the last edit
                SearchResultPage.this.removeCallbacks(searchRunnable);
                SearchResultPage.this.postDelayed(searchRunnable, 500);
            }
        });

        addView(searchBar);

        resultList = new WaMainSearchListView(context);
        LinkmanHeaderView headerView = new LinkmanHeaderView(context);
        headerView.setBackgroundColor(Color.WHITE);
        resultList.setHeaderView(headerView);
        addView(resultList);

        emptyView = new EmptyResultView(context);
        emptyView.setVisibility(GONE);
        emptyView.setBackgroundColor(Color.WHITE);
        addView(emptyView);

        searchRunnable = new Runnable() {
            @Override
            public void run() {
                removeCallbacks(searchRunnable);
                // Reads the edit text when it runs, so a burst of edits yields one search for the
                // final text.
                performSearch(searchBar.getEditTextView().getText().toString());
            }
        };
        // The field must hold the initial query before the first search, or that response would
        // fail the staleness check against a null field and be dropped.
        this.query = query;
        performSearch(query);
    }
    public void performSearch(final String query) {
        // An empty query hides both result views without a network call; the list keeps its old
        // items.
        if (ClickGuard.isEmpty(query)) {
            emptyView.setVisibility(GONE);
            resultList.setVisibility(GONE);
            return;
        }

        ProfileApi.searchFriends(query, new ValueResultCallback<ArrayList<WaUserInfoModel>>() {
            @Override
            public void onResult(ArrayList<WaUserInfoModel> users) {
                // Ignore results of an outdated query
                if (!query.equals(SearchResultPage.this.query)){
                    return;
                }
                if (users == null) {
                    return;
                }
                // List and empty message are swapped explicitly here, because the list view does
                // not hide itself on empty data.
                if (users.isEmpty()) {
                    emptyView.setVisibility(VISIBLE);
                    resultList.setVisibility(GONE);
                } else {
                    emptyView.setVisibility(GONE);
                    resultList.setVisibility(VISIBLE);
                }
                // Even an empty list replaces the adapter contents, so old rows are cleared while
                // the empty message shows.
                resultList.setModels(users);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(searchRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        searchBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The list gets exactly the height left under the bar; a 1000 px page with a 120 px bar
        // gives an 880 px list.
        ViewUtils.measureExactly(resultList, width, height - searchBar.getMeasuredHeight() );

        // The empty message keeps its own fixed height in the list's slot; after a response only
        // one of the two is visible.
        emptyView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(searchBar, 0, 0);
        ViewUtils.layoutAt(resultList, 0, searchBar.getBottom());
        ViewUtils.layoutAt(emptyView, 0, searchBar.getBottom());
    }
}
