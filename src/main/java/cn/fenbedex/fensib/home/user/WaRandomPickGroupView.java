/*
 * Lists groups under one parent id, twenty per request, under a title showing the province name. A
 * LoadMoreController footer drives paging: each load-more event, when allowed, calls the
 * OffsetDataProvider, whose fetcher builds the request URL, parses the JSON into GroupInfoModel
 * entries and passes them on. The provider's data listener then appends them, updates the footer
 * and re-enables loading. The canLoadMore and lastPageSize fields are shared between the fetcher
 * and that listener, and rows are laid out by the nested ItemView.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.common.provider.OffsetDataProvider;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.SimpleTitleBar;
import unnamed.ViewUtils;

public class WaRandomPickGroupView extends FrameLayout {

    private SimpleTitleBar titleBar;
    private WaRecycleView<GroupInfoModel> recycleView;
    private LoadMoreController footerView;
    private OffsetDataProvider<GroupInfoModel> dataProvider;
    /**
     * Cleared when a load starts and set again in onData or on a failed request, so at most one
     * page request is in flight.
     */
    private boolean canLoadMore = true;
    /** Number of JSON entries in the last fetched page, before parseGroup drops any. */
    private int lastPageSize;
    /**
     * Cleared after the first non-null batch, which also scrolls the list to its top once.
     */
    private boolean firstLoad = true;
    /**
     * Sent as the parent_lego query parameter on every page request.
     */
    private long parentId;

    public WaRandomPickGroupView(@NonNull Context context, long parentId, String provinceName) {
        super(context);
        this.parentId = parentId;
        setBackgroundColor(Color.WHITE);

        titleBar = new SimpleTitleBar(context);
        titleBar.setTitle(provinceName);
        addView(titleBar);

        recycleView = new WaRecycleView<GroupInfoModel>(context) {
            @Override
            protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
                return new ItemView(WaRandomPickGroupView.this.getContext());
            }
        };
        addView(recycleView);

        footerView = new LoadMoreController(getContext());
        footerView.setActionInterface(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // dataProvider stays null only until setupProvider runs at the end of the
                // constructor.
                if (dataProvider != null && canLoadMore) {
                    canLoadMore = false;
                    dataProvider.load();
                }
            }
        });
        recycleView.setFooterView(footerView);

        // Runs last so the footer and recycler that the provider's listener writes to already
        // exist.
        setupProvider();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        titleBar.measure(widthMeasureSpec, 0);
        // The recycler gets exactly the height left under the title bar, which sizes itself from a
        // zero height spec.
        ViewUtils.measureExactly(recycleView, width, height - titleBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(recycleView, 0, titleBar.getBottom());
    }

    private void setupProvider() {
        dataProvider = new OffsetDataProvider<>();
        dataProvider.setFetcher(new PagedSource() {
            @Override
            public boolean fetchOlder(long offset, ValueResultCallback callback) {
                // Older pages are never requested; all paging goes through fetchNewer.
                return false;
            }

            @Override
            public boolean isDescending() {
                return true;
            }

            @Override
            public void fetchNewer(final long offset, final ValueResultCallback callback) {
                // The query offset is one past the provider's offset, e.g. provider offset 20
                // requests offset=21, with the page size fixed at 20.
                String url = "https://api.backend.example/group/random/post/member/group/list?uid="
                        + AppConfig.getUid()
                        + "&parent_lego="
                        + parentId
                        + "&limit=20&offset="
                        + (offset + 1);
                // This callback reaches footerView and the provider callback directly, without a
                // postTask hop.
                HttpClient.fetch(url, new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception exception, String result) {
                        if (exception != null || result == null) {
                            // On failure the footer spinner stops, and loading is allowed again
                            // here and in the provider, which gets null.
                            onFailure();
                        } else {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                // optInt gives 0 for a missing err_no, so such a body is accepted;
                                // a missing result object or list counts as failure.
                                if (jsonObject.optInt("err_no") != 0) {
                                    onFailure();
                                    return;
                                }
                                JSONObject innerResult = jsonObject.optJSONObject("result");
                                if (innerResult == null) {
                                    onFailure();
                                    return;
                                }
                                JSONArray list = innerResult.optJSONArray("list");
                                if (list == null) {
                                    onFailure();
                                    return;
                                }
                                ArrayList<GroupInfoModel> models = new ArrayList<>();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject groupInfo = list.optJSONObject(i);
                                    // Entries that parseGroup rejects are dropped, so a page may
                                    // hold fewer models than list entries.
                                    GroupInfoModel model = FansGroupManager.parseGroup(groupInfo);
                                    if (model != null) {
                                        models.add(model);
                                    }
                                }
                                // Set before the models are handed on, since onData reads it to
                                // judge whether this was the last page.
                                lastPageSize = list.length();
                                callback.onResult(models);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailure();
                            }

                        }
                    }

                    // Shared by every failure path: transport error, non-zero err_no, missing
                    // result or list, and JSON errors.
                    private void onFailure() {
                        footerView.stopLoading();
                        canLoadMore = true;
                        callback.onResult(null);
                    }
                });
            }
        });

        dataProvider.addListener(new DataProviders.DataListener() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onResult(boolean result, boolean firstBatch) {
            }

            @Override
            public void onData(ArrayList objects) {
                // Null batches are ignored here; the failure path has already restored
                // canLoadMore.
                if (objects == null) {
                    return;
                }
                // A page whose JSON list held under 20 entries, the request limit, is taken as the
                // last page. An empty batch on an empty list shows the empty footer; otherwise the
                // footer shows "no more".
                // Items are still appended either way.
                if (lastPageSize < 20) {
                    if (objects.isEmpty() && recycleView.getAdapter().isEmpty()) {
                        footerView.showEmpty();
                    } else {
                        footerView.showNoMore();
                    }
                }
                // Items are appended after the footer state is set, and canLoadMore is reset only
                // once they are in the adapter.
                recycleView.getAdapter().addAll(objects);
                canLoadMore = true;
                if (firstLoad) {
                    recycleView.scrollToPosition(0);
                    firstLoad = false;
                }
            }
        });
    }

    /**
     * A 46dp row: a 36dp avatar 16dp from the left and the group name 8dp after it, on one
     * ellipsized line.
     */
    public static class ItemView extends WaBaseRecycleItem<GroupInfoModel> {

        private BorderedImageView mAvatar;
        private TextView mTitle;

        public ItemView(@NonNull Context context) {
            super(context);
            mAvatar = new BorderedImageView(context);
            addView(mAvatar);

            mTitle = new TextView(context);
            mTitle.setTextColor(0xff424242);
            mTitle.setTextSize(15);
            mTitle.setSingleLine();
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            addView(mTitle);
        }

        @Override
        protected void onModelChanged(GroupInfoModel data) {
            // The avatar is loaded at the same 36dp size it is measured at.
            mAvatar.loadImage(data.avatar, ViewUtils.dpToPxRounded(36));
            mTitle.setText(data.name);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Row height is fixed at 46dp whatever the parent's spec asks.
            int height = ViewUtils.dpToPxRounded(46);
            ViewUtils.setSquareSize(mAvatar, ViewUtils.dpToPxRounded(36));

            // Title width leaves room for the avatar, 32dp of side margins and the 8dp gap; e.g.
            // at 3 px per dp on 1080 px: 1080 - 108 - 96 - 24 = 852 px.
            mTitle.measure(MeasureSpec.makeMeasureSpec(
                    width - mAvatar.getMeasuredWidth() - ViewUtils.dpToPxRounded(32) - ViewUtils.dpToPxRounded(8),
                    MeasureSpec.EXACTLY
            ), 0);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.alignVertically(mAvatar, this, ViewUtils.dpToPxRounded(16));
            // The title's x offset follows the avatar's right edge, so the avatar must be laid out
            // first.
            ViewUtils.alignVertically(mTitle, this, mAvatar.getRight() + ViewUtils.dpToPxRounded(8));
        }

    }

}
