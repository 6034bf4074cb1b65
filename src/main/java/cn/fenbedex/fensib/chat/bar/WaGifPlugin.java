/*
 * Shows a panel of GIF thumbnails related to a tag. requestNeighbors clears the adapter, shows the
 * loading state and posts a JSON query; parseNeighbors turns the reply into image URLs, puts an
 * "action" entry first, caps the list and groups it into rows of three for the adapter. Each
 * WaGifRow holds three GifCell views. A tap on any cell reaches the plugin's gifSelectListener,
 * and a long press on an image cell posts an ImageResult on the EventBus. requestNeighbors and
 * layout dereference adapter and recycleView, so both must be set before either runs.
 */
package cn.fenbedex.fensib.chat.bar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.DiskCacheMode;
import unnamed.Analytics;
import unnamed.EventBus;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.StateLayout;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class WaGifPlugin extends ViewGroup {
    private WaRecycleAdapter adapter;

    private StateLayout recycleView;

    /**
     * Shared by the cells of every row, so it must be set before any cell is tapped; the error
     * argument passed to it is always null.
     */
    private ResultCallback<String> gifSelectListener;
    /**
     * Set by bind whenever a cell gets the "action" keyword, so it holds the last cell bound that
     * way.
     */
    private GifCell actionItem;

    class GifCell extends FrameLayout{
        private ImageView imageView = new ImageView(getContext());
        private String keyword;
        private cn.fenbedex.corelib.core.ResultCallback<String> listener;

        public GifCell(Context context) {
            super(context);
            // ARGB colour with low alpha, so the cell shows a faint dark square until its image
            // arrives.
            imageView.setBackgroundColor(0x33000000);
            addView(imageView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().track(getContext(), "input_GIFbtn_search");
                    // Both listener and keyword are read here, so setListener and bind must have
                    // run before the first click.
                    listener.onResult(null, keyword);
                    if(keyword.equals("action"))
                        updateIcon();
                }
            });

            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false leaves the long press unconsumed for the action cell, so no
                    // ImageResult is posted for it.
                    if(keyword.equals("action"))
                        return false;

                    // Builds {'src':"<escaped url>"}; JSONObject.quote adds the double quotes and
                    // escapes the URL, and extractImageSrc reads the same "src" key back out of
                    // ImageResult.json.
                    String gifContent = "{'src':"+JSONObject.quote(keyword)+"}";
                    ImageResult result = new ImageResult(gifContent);
                    EventBus.getInstance().post(result);
                    return true;
                }
            });
        }

        /**
         * The 100 ms delay gives layout time to run before the screen position is read. A Y of 0
         * (not yet placed) or anything at or beyond 240dp gives the "above" drawable; only a cell
         * within 240dp of the top gets "below".
         */
        private void updateIcon(){
            if(keyword.equals("action")){
                ActionCallback callback = new ActionCallback() {
                    @Override
                    public void run() {
                        // icon depends on whether the cell sits near the top of the screen
                        if(ViewUtils.getScreenY(GifCell.this) != 0 && ViewUtils.getScreenY(GifCell.this) < ViewUtils.dpToPx(240))
                            imageView.setImageResource(R.drawable.bg_gif_popup_below);
                        else
                            imageView.setImageResource(R.drawable.bg_gif_popup_above);
                    }
                };

                AppUiManager.getInstance().postDelayed(callback, 100L);
            }

        }

        public void setListener(ResultCallback<String> callback){
            listener = callback;
        }
        /**
         * For an image URL under ClickGuard the method returns before loading, so the cell keeps
         * whatever image it showed before.
         */
        public void bind(String url){
            keyword = url;
            if(url.equals("action"))
            {
                actionItem= this;
                updateIcon();
            }
            else
            {
                if(ClickGuard.isGuarded(getContext()))
                    return ;
                ImageLoader.with(getContext()).load(url).apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheMode.ALL).build()).into(imageView);
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The cell takes exactly the size its row gives it and stretches the image to the same
            // size.
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            ViewUtils.measureExactly(imageView, maxWidth, maxHeight);
            setMeasuredDimension(maxWidth, maxHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(imageView, 0, 0);
        }
    }

    /**
     * Holds the URLs for one row; parseNeighbors only adds rows with three items, one per cell.
     */
    class GifRowData{
        public ArrayList<String> items = new ArrayList<>();
    }

    class WaGifRow extends WaBaseRecycleItem{

        private ArrayList<GifCell> mGifItems = new ArrayList<>();

        private int mPadding = ViewUtils.dpToPx(8);
        private int mGap = ViewUtils.dpToPx(4);

        public WaGifRow(Context context) {
            super(context);
            // Each row always owns exactly three cells. Every cell's tap is routed straight to the
            // plugin-wide gifSelectListener.
            for(int i = 0 ; i < 3 ; i ++){
                GifCell card = new GifCell(getContext());

                card.setListener(new ResultCallback<String>() {
                    @Override
                    public void onResult(Exception error, String url) {
                        gifSelectListener.onResult(null,url);
                    }
                });

                mGifItems.add(card);
                addView(card);
            }


        }

        @Override
        protected void onModelChanged(Object model) {
            GifRowData data = (GifRowData) model;
            // Cells past data.items.size() keep their previous binding. A row with more than three
            // items would throw, because mGifItems has only three entries.
            for(int i = 0 ;i < data.items.size();i++){
                String gifUrl = data.items.get(i);
                mGifItems.get(i).bind(gifUrl);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

            // Three equal squares fill the width less two paddings and two gaps. Example: width
            // 1080 px with 8dp = 24 px and 4dp = 12 px gives (1080 - 48 - 24) / 3 = 336; integer
            // division drops any remainder.
            int itemSize = (maxWidth - mPadding*2 - mGap *2)/3;

            for(int i = 0 ; i < mGifItems.size();i ++){
                GifCell card = mGifItems.get(i);
                ViewUtils.setSquareSize(card, itemSize);
            }

            // The extra mGap below the squares becomes the vertical spacing between rows.
            setMeasuredDimension(maxWidth, itemSize+mGap);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Cells are placed left to right, each shifted by the previous width plus the gap: for
            // the 336 px example, x = 24, 372 and 720.
            int xPosition = mPadding;
            for(int i = 0 ; i < mGifItems.size();i ++){
                GifCell card = mGifItems.get(i);
                ViewUtils.layoutAt(card, xPosition, 0);
                xPosition += (card.getMeasuredWidth()+mGap);
            }
        }
    }



    public void requestNeighbors(String gifTag){

        // Clearing first means the old rows vanish while the loading state shows, and the new rows
        // replace rather than append to them.
        adapter.clear();
        recycleView.showLoading();

        try {
            JSONObject postObj = new JSONObject();
            postObj.put("brick_id", 18762);
            JSONArray gidList = new JSONArray();
            gidList.put(gifTag);
            // "C" carries the tag list as a serialized JSON string, not as a nested array.
            postObj.put("C", gidList.toString());
            postObj.put("size", 15);
            postObj.put("threshold", 0.3);

            String url = "https://chatbot.api.sample-host.example/lego/engine/neighbors";

            // The error argument is ignored, so a failed request reaches parseNeighbors with the
            // result as given. parseNeighbors catches its own exceptions, so stopLoading still
            // runs afterwards.
            HttpClient.post(url, postObj.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    parseNeighbors(result);
                    recycleView.stopLoading();
                }
            });
        }
        catch (Exception e){

        }
    }

    private void parseNeighbors(String resultString){
        try {
            ArrayList<String> gifs = new ArrayList<>();
            // the first cell is the action button
            gifs.add("action");
            JSONObject obj = new JSONObject(resultString);
            JSONArray result = obj.getJSONArray("result");
            for(int i = 0 ; i < result.length();i ++){
                JSONObject item = result.getJSONObject(i);
                // Each result entry's "R" field is a message payload; extractImageSrc pulls one
                // image URL from it or returns a blank string.
                String resource = item.getString("R");
                String gifUrl = extractImageSrc(resource);
                if(!StringUtils.isBlank(gifUrl))
                {
                    gifs.add(gifUrl);
                }

            }

            // Caps the list at 18 entries, the action entry plus up to 17 GIFs, which makes at
            // most six rows.
            while (gifs.size() > 18){
                gifs.remove(gifs.get(gifs.size() - 1));
            }

            ArrayList<GifRowData> dataArr = new ArrayList<>();

            // group into rows of three; only complete rows are added
            GifRowData rowData = new GifRowData();
            for(int i = 0 ; i < gifs.size(); i ++){
                String url = gifs.get(i);

                // Index i % 3 == 0 starts a row and i % 3 == 2 completes it. Example: 8 entries
                // give rows [0-2] and [3-5]; indices 6 and 7 start a third row that is never
                // added, so they are not shown.
                if(i%3 == 0){
                    rowData = new GifRowData();
                }
                rowData.items.add(url);

                if(i%3 == 2)dataArr.add(rowData);
            }

            // Adds the rows after the clear in requestNeighbors; if parsing threw earlier, nothing
            // is added and the list stays empty.
            adapter.addAll(dataArr);
        }
        catch (Exception e){
            Logger.error("dev: parse neighbors fail:"+e.getLocalizedMessage());
            AppUiManager.getInstance().showStatusToast("加载失败");
        }

    }

    /**
     * Returns the "src" of the image in the second parsed holder, or an empty string when there
     * are fewer than two holders, the model is not an ImageResult, or its JSON has no "src"
     * (optString yields "").
     */
    private String extractImageSrc(String imageData){
        ArrayList<FeedEntryHolder> feedEntryHolders = MessageParser.mergeNewsAndImages(imageData);
        String imageUrl = "";

        if(feedEntryHolders.size() < 2)
            return imageUrl;

        try {
            FeedEntry entry = new FeedEntry(feedEntryHolders.get(1));
            ImageResult imageResult = (ImageResult) entry.getDataModel();
            JSONObject imageObject = new JSONObject(imageResult.json);
            imageUrl = imageObject.optString("src");
        } catch (Exception e) {
            Logger.error("dev: extract image fail:"+e.getLocalizedMessage());
        }

        return imageUrl;
    }

    protected WaGifPlugin() {
        super(null);
    }

    public void setGifSelectListener(cn.fenbedex.corelib.core.ResultCallback<String> gifSelectListener) {
        this.gifSelectListener = gifSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The plugin gives recycleView its whole measured area and reports that same size for
        // itself.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        Logger.debug("dev: height:"+maxHeight);
        ViewUtils.measureExactly(recycleView, maxWidth, maxHeight);
        Logger.debug("dev: recycleview height:"+recycleView.getMeasuredHeight());
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(recycleView, 0, 0);
    }

    /**
     * Needs the owning plugin because WaGifRow is an inner class; rows created through plugin.new
     * reach that plugin's gifSelectListener.
     */
    static class GifRecycleView extends WaRecycleView<WaGifPlugin.GifRowData> {
        final WaGifPlugin plugin;

        GifRecycleView( WaGifPlugin plugin, Context context) {
            super(context);
            this.plugin = plugin;
        }

        @Override
        protected WaBaseRecycleItem<WaGifPlugin.GifRowData> getItemView( ViewGroup parent, int viewType) {
            return this.plugin.new WaGifRow( getContext());
        }
    }
}
