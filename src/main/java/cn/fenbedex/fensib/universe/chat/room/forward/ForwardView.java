/*
 * Shows a searchable list of chat rooms to pick from. The constructor builds a title bar with a
 * mode toggle, a search bar, the room list and an empty-result view, then lists all rooms. Each
 * query from the SearchBar re-runs filterByKeyword, which refills the list from ChatManager's
 * sorted rooms. A tapped row is handed to the SelectListener if one is set. The list is laid out
 * under the search bar, which draws on top of the list's fixed header.
 */
package cn.fenbedex.fensib.universe.chat.room.forward;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.room.chat.ChatRoomManager;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.universe.chat.room.forward.list.WaItemView;
import cn.fenbedex.fensib.universe.contact.select.EmptySearchView;
import cn.fenbedex.fensib.universe.contact.select.FixedHeightView;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.TitleBarView;
import unnamed.UiUtils;
import unnamed.ViewUtils;

public class ForwardView extends FrameLayout {

    private WaRecycleView<WaTalkModel> recyclerView;
    private EmptySearchView emptyView;
    private SelectListener selectListener;
    private SearchBar searchBar;
    private TitleBarView titleBar;
    private TextView multiSelectButton;
    private int padding;

    /**
     * Public mode flag flipped by the toggle button; each row view receives this ForwardView when
     * it is created.
     */
    public boolean multiSelect = false;

    public interface SelectListener {
        void onItemSelected(WaTalkModel talkModel);
    }

    public ForwardView(@NonNull Context context) {
        super(context);
        setBackgroundColor(UiUtils.getPageBackgroundColor());

        padding = ViewUtils.dpToPx(8);

        titleBar = new TitleBarView(getContext());
        titleBar.setTitle("选择");
        addView(titleBar);

        multiSelectButton = new TextView(context);
        multiSelectButton.setText("多选");
        multiSelectButton.setBackgroundResource(R.drawable.bg_blue_corner_12);
        multiSelectButton.setTextSize(14);
        multiSelectButton.setTextColor(0xffffffff);
        int buttonHorizontalPadding = ViewUtils.dpToPx(12);
        int buttonVerticalPadding = ViewUtils.dpToPx(6);
        multiSelectButton.setPadding(buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding);
        // Sets the label according to the current mode, redraws all rows, then flips multiSelect.
        multiSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelect) {
                    multiSelectButton.setText("多选");
                } else {
                    multiSelectButton.setText("单选");
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                multiSelect = !multiSelect;
            }
        });

        titleBar.addRightView(multiSelectButton, 0, 0);

        searchBar = new SearchBar(context);
        searchBar.setSearchBarInterface(new SearchBar.SearchListener() {
            @Override
            public void onQueryChanged(String word) {
                filterByKeyword(word);
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {
            }
        });
        // Nearly opaque white, since the list scrolls beneath the search bar.
        searchBar.setBackgroundColor(0xf2ffffff);
        addView(searchBar);

        recyclerView = new WaRecycleView<WaTalkModel>(context) {
            @Override
            protected WaBaseRecycleItem<WaTalkModel> getItemView(ViewGroup parent, int viewType) {
                return new WaItemView(getContext(), ForwardView.this);
            }
        };
        // The 56dp header equals the SearchBar height, a 32dp icon plus three 8dp gaps, so the
        // first room starts just below the overlaid search bar.
        recyclerView.setHeaderView(new FixedHeightView(getContext(), ViewUtils.dpToPx(56)));
        recyclerView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, View view) {
                // Taps made before setSelectListener is called are dropped.
                if (selectListener != null) {
                    selectListener.onItemSelected((WaTalkModel) o);
                }
            }
        });
        // Index 0 puts the list first in drawing order, beneath the title bar, search bar and
        // empty view.
        addView(recyclerView, 0);
        emptyView = new EmptySearchView(context);
        addView(emptyView);

        // Runs last because filterByKeyword uses both recyclerView and emptyView.
        filterByKeyword("");
    }

    /**
     * Clears the list first, so without a room store the page stays empty. An empty word keeps all
     * rooms in sorted order; otherwise a room stays when its mName contains the word,
     * case-sensitively, e.g. "ab" keeps "lab" but not "AB". The empty view gets the word only when
     * nothing matched, and an empty string otherwise.
     */
    private void filterByKeyword(String word) {
        ChatRoomManager roomManager = ChatManager.getInstance().getTalkStore();
        recyclerView.getAdapter().clear();
        if (roomManager == null) {
            return;
        }
        ArrayList<WaTalkModel> searched = new ArrayList<>();
        // Filtering works on this copy, so the store's own list is not changed.
        ArrayList<WaTalkModel> arrayList = new ArrayList<>(roomManager.getSortedRooms());

        if (ClickGuard.isEmpty(word)) {
            searched = arrayList;
        } else {
            for (WaTalkModel talkModel : arrayList) {
                if (talkModel.mName.contains(word)) {
                    searched.add(talkModel);
                }
            }
        }
        if (searched.isEmpty()) {
            emptyView.setSearchWord(word);
        } else {
            emptyView.setSearchWord("");
        }
        recyclerView.getAdapter().addAll(searched);
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        titleBar.measure(widthMeasureSpec, 0);
        searchBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(recyclerView, width, height - titleBar.getMeasuredHeight() - padding);
        ViewUtils.measureExactly(emptyView, width, height - titleBar.getMeasuredHeight() - searchBar.getMeasuredHeight() - padding);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The title bar is pushed down by padding, which the height sums in onMeasure subtract.
        ViewUtils.layoutAt(titleBar, 0, padding);
        ViewUtils.layoutAt(searchBar, 0, titleBar.getBottom());
        ViewUtils.layoutAt(recyclerView, 0, titleBar.getBottom());
        ViewUtils.layoutAt(emptyView, 0, searchBar.getBottom());
    }
}
