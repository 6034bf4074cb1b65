/*
 * Shows up to nine images from a message's JSON in a three-column grid of fixed squares. imagesOf
 * pulls the addresses from the model, and onModelChanged rebuilds the grid from them on each bind,
 * starting one image load per cell.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

/**
 * Several pictures in one message, three to a row (at most nine).
 */
public class WaMultiImageCard extends WaChatBasicCard {

    private final GridLayout grid;

    public WaMultiImageCard(Context context) {
        super(context, "multi_image");
        grid = new GridLayout(context);
        grid.setColumnCount(3);
    }

    @Override
    public ViewGroup getContent() {
        return grid;
    }

    static ArrayList<String> imagesOf(ChatListItem model) {
        ArrayList<String> urls = new ArrayList<>();
        JSONObject json = CardText.json(model);
        JSONArray images = json == null ? null : json.optJSONArray("images");
        // The "list" array is read only when there is JSON but no "images" array.
        if (images == null && json != null) {
            images = json.optJSONArray("list");
        }
        if (images == null) {
            return urls;
        }
        // The cap counts kept addresses, not entries. With twelve entries whose first two are
        // empty, entries three to eleven are kept and the loop stops there.
        for (int i = 0; i < images.length() && urls.size() < 9; i++) {
            Object image = images.opt(i);
            // An entry may be an object carrying "url", where optString gives an empty string if
            // the key is absent, or a bare value turned into text.
            String url = image instanceof JSONObject ? ((JSONObject) image).optString("url") : String.valueOf(image);
            if (!url.isEmpty()) {
                urls.add(url);
            }
        }
        return urls;
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        super.onModelChanged(model);
        // Cleared first so the previous bind's cells do not stay alongside the new ones.
        grid.removeAllViews();
        int size = ViewUtils.dpToPx(80);
        int gap = ViewUtils.dpToPx(2);
        for (String url : imagesOf(model)) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            // Each cell takes 80dp plus 2dp on every side, so a full row is 3 × 84 = 252dp wide.
            params.setMargins(gap, gap, gap, gap);
            grid.addView(image, params);
            ImageLoadUtil.loadImageDefault(image, url);
        }
    }
}
