/*
 * Shows a video preview: a 240 by 135dp cover (16:9) with a centred play mark, and a one-line
 * title laid over its bottom edge, all stacked in a black FrameLayout. onModelChanged fills the
 * title and cover and stores url. The click listener reads url and hands it to
 * AppUiManager.openFullCard.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;

import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

/**
 * A shared video: its cover with a play mark and title; a tap plays it full screen.
 */
public class WaVideoCard extends WaChatBasicCard {

    private final FrameLayout box;
    private final ImageView coverView;
    private final TextView titleView;
    /**
     * Kept in a field because the click listener runs after binding; it is null before the first
     * bind.
     */
    private String url;

    public WaVideoCard(Context context) {
        super(context, "video");
        box = new FrameLayout(context);
        // Black shows through wherever the cover has no image.
        box.setBackgroundColor(0xff000000);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        box.addView(coverView, new FrameLayout.LayoutParams(ViewUtils.dpToPx(240), ViewUtils.dpToPx(135)));
        TextView play = new TextView(context);
        play.setText("▶");
        play.setTextSize(32);
        play.setTextColor(0xccffffff);
        box.addView(play, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextSize(13);
        titleView.setTextColor(0xffffffff);
        titleView.setSingleLine();
        titleView.setPadding(mPaddingX, 0, mPaddingX, mPaddingY);
        // Same width as the cover with gravity BOTTOM, so the white title sits over the cover's
        // lower part rather than below it.
        box.addView(titleView, new FrameLayout.LayoutParams(ViewUtils.dpToPx(240),
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing url makes the tap do nothing.
                if (!TextUtils.isEmpty(url)) {
                    AppUiManager.getInstance().openFullCard(url);
                }
            }
        });
    }

    @Override
    public ViewGroup getContent() {
        return box;
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        super.onModelChanged(model);
        titleView.setText(CardText.field(model, "title", "video_title"));
        url = CardText.field(model, "url", "source", "webview_url");
        String cover = CardText.field(model, "cover", "img", "image");
        if (!TextUtils.isEmpty(cover)) {
            ImageLoadUtil.loadImageDefault(coverView, cover);
        } else {
            // Clearing the drawable keeps a previous bind's cover from staying on screen.
            coverView.setImageDrawable(null);
        }
    }
}
