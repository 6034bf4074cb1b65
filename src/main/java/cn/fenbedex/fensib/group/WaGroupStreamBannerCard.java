/*
 * Shows a full-width banner image whose target comes from JSON stored in the model's title.
 * setModel parses that JSON, wires a click that passes jump_type and jump_key to
 * AppUiManager.handleJump, and loads the optional url. Malformed JSON or a missing jump key clears
 * the image instead. onMeasure sizes the image to a fixed 360:80 width-to-height ratio.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppUiManager;
import unnamed.ImageLoadUtil;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaGroupStreamBannerCard extends WaGroupStreamBasicCard {

    private ImageView mBannerView;

    public WaGroupStreamBannerCard(Context context) {
        // View type 2 is the banner entry in the list's type map.
        super(context, 2);
        setBackgroundColor(134217728);
        mBannerView = new ImageView(context);
        addView(mBannerView);
    }

    @Override
    public void setModel(GroupCardModel model) {
        try {
            // The model's title is read as a JSON object, not as display text.
            JSONObject data = new JSONObject(model.getTitle());

            final String jumpType = data.getString("jump_type");
            final String jumpKey = data.getString("jump_key");
            String url = data.optString("url");

            // The click listener captures the parsed jump values, so each binding replaces the
            // previous target.
            mBannerView.setOnClickListener(new ViewClickListener(true) {
                @Override
                public void onClick(View view) {
                    AppUiManager.getInstance().handleJump(getContext(), jumpType, jumpKey);
                }
            });

            ImageLoadUtil.loadImageDefault(mBannerView, url);
        } catch (JSONException e) {
            ImageLoadUtil.clearImage(mBannerView);
        }
    }

    @Override
    public void release() {
        super.release();
        ImageLoadUtil.clearImage(mBannerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The height is width × 80 / 360, rounded; a width of 1080 px gives a 240 px image, and 12
        // dp of spacing is then added below it.
        int imageHeight = Math.round(widthSize * 80.0F / 360.0F);

        ViewUtils.measureExactly(mBannerView, widthSize, imageHeight);
        setMeasuredDimension(widthSize, imageHeight + ViewUtils.dpToPx(12));
    }
}
