/*
 * Contact search panel: a search bar on top, and below it a hint when the query is empty, a
 * contact section with results, or an empty-result message. Each edit stores the query and
 * restarts a 500 ms delayed search. performSearch calls ProfileApi.searchFriends, and its callback
 * applies results only while they still match the latest query. The editor action opens a card for
 * the typed text, the section's more row opens a SearchResultPage for the current query, and a
 * pending search is cancelled when the view leaves the window.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;
import unnamed.SearchInputBar;
import unnamed.UiUtils;

public class SearchPanelView extends FrameLayout {

    private SearchInputBar searchBar;
    private LinkmanSectionView resultSection;
    private EmptyResultView emptyView;
    private int horizontalPadding;
    /**
     * Latest text from the search bar, written on every edit; search callbacks compare against it
     * to drop stale responses, and the more row passes it to the result page.
     */
    private String query;
    private Runnable searchRunnable;
    private TextView hintView;

    public SearchPanelView(@NonNull Context context) {
        super(context);

        setBackgroundColor(UiUtils.getPageBackgroundColor());

        horizontalPadding = ViewUtils.dpToPx(14);

        searchBar = new SearchInputBar(getContext());
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        searchBar.requestFocus();
        searchBar.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored at once, before the delayed search runs, so a response for earlier text
                // already fails the equality check in performSearch.
                query = s.toString();
                // Debounce: search 500 ms after the last edit
                SearchPanelView.this.removeCallbacks(searchRunnable);
                SearchPanelView.this.postDelayed(searchRunnable, 500);
            }
        });
        searchBar.getEditTextView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Reads the field directly rather than the debounced query, and returns true for
                // every action whether or not the input passes ClickGuard.isValidInput.
                String input = searchBar.getEditTextView().getText().toString();
                if (ClickGuard.isValidInput(input)){
                    AppUiManager.getInstance().openCard(input);
                }
                return true;
            }
        });
        addView(searchBar);

        resultSection = new LinkmanSectionView(context);
        resultSection.setBackgroundColor(Color.WHITE);
        resultSection.setVisibility(GONE);
        resultSection.setMoreClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Uses the query field, which holds the latest typed text even if its delayed
                // search has not run yet.
                SearchResultPage page = new SearchResultPage(getContext(), query);
                AppUiManager.getInstance().showView(page);
            }
        });
        addView(resultSection);

        emptyView = new EmptyResultView(context);
        emptyView.setVisibility(GONE);
        emptyView.setBackgroundColor(Color.WHITE);
        addView(emptyView);

        hintView = new TextView(context);
        hintView.setText("搜索联系人");
        hintView.setTextSize(14);
        hintView.setTextColor(0xFFB6B6B6);
        int padding = ViewUtils.dpToPx(20);
        hintView.setPadding(0, padding, 0, padding);
        addView(hintView);

        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the edit text when it runs rather than when posted, so a burst of edits
                // searches only the final text.
                performSearch(searchBar.getEditTextView().getText().toString());
            }
        };

        performSearch("");
    }

    public void performSearch(final String query) {
        // Clearing the field resets to the hint without a network call; a response still in flight
        // for older text is then dropped, because the query field no longer matches it.
        if (ClickGuard.isEmpty(query)) {
            hintView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
            resultSection.setVisibility(GONE);
            return;
        }
        // Special query code: clears the top feature instead of searching
        if ("508508508".equals(query)){
            AppUiManager.getInstance().clearTopFeature();
            return;
        }
        // The section and the empty message keep their previous state until the response arrives.
        hintView.setVisibility(GONE);
        ProfileApi.searchFriends(query, new ValueResultCallback<ArrayList<WaUserInfoModel>>() {
            @Override
            public void onResult(ArrayList<WaUserInfoModel> users) {
                // Ignore results of an outdated query
                if (!query.equals(SearchPanelView.this.query)){
                    return;
                }
                if (users == null) {
                    return;
                }
                // The empty message is toggled here, while resultSection.setModels hides the
                // section itself for an empty list.
                if (users.isEmpty()) {
                    emptyView.setVisibility(VISIBLE);
                } else {
                    emptyView.setVisibility(GONE);
                }
                resultSection.setModels(users);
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
        // Children get their natural height while the panel takes the full size it is given; the
        // section and the empty view share the slot below the bar, and visibility decides which
        // one shows.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        hintView.measure(0, 0);
        ViewUtils.measureExactly(searchBar, width, MeasureSpec.UNSPECIFIED);
        resultSection.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        emptyView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(searchBar, 0, 0);
        ViewUtils.layoutAt(resultSection, 0, searchBar.getBottom());
        ViewUtils.layoutAt(emptyView, 0, searchBar.getBottom());
        ViewUtils.alignHorizontally(hintView, this, searchBar.getBottom());
    }
}
