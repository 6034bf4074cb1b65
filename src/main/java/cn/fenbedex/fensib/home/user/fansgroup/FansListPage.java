/*
 * Shows a group's published media posts as a full-screen black feed under a translucent title bar.
 * A FansListProvider created for the group id fetches pages of chat items. TopicRepository filters
 * each delivered batch down to media items, which are then appended to the adapter. Scrolling to
 * the last item asks the provider for more while hasMore is true, and a batch that filters down to
 * nothing triggers another fetch after a short delay. The first feed entry in each item's content
 * picks that row's view type.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.TopicRepository;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatItem;
import unnamed.ViewUtils;

public class FansListPage extends FrameLayout {
    private WaRecycleView recycleView;
    private WaRecycleAdapter adapter;
    private FansListProvider fansProvider;
    private TitleBar titleBar;
    /**
     * Each non-empty batch sets this to true and each null or empty batch sets it to false; the
     * scroll listener loads only while it is true.
     */
    private boolean hasMore = true;
    private String groupId;

    public FansListPage(@NonNull Context context, String grouId) {
        super(context);
        groupId = grouId;
        setBackgroundColor(0xFF000000);

        recycleView = new WaRecycleView<ChatItem>(getContext()) {
            @Override
            protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
                // Types 0 and 1 come from getViewType. Any other type, including -1, gets an empty
                // item that ignores its model.
                if (viewType == 0) {
                    return new WaImagesFlowCard(getContext(), mAdapter);
                } else if (viewType == 1) {
                    return new WaVideoFlowCard(getContext());
                }
                return new WaBaseRecycleItem(getContext()) {
                    @Override
                    protected void onModelChanged(Object model) {

                    }
                };
            }

            @Override
            protected int getViewType(int position) {
                // Returns -1 when the content, its items list or the first entry is missing. Only
                // the first entry decides: "image" or "multi_image" gives 0, "video", "webview" or
                // "full_webview" gives 1, and anything else gives -1.
                ChatItem item = (ChatItem) mAdapter.get(position);
                cn.fenbedex.fensib.common.ChatItem messageModel = item.content;
                if (messageModel == null) {
                    return -1;
                }
                if (messageModel.items == null || messageModel.items.size() == 0) {
                    return -1;
                }
                FeedEntry entry = (FeedEntry) messageModel.items.get(0);
                if (entry == null) {
                    return -1;
                }
                if (entry.type.equals("image") || entry.type.equals("multi_image")) {
                    return 0;
                } else if (entry.type.equals("video") || entry.type.equals("webview") || entry.type.equals("full_webview")) {
                    return 1;
                } else {
                    return -1;
                }

            }
        };
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Assumes a LinearLayoutManager. With 10 rows, seeing position 9 calls load, and
                // this happens on every scroll callback while the last row is visible and hasMore
                // holds.
                int lastPos = ((LinearLayoutManager) recycleView.getLayoutManager()).findLastVisibleItemPosition();
                if (lastPos == adapter.getItemCount() - 1 && hasMore) {
                    fansProvider.load();
                }
            }
        });

        // The adapter is kept in a field because onData and the scroll listener both add to it or
        // read its count.
        adapter = recycleView.getAdapter();
        addView(recycleView);

        // The list is laid out from the top, under the title bar, so this empty header, as tall as
        // the status bar plus the action bar, keeps the first row from starting behind the bar.
        int headerHeight = UiUtils.getStatusBarHeight(getContext()) + UiUtils.getActionBarHeight(getContext());
        View headerView = new View(getContext());
        headerView.setLayoutParams(new LayoutParams(headerHeight, headerHeight));
        recycleView.setHeaderView(headerView);

        titleBar = new TitleBar(context);
        titleBar.setAllBackViewColor(0x66000000);
        titleBar.setWhiteBackArrow(true);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setTitle("相册");
        addView(titleBar);

        // Loading starts in the constructor, so the first page is requested as soon as the page is
        // built.
        loadData();
    }

    private void loadData() {
        // Each call makes a new provider for the current groupId, and that provider is also the
        // one the scroll listener and the delayed retry use.
        fansProvider = new FansListProvider(groupId);
        fansProvider.addListener(new DataProviders.DataListener() {
            @Override
            public void onResult(boolean first, boolean last) {

            }

            @Override
            public void onData(ArrayList data) {
                if (data != null && !data.isEmpty()) {
                    hasMore = true;
                    //convert to messagemodel
                    List models = TopicRepository.getInstance().filterMediaItems(data);
                    adapter.addAll(models);
                    //data all filtered out, hence nothing inserted to recycleview, tries to fetch more...
                    if (models.isEmpty() && !data.isEmpty() && adapter.size() < 20) {
                        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                            @Override
                            public void onAction() {
                                fansProvider.load();
                            }
                        }, 200);
                    }
                } else {
                    hasMore = false;
                }
            }

            @Override
            public void onLoadStart() {

            }
        });
        fansProvider.load();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the list when the page leaves the window.
        recycleView.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(titleBar, width, 0);
        // The list gets the whole page height because the title bar floats over it, not above it.
        ViewUtils.measureExactly(recycleView, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // Both children start at the top-left corner, so the title bar covers the list's spacer
        // header.
        ViewUtils.layoutAt(recycleView, 0, 0);
    }
}
