/*
 * Shows a chat card with a title of up to two lines, a one-line subtitle and a square image,
 * filled from a JSON object, and opens a jump target when the whole card is tapped. The card
 * constructor builds ContentLayout, and that constructor creates the three child views into the
 * outer fields, so setModel only works after construction. setModel reads title, sub_title, url,
 * jump_key and jump_type, and rewrites activity.html links into an activity jump. The click
 * listener later reads the stored key and type, and ContentLayout measures to a fixed 90dp height
 * with the text block centred beside the image.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.WaINoProGuard;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CachePolicy;
import unnamed.ClickGuard;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.StringUtils;
import unnamed.ViewUtils;

/**
 * 图文块
 */
public class WaImageTextCard extends WaChatBasicCard implements WaINoProGuard {

    protected TextView mTitle;
    protected TextView mSubTitle;
    protected ImageView mImage;

    private ContentLayout mContentView;

    private String mJumpType;
    private String mJumpKey;
    private Drawable mBg;


    public WaImageTextCard(Context context) {
        super(context, "image_text");

        // ContentLayout is created after super returns, so mTitle, mSubTitle and mImage stay null
        // until this line has run.
        mContentView = new ContentLayout(context);
    }

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }

    @Override
    public void setModel(ChatListItem model) {
        super.setModel(model);
        // A JSONObject that is already parsed is used when present; otherwise the raw string is
        // parsed. If parsing fails, the method returns and the views keep what the previous model
        // put in them.
        JSONObject dataObj = (JSONObject) model.getDataModel();
        if (dataObj == null) {
            try {
                dataObj = new JSONObject(model.getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (dataObj == null) {
            return;
        }
        // optString yields an empty string for a missing key, so an absent field clears the text
        // instead of keeping the old value.
        mTitle.setText(dataObj.optString("title"));
        mSubTitle.setText(dataObj.optString("sub_title"));
        ImageLoader.with(getContext())
                .load(dataObj.optString("url"))
                .apply(new ImageRequestOptions().centerCrop().diskCacheStrategy(CachePolicy.DATA))
                .into(mImage);
        mJumpKey = dataObj.optString("jump_key");
        mJumpType = dataObj.optString("jump_type");
        // A link to activity.html with an id parameter becomes an activity jump keyed by everything
        // after "id=". For example, ".../activity.html?id=42&x=1" gives the key "42&x=1".
        if (mJumpKey.contains("activity.html")) {
            String marker = "activity.html?id=";
            int start = mJumpKey.indexOf(marker);
            if (start < 0) {
                // Falls back to an id that is not the first query parameter, searched only after
                // "activity.html", so ".../activity.html?from=a&id=7" gives the key "7". When
                // neither marker is found, key and type stay exactly as read.
                marker = "&id=";
                start = mJumpKey.indexOf(marker, mJumpKey.indexOf("activity.html"));
            }
            if (start >= 0) {
                mJumpKey = mJumpKey.substring(start + marker.length());
                mJumpType = "activity";
            }
        }
    }

    public void setContentBg(Drawable bg) {
        mBg = bg;
        mContentView.setBackground(mBg);
    }

    class ContentLayout extends FrameLayout {

        final int width = ViewUtils.dpToPxRounded(252);
        final int height = ViewUtils.dpToPxRounded(90);

        public ContentLayout(Context context) {
            super(context);

            mTitle = new TextView(context);
            mTitle.setTextSize(16);
            mTitle.setTextColor(0xff424242);
            mTitle.setMaxLines(2);
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            addView(mTitle);

            mSubTitle = new TextView(context);
            mSubTitle.setTextColor(0xff666666);
            mSubTitle.setTextSize(13);
            mSubTitle.setSingleLine();
            mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
            addView(mSubTitle);

            mImage = new ImageView(context);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImage.setBackgroundColor(0xffcccccc);
            addView(mImage);

            // Unless setContentBg has already set a drawable, the selector drawable becomes the
            // default background until setContentBg replaces it.
            if (mBg == null) {
                mBg = getResources().getDrawable(R.drawable.selector_pic_text);
            }
            setBackground(mBg);

            // 点击整个卡片时跳转
            WaImageTextCard.this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickGuard.isFastClick filters rapid repeat taps, and an empty key or type
                    // makes the tap a no-op.
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if (StringUtils.isEmpty(mJumpKey) || StringUtils.isEmpty(mJumpType)) {
                        return;
                    }
                    AppUiManager.getInstance().handleJump(context, mJumpType, mJumpKey);
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Only the size of the width spec is used, and the height is always the 90dp field.
            // Text width is what remains after the image, 12dp on each side and an 8dp gap: at 1x
            // density with a 360px spec and a 66px image, 360-66-24-8 = 262px. The final width
            // adds these back, so it equals the spec size.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = height;
            ViewUtils.setSquareSize(mImage, ViewUtils.dpToPxRounded(66));
            w = w - mImage.getMeasuredWidth() - ViewUtils.dpToPxRounded(12) * 2
                    - ViewUtils.dpToPxRounded(8);

            // A zero height spec is UNSPECIFIED, so each text view takes its natural height for
            // the given width.
            mTitle.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), 0);
            mSubTitle.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), 0);

            setMeasuredDimension(w + mImage.getMeasuredWidth() +
                    ViewUtils.dpToPxRounded(12) * 2 +
                    ViewUtils.dpToPxRounded(8), h);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.alignVertically(mImage, this, ViewUtils.dpToPxRounded(12));

            // Title, 4dp gap and subtitle are centred as one block: a 40px title and a 20px
            // subtitle give 64px, so in a 90px card the title top is (90-64)/2 = 13.
            int totoalHeight = mTitle.getMeasuredHeight() + mSubTitle.getMeasuredHeight() + ViewUtils.dpToPxRounded(4);

            // Text starts 8dp right of the image, which alignVertically has just placed with a
            // 12dp offset; the subtitle shares the title's left edge.
            ViewUtils.layoutAt(mTitle, mImage.getRight() + ViewUtils.dpToPxRounded(8),
                    (getMeasuredHeight() - totoalHeight) / 2);
            ViewUtils.layoutAt(mSubTitle,mTitle.getLeft(),mTitle.getBottom() + ViewUtils.dpToPxRounded(4));
        }
    }
}
