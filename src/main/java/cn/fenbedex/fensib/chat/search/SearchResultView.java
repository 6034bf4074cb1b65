/*
 * A search screen with a SearchInputView on top and a WaRecycleView of tag results filling the
 * rest. Each non-blank edit clears the list and starts a keyword search. Both that provider and a
 * history provider report here through onData, which appends rows. For a non-empty query, a first
 * row with id -1 stands for the query itself: it is removed from the rows and shown as a header.
 * Tapping that header sends the query as a #-prefixed tag to the static listener and goes back.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaTagListModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import unnamed.DividerDecoration;
import unnamed.TagObject;
import unnamed.ViewUtils;

public class SearchResultView extends FrameLayout implements DataProviders.DataListener<WaTagListModel> {

    /**
     * Static, so the last listener set is shared by every instance.
     */
    private static TagClickListener tagListener;
    private WaRecycleAdapter resultAdapter;
    private SearchInputView searchBar;
    private WaRecycleView<WaTagListModel> recyclerView;
    private TagSearchProvider historyPresenter;
    private WaTagHeaderView headerView;
    /**
     * The last searched text; onData checks it to decide on the header. Empty until the first
     * non-blank edit.
     */
    private String query = "";
    private KeywordTagProvider searchPresenter;

    public SearchResultView(@NonNull Context context) {
        super(context);

        setBackgroundColor(ViewUtils.getColorCompat(R.color.material_grey_100));

        searchBar = new SearchInputView(context);
        searchBar.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only text shows a toast and leaves the current results
                // untouched.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    AppUiManager.getInstance().showStatusToast("输入不能为空");
                } else {
                    if (!TextUtils.isEmpty(s.toString())) {
                        if (recyclerView.hasHeaderView()) {
                            recyclerView.removeHeaderView();
                        }

                        // The provider is also built in the constructor; this only creates one if
                        // the field is null.
                        if (searchPresenter == null) {
                            searchPresenter = new KeywordTagProvider();
                            searchPresenter.addListener(SearchResultView.this);

                        }

                        // Clearing first makes resultAdapter.isEmpty() true in onData, which then
                        // scrolls the list back to the top.
                        resultAdapter.clear();
                        searchPresenter.search(s.toString());
                        // query is assigned after the search is started; onData reads it when
                        // results arrive.
                        query = s.toString();
                    } else {
                        resultAdapter.clear();
                        recyclerView.removeHeaderView();
                    }

                }
            }
        });

        addView(searchBar);
        recyclerView = new WaRecycleView<WaTagListModel>(context) {

            @Override
            protected WaBaseRecycleItem<WaTagListModel> getItemView(ViewGroup parent, int viewType) {
                return new WaTagItemView(getContext());
            }
        };
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A drag hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AppUiManager.getInstance().hideKeyboard();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        resultAdapter = recyclerView.getAdapter();

        recyclerView.addItemDecoration(new DividerDecoration(context));

        addView(recyclerView);


        searchPresenter = new KeywordTagProvider();
        searchPresenter.addListener(this);

        // Both providers report to this view, so their rows land in the same adapter.
        historyPresenter = new TagSearchProvider();
        historyPresenter.addListener(this);
        historyPresenter.notifyBeforeLoad();
    }

    public void setOnTagListener(TagClickListener tagListener) {
        this.tagListener = tagListener;
    }

    /**
     * Fills the bar and searches for s.
     */
    public void setText(String s) {
        searchBar.setText(s);
        searchPresenter.search(s);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Height spec 0 is UNSPECIFIED; the bar sets its own height from the status and action
        // bars.
        searchBar.measure(widthMeasureSpec, 0);

        int topH = searchBar.getMeasuredHeight();

        // The list gets what is left below the bar: 2000px with a 240px bar leaves 1760px.
        ViewUtils.measureExactly(recyclerView, widthSize, heightSize - topH);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        int y = 0;

        ViewUtils.layoutAt(searchBar, x, y);
        y += searchBar.getMeasuredHeight();
        ViewUtils.layoutAt(recyclerView, x, y);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onResult(boolean result, boolean more) {

    }

    @Override
    public void onData(ArrayList<WaTagListModel> data) {

        if (data == null) {
            return;
        }

        // An empty adapter means a fresh result set; the scroll to the top is posted rather than
        // run now.
        if (resultAdapter.isEmpty()) {
            AppUiManager.getInstance().postTask(new ActionCallback() {
                @Override
                public void execute() {
                    recyclerView.scrollToPosition(0);
                }
            });
        }

        if (!TextUtils.isEmpty(query)) {

            // A real first row means no placeholder, so no header; a first id of -1 or an empty
            // list takes the other branch.
            if (data.size() > 0 && data.get(0).getId() != -1) {

                recyclerView.removeHeaderView();

            } else {

                if (data.size() > 0 && data.get(0).getId() == -1) {
                    // Drops the placeholder so the query shows only in the header: [(-1, cat), (5,
                    // cats)] leaves [cats].
                    data.remove(0);
                }
                recyclerView.removeFooterView();

                // Created once and reused; setTagValue updates it for later queries.
                if (headerView == null) {
                    headerView = new WaTagHeaderView(getContext(), query);
                }
                recyclerView.setHeaderView(headerView);

                headerView.setTagValue(query);

                // The click reads headerView.titleView when tapped rather than the query held now.
                headerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TagObject tagObject = new TagObject();
                        tagObject.setPrefix("#");
                        tagObject.setText(headerView.titleView.getText().toString());

                        // setOnTagListener must have been called; after reporting the tag the
                        // screen goes back.
                        tagListener.onTagClick(tagObject);
                        AppUiManager.getInstance().handleBack();
                    }
                });
            }
        }

        // Rows are appended, so results from both providers add up until the next edit clears the
        // adapter.
        resultAdapter.addAll(data);
    }
}
