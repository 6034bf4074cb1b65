/*
 * Builds the emoticon panel: a paging area on top, then a 1dp divider and a 40dp horizontal tab
 * strip along the bottom, all on a white background. The constructor creates the children, wires
 * tab clicks to the pager, then calls initData. initData fills the pager adapter and two tab
 * states and restores the last saved tab from positionStore. A tab click saves its index and
 * scrolls the pager to it, so the stored value and the shown page stay in step. setInputInterface
 * passes the chat input listener on to the pager adapter.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.ChatInputListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmoticonPagerAdapter;
import unnamed.TypedPreference;
import unnamed.ScrollablePager;
import unnamed.ToggleState;
import unnamed.ViewUtils;

public class EmoticonPanel extends FrameLayout {
    private WaRecycleView<ToggleState> tabRecyclerView;
    private View divider;
    private ChatInputListener inputInterface;

    private EmoticonPagerAdapter adapter;

    private ScrollablePager pager;
    // Remembers the last selected emoticon tab
    private TypedPreference positionStore;

    /**
     * Tab states shown in the strip; their order gives the page index each tab selects.
     */
    private List<ToggleState> items;

    public EmoticonPanel(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
        items = new ArrayList<>();
        positionStore = new TypedPreference(context, "last_emoji_pannel_position", 1, 0);

        pager = new ScrollablePager(context);
        addView(pager);

        divider = new View(context);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.line));
        addView(divider);

        // This anonymous subclass supplies a WaItemEmoticonView as the item view for every tab.
        tabRecyclerView = new WaRecycleView<ToggleState>(context) {
            @Override
            protected WaBaseRecycleItem<ToggleState> getItemView(ViewGroup parent, int viewType) {
                return new WaItemEmoticonView(getContext());
            }
        };
        // A single horizontal row, so the tabs run left to right across the strip.
        tabRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        tabRecyclerView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view) {
                ToggleState state = (ToggleState) item;
                // The index comes from the adapter's order, and the same number is both stored and
                // used as the pager page.
                int index = tabRecyclerView.getAdapter().indexOf(state);
                positionStore.setValue(index);
                pager.setCurrentItem(index, true);
            }
        });
        addView(tabRecyclerView);
        initData();
    }

    private void initData() {
        // The adapter is created here, on the constructor path, so it already exists whenever
        // setInputInterface is called.
        adapter = new EmoticonPagerAdapter();
        pager.setAdapter(adapter);
        for (int i = 0; i < 2; i++) {
            ToggleState toggleState = new ToggleState();
            // Only the first tab starts enabled, with the focus drawable; the second gets the
            // gallery drawable and starts disabled. Here index holds a drawable resource id, not a
            // position.
            if (i == 0) {
                toggleState.index = R.drawable.icon_emoji_focus;
                toggleState.enabled = true;
            } else {
                toggleState.index = R.drawable.icon_emoji_gallery;
                toggleState.enabled = false;
            }
            items.add(toggleState);
        }
        tabRecyclerView.getAdapter().addAll(items);
        // Restores the page without animation; only the pager page comes from the stored value,
        // while the tabs' enabled flags stay as built above.
        pager.setCurrentItem(positionStore.getIntValue(), false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPx(1));
        ViewUtils.measureExactly(tabRecyclerView, width, ViewUtils.dpToPx(40));
        // The pager gets what is left after the tab strip, and the divider is not subtracted. In a
        // 300dp panel, the pager spans 0 to 260dp, the strip 260 to 300dp and the divider 259 to
        // 260dp, over the pager's last dp.
        ViewUtils.measureExactly(pager, width, height - tabRecyclerView.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(tabRecyclerView, 0, getMeasuredHeight() - tabRecyclerView.getMeasuredHeight());
        ViewUtils.layoutAt(pager, 0, 0);
        // The divider's top is the strip's top minus the divider's own height, which puts it
        // directly above the strip; it was added after the pager, so it draws over it.
        ViewUtils.layoutAt(divider, 0, getMeasuredHeight() - tabRecyclerView.getMeasuredHeight() - divider.getMeasuredHeight());
    }

    public void setInputInterface(ChatInputListener inputInterface) {
        this.inputInterface = inputInterface;
        adapter.setHost(inputInterface);
    }

    public ChatInputListener getInputInterface() {
        return inputInterface;
    }
}
