/*
 * Shows a four-column grid of stickers that EmoticonLoader loads once, in the constructor. The
 * loaded list is posted to the UI thread, copied into allFaces and run through filter with the
 * current keyword. filter rebuilds shownFaces from allFaces and tells the adapter, which reads
 * shownFaces by position. A grid tap looks up the same position in shownFaces and reports the
 * sticker to the item listener and its url to the face listener; either one may be null.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.big_emoticon.EmoticonLoader;
import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

/**
 * Grid of the big stickers (EmoticonLoader's list). filter keeps the stickers whose text contains
 * the keyword; a tap hands the sticker's url to the face listener.
 */
public class WaFacePanel extends FrameLayout {

    /**
     * allFaces holds the full loaded list; shownFaces is the filtered subset in the same order.
     * Click positions and the adapter both index shownFaces, so the two stay in step.
     */
    private final ArrayList<WaSingleImageModel> allFaces = new ArrayList<>();
    private final ArrayList<WaSingleImageModel> shownFaces = new ArrayList<>();
    private final FaceAdapter adapter = new FaceAdapter();
    private final TextView emptyView;
    /**
     * The keyword is kept so that a filter set before the load finishes is still applied when the
     * stickers arrive.
     */
    private String keyword = "";
    private ResultCallback<String> faceSelectListener;
    private ValueResultCallback<WaSingleImageModel> itemSelectListener;

    public WaFacePanel(Context context) {
        super(context);

        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        int spacing = ViewUtils.dpToPx(8);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setPadding(spacing, spacing, spacing, spacing);
        grid.setClipToPadding(false);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shownFaces, the list the adapter counts, so it matches the
                // tapped cell even while filtered.
                WaSingleImageModel face = shownFaces.get(position);
                if (itemSelectListener != null) {
                    itemSelectListener.onResult(face);
                }
                if (faceSelectListener != null) {
                    // The first argument, the error, is null; only the url goes on.
                    faceSelectListener.onResult(null, face.mUrl);
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setText("没有找到表情");
        emptyView.setTextSize(14);
        emptyView.setTextColor(0xFFA6A6A6);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        EmoticonLoader.getInstance().load(new ValueResultCallback<ArrayList<WaSingleImageModel>>() {
            @Override
            public void onResult(final ArrayList<WaSingleImageModel> faces) {
                // Posting makes the list change and the adapter update run on the UI thread.
                post(new ActionCallback() {
                    @Override
                    public void execute() {
                        allFaces.clear();
                        // A null result leaves the grid empty, without the "not found" hint.
                        if (faces != null) {
                            allFaces.addAll(faces);
                        }
                        filter(keyword);
                    }
                });
            }
        });
    }

    public void setFaceSelectListener(ResultCallback<String> listener) {
        this.faceSelectListener = listener;
    }

    void setItemSelectListener(ValueResultCallback<WaSingleImageModel> listener) {
        this.itemSelectListener = listener;
    }

    public void filter(String keyword) {
        // Null becomes "" and the keyword is trimmed, so " cat " filters the same as "cat".
        this.keyword = keyword == null ? "" : keyword.trim();
        shownFaces.clear();
        for (WaSingleImageModel face : allFaces) {
            // An empty keyword shows every sticker. Otherwise the match is a case-sensitive
            // substring of mText, and stickers with null text are hidden.
            if (this.keyword.isEmpty() || (face.mText != null && face.mText.contains(this.keyword))) {
                shownFaces.add(face);
            }
        }
        // The hint shows only when stickers loaded but none match; before the load, allFaces is
        // empty and the hint stays hidden.
        emptyView.setVisibility(shownFaces.isEmpty() && !allFaces.isEmpty() ? VISIBLE : GONE);
        adapter.notifyDataSetChanged();
    }

    private class FaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownFaces.size();
        }

        @Override
        public Object getItem(int position) {
            return shownFaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep the height they were given on creation; only new views are
            // sized.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Four columns with 8dp padding on both sides and 8dp between them leave five
                // gaps. At 3x density a 1080 px grid gives (1080 − 5×24) / 4 = 240 px. Before
                // layout the width is 0 and the size is negative, so the height falls back to
                // 60dp.
                int size = (parent.getWidth() - ViewUtils.dpToPx(8) * 5) / 4;
                image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, Math.max(size, ViewUtils.dpToPx(60))));
            }
            WaSingleImageModel face = shownFaces.get(position);
            // The thumbnail is preferred; the full url is used when there is none.
            ImageLoadUtil.loadImageDefault(image, face.mThumnailUrl != null ? face.mThumnailUrl : face.mUrl);
            return image;
        }
    }
}
