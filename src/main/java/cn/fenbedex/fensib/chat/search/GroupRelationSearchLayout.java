/*
 * A full-height search screen with a search bar on top and a result area filling the rest of the
 * height. Each text change is passed to the result area's updateQuery. Searches submitted through
 * the result area's callback store the keyword and run one delayed search 500 ms later. Hiding the
 * soft keyboard runs that search at once. In the group-list branch, which the public constructor
 * always selects, a search resets the list and points the shared FansGroupSearchProvider at the
 * keyword. The queued search is cancelled and dropped when the view leaves the window.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.BaseStreamView;
import cn.fenbedex.fensib.home.user.SearchResultContainer;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupListLayout;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupSearchProvider;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.KeyboardHeightHelper;
import unnamed.LayoutConfig;
import unnamed.ViewUtils;

public class GroupRelationSearchLayout extends FrameLayout {

    /**
     * Receives every size change of this view, and its isShown reading tells whether the soft
     * keyboard is up.
     */
    private KeyboardHeightHelper keyboardWatcher;
    /**
     * The single delayed search task, shared by scheduleSearch and submitSearch; it is set to null
     * on detach, after which both of them skip searching.
     */
    private ActionCallback pendingSearch;
    /**
     * Keyboard state seen at the previous size change, so that only a shown-to-hidden transition
     * triggers submitSearch.
     */
    private boolean keyboardVisible = false;

    private SearchBarView searchInput;
    private FansGroupSearchProvider provider;
    private SearchLayout resultContainer;
    /**
     * Holds the last non-empty typed text or the keyword from onSearch; submitSearch resets it to
     * "" after use.
     */
    private String keyword;
    private GroupInfoModel model;
    /**
     * Values 1 and 2 give the relation-search hint and auto-focus, and the value is also passed to
     * the group list.
     */
    private int mode = 0;

    private GroupRelationSearchLayout(@NonNull Context context, boolean showGroupList, int mode, GroupInfoModel model) {
        super(context);
        this.model = model;
        this.mode = mode;

        setBackgroundColor(0xffffffff);

        keyboardWatcher = new KeyboardHeightHelper(context);

        searchInput = new SearchBarView(context);
        searchInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text does not overwrite keyword, so after the box is cleared submitSearch
                // can still fall back to the last keyword.
                if (!ClickGuard.isEmpty(s.toString())) {
                    keyword = s.toString();
                }

                // resultContainer is assigned later in this constructor, but this callback runs on
                // text changes and the constructor sets no text.
                resultContainer.updateQuery(s.toString());
            }
        });

        if (1 == this.mode || 2 == this.mode) {
            searchInput.setHint("搜索要建立关系的圈子");
            // Focus is requested through the UI task queue after 300 ms rather than during
            // construction.
            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    searchInput.requestInputFocus();
                }
            }, 300);
        }

        addView(searchInput);

        if (showGroupList) {
            // 初始化结果列表
            SearchLayout searchLayout = new SearchLayout(context);
            LayoutConfig layoutConfig = new LayoutConfig();
            layoutConfig.iconRes = R.drawable.ic_empty_stream;
            layoutConfig.emptyText = "未搜索到结果呢";
            layoutConfig.contentVisible = false;

            final FansGroupListLayout groupList = new FansGroupListLayout(context, new WaRecycleView.OnItemClickListener() {
                @Override
                public void onItemClick(Object data, View view) {
                }
            }, this.mode, this.model);
            groupList.setBackgroundColor(ViewUtils.getThemeColor());
            groupList.initFooter();

            // The task captures groupList and reads keyword only when it runs, not when it is
            // scheduled.
            pendingSearch = new ActionCallback() {
                @Override
                public void execute() {
                    applySearch(groupList);
                }
            };
            // Starts with an empty keyword; the same instance goes to groupList, so applySearch
            // can change its keyword in place.
            provider = new FansGroupSearchProvider("");
            groupList.setProvider(provider);
            searchLayout.setContentView(groupList);
            searchLayout.setLayoutInterface(new SearchLayout.SearchCallback() {
                @Override
                public ArrayList<String> getHistory() {
                    return new ArrayList<>();
                }

                @Override
                public void onSearch(String keyword) {
                    GroupRelationSearchLayout.this.keyword = keyword;
                    // A second onSearch within 500 ms replaces the queued search instead of adding
                    // another one.
                    GroupRelationSearchLayout.this.scheduleSearch();
                }

                @Override
                public void onQueryRecorded(String keyword) {

                }

                @Override
                public void onClear() {

                }

                @Override
                public void onHistoryClick(String keyword) {
                    // Setting the text goes through afterTextChanged, which updates keyword and
                    // the result query.
                    searchInput.setText(keyword);
                }
            });

            resultContainer = searchLayout;
        } else {
            // 初始化结果列表
            SearchLayout searchLayout = new SearchLayout(context);

            final SearchResultContainer resultView = new SearchResultContainer(context, null, "");
            resultView.setItemClickListener(new BaseStreamView.ItemClickListener() {
                @Override
                public void onItemClick() {
                }
            });
            resultView.setHeaderView(new View(context));

            searchLayout.setContentView(resultView);
            pendingSearch = new ActionCallback() {
                @Override
                public void execute() {
                    // Uses the keyword as it is when the delayed task runs.
                    resultView.setKeyword(keyword);
                }
            };

            searchLayout.setLayoutInterface(new SearchLayout.SearchCallback() {
                @Override
                public ArrayList<String> getHistory() {
                    return new ArrayList<>();
                }

                @Override
                public void onSearch(String keyword) {
                    GroupRelationSearchLayout.this.keyword = keyword;
                    GroupRelationSearchLayout.this.scheduleSearch();
                }

                @Override
                public void onQueryRecorded(String keyword) {

                }

                @Override
                public void onClear() {

                }

                @Override
                public void onHistoryClick(String keyword) {
                    searchInput.setText(keyword);
                }
            });

            resultContainer = searchLayout;
        }

        addView(resultContainer);
    }

    public GroupRelationSearchLayout(@NonNull Context context, int mode, GroupInfoModel model) {
        this(context, true, mode, model);

        // This reset happens after the private constructor has already used the passed mode for
        // the hint, focus and group list.
        if (model == null) {
            this.mode = 0;
        }
    }

    /**
     * Removes any queued copy before reposting, so only the last call within 500 ms runs; calls at
     * 0 and 300 ms give one search at 800 ms.
     */
    private void scheduleSearch() {
        if (pendingSearch == null) {
            return;
        }

        removeCallbacks(pendingSearch);
        postDelayed(pendingSearch, 500);
    }

    private void applySearch(FansGroupListLayout groupList) {
        groupList.setKeyword(keyword);
        // The list is cleared before the provider receives the new keyword.
        groupList.resetState();
        groupList.reset();
        provider.setKeyword(keyword);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing first keeps a queued search from firing after detach, and the null makes later
        // scheduling a no-op.
        removeCallbacks(pendingSearch);
        pendingSearch = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is MeasureSpec.UNSPECIFIED, so the bar takes its natural height and
        // the result area gets the remainder, for example 1920 - 120 = 1800.
        searchInput.measure(widthMeasureSpec, 0);
        ViewUtils.measureView(resultContainer, selfWidth, selfHeight-searchInput.getMeasuredHeight());

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        keyboardWatcher.onSizeChanged(w, h, oldw, oldh);

        boolean isVisible = keyboardWatcher.isShown();

        // Runs only when the keyboard goes from shown to hidden, not on every resize.
        if (keyboardVisible && !isVisible) {
            submitSearch();
        }

        keyboardVisible = isVisible;
    }

    /**
     * Records the box text, or keyword when the box is empty. If keyword is non-empty it cancels
     * the queued copy and runs the search now, then clears keyword so the next hide does not
     * repeat it.
     */
    private void submitSearch() {
        String str = searchInput.getText();
        if (ClickGuard.isEmpty(str)) {
            str = keyword;
        }

        resultContainer.recordQuery(str);
        if (pendingSearch != null && !ClickGuard.isEmpty(keyword)) {
            removeCallbacks(pendingSearch);
            pendingSearch.execute();
        }
        keyword = "";
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stacks the bar at the top and places the result area directly below it at the bar's
        // measured height.
        int top = 0;

        ViewUtils.layoutAt(searchInput, 0, top);
        top += searchInput.getMeasuredHeight();
        ViewUtils.layoutAt(resultContainer, 0, top);
    }
}
