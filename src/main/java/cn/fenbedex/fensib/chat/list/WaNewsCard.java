/*
 * Shows a linked article as a vertical card 240dp wide: an optional picture, a title, and a grey
 * summary, each text limited to two lines. onModelChanged fills the views and stores the link in
 * url. The click listener reads that link later, so a tap follows the message bound last.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;

import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

/**
 * A shared article: picture, title and summary; a tap opens the article.
 */
public class WaNewsCard extends WaChatBasicCard {

    private final LinearLayout box;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView summaryView;
    /**
     * Null until the first bind. It is kept in a field because the click listener runs long after
     * onModelChanged.
     */
    private String url;

    public WaNewsCard(Context context) {
        super(context, "news");
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xffffffff);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        box.addView(imageView, new LinearLayout.LayoutParams(ViewUtils.dpToPx(240), ViewUtils.dpToPx(120)));
        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(0xff212121);
        titleView.setMaxLines(2);
        // Bottom padding is 0 here and the summary adds 4dp on top, so the gap between the two
        // texts is only 4dp.
        titleView.setPadding(mPaddingX, mPaddingY, mPaddingX, 0);
        box.addView(titleView, new LinearLayout.LayoutParams(ViewUtils.dpToPx(240), LinearLayout.LayoutParams.WRAP_CONTENT));
        summaryView = new TextView(context);
        summaryView.setTextSize(13);
        summaryView.setTextColor(0xff999999);
        summaryView.setMaxLines(2);
        summaryView.setPadding(mPaddingX, ViewUtils.dpToPx(4), mPaddingX, mPaddingY);
        box.addView(summaryView, new LinearLayout.LayoutParams(ViewUtils.dpToPx(240), LinearLayout.LayoutParams.WRAP_CONTENT));
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing link makes the tap do nothing.
                if (!TextUtils.isEmpty(url)) {
                    AppUiManager.getInstance().openCard(url);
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
        titleView.setText(CardText.field(model, "title", "text"));
        summaryView.setText(CardText.field(model, "desc", "brief", "summary"));
        url = CardText.field(model, "url", "origUrl");
        String image = CardText.field(model, "img", "image", "cover");
        // GONE hides the picture so the title moves up to the top. VISIBLE must be restored in the
        // other branch because an earlier bind of this card may have hidden it.
        if (TextUtils.isEmpty(image)) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            ImageLoadUtil.loadImageDefault(imageView, image);
        }
    }
}
