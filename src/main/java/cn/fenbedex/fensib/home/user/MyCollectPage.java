/*
 * Shows the user's favorite articles as a title bar above a list that fills the rest of the page.
 * A TimeDataProvider fetches pages through loadFavorites, which calls the favorites HTTP endpoint
 * and turns each JSON record into a ChatEntry. The provider's onData listener appends each
 * non-null page to the list adapter. The LoadingContainer links the list to the provider. Only
 * newer-than fetches are served, because fetchOlder always returns false.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaNewsModel;
import cn.fenbedex.fensib.universe.chat.room.data.ChatEntry;
import cn.fenbedex.fensib.universe.chat.room.ui.specificesetting.WaMyCollectListView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.LoadingContainer;
import unnamed.UiUtils;
import unnamed.ViewUtils;

public class MyCollectPage extends ViewGroup {

    private TitleBar titleBar;
    private LoadingContainer listContainer;
    private WaMyCollectListView collectList;

    public MyCollectPage(Context context) {
        this(context, true);
    }

    /**
     * The flag w is only handed to the WaMyCollectListView constructor.
     */
    public MyCollectPage(Context context, boolean w) {
        super(context);

        setBackgroundColor(UiUtils.getPageBackgroundColor());

        titleBar = new TitleBar(context);
        titleBar.setTitle("我的收藏");
        addView(titleBar);

        TimeDataProvider<ChatEntry> provider = new TimeDataProvider<>();
        provider.setFetcher(new PagedSource<ChatEntry>() {
            @Override
            public void fetchNewer(long newerThan, ValueResultCallback<ArrayList<ChatEntry>> callback) {
                loadFavorites(newerThan, callback);
            }

            @Override
            public boolean isDescending() {
                return false;
            }

            @Override
            public boolean fetchOlder(long timeline, ValueResultCallback<ArrayList<ChatEntry>> callback) {
                return false;
            }
        });

        // The provider starts at Long.MAX_VALUE, so the first fetch asks for records from the top
        // of the timeline.
        provider.resetToTime(Long.MAX_VALUE);

        provider.addListener(new DataProviders.DataListener() {
            @Override
            public void onResult(boolean empty, boolean err) {

            }

            @Override
            public void onData(ArrayList chatEntries) {

                // A null page is what loadFavorites sends when the response does not parse as a
                // JSON array, so nothing is added to the adapter.
                if (chatEntries == null) {
                    return;
                }

                collectList.getAdapter().addAll(chatEntries);
            }

            @Override
            public void onLoadStart() {

            }
        });

        listContainer = new LoadingContainer(context);
        addView(listContainer);

        collectList = new WaMyCollectListView(context, w);
        // When the list reports that it is empty, an empty page is pushed into the container's
        // helper, so the container handles it like a fetch that returned no data.
        collectList.setEmptyCallback(new ValueResultCallback() {
            @Override
            public void onResult(Object result) {
                listContainer.getLoadingContainerHelper().onData(new ArrayList<>());
            }
        });

        listContainer.attach(collectList, provider);

    }

    public void setItemClickListener(WaRecycleView.OnItemClickListener listener) {
        collectList.setOnItemClickListener(listener);
    }



    private void loadFavorites(long ts, ValueResultCallback<ArrayList<ChatEntry>> callback) {

        String url = "https://chatbot.api.example/like_center/user/article/favorite/list?";
        url = url + "uid=" + AppConfig.getUid();
        // The server gets one less than the provider's time, so newerThan 1000 is sent as
        // start_timestamp=999. The page size is fixed at 20.
        url = url + "&start_timestamp=" + (ts - 1);
        url = url + "&limit=20";

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String r) {
                // The exception argument is not checked. Any response that does not parse as an
                // array, including a failed request, ends as a null result.
                JSONArray array = ClickGuard.parseJsonArray(r);
                if (array == null) {
                    callback.onResult(null);
                    return;
                }

                ArrayList<ChatEntry> result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ChatEntry entry = new ChatEntry();
                    try {
                        JSONObject object = array.getJSONObject(i);
                        String content = object.getString("content");
                        // A record whose content does not map to a WaNewsModel is dropped without
                        // error. A missing content or id key throws JSONException, and that record
                        // is skipped by the catch below.
                        WaNewsModel waNewsModel = JsonReflector.fromJsonString(WaNewsModel.class, content);
                        if (waNewsModel != null) {

                            entry.text = waNewsModel.mCoverImg;
                            entry.name = waNewsModel.mTitle;
                            entry.url = waNewsModel.mSource;
                            entry.icon = waNewsModel.mUrl;
                            // optLong leaves createTime at 0 when created_at is missing, but
                            // getLong on id throws, so each kept entry carries the server id in
                            // updateTime.
                            entry.createTime = object.optLong("created_at");
                            entry.updateTime = object.getLong("id");

                            // An entry with no source gets the fixed label "收藏" in url instead of
                            // an empty value.
                            if (ClickGuard.isEmpty(entry.url)) {
                                entry.url = "收藏";
                            }

                            // entries with a cover image
                            if (!ClickGuard.isEmpty(entry.text)) {
                                entry.category = 1;
                            }

                            result.add(entry);

                        }
                    } catch (JSONException e1) {
                        // malformed entries are skipped
                    }
                }
                // The result may be empty but is never null here, even when every record was
                // skipped.
                callback.onResult(result);
            }
        });

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpecRaw, int heightMeasureSpecRaw) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpecRaw);
        int heightSize = MeasureSpec.getSize(heightMeasureSpecRaw);

        ViewUtils.measureExactly(titleBar, widthSize, 0);

        // The list gets whatever height the title bar leaves: a height of 1920 with a 144-pixel
        // title bar gives the list 1776.
        int listHeight = heightSize - titleBar.getMeasuredHeight();
        ViewUtils.measureExactly(listContainer, widthSize, listHeight);

        setMeasuredDimension(widthSize, heightSize);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The list is placed directly below the title bar at its measured height, which matches
        // the height subtracted in onMeasure.
        ViewUtils.layoutAt(listContainer, 0, titleBar.getMeasuredHeight());
    }
}
