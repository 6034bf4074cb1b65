/*
 * Shows a reply card that quotes a message. setModel reads "name", "text", "answer" and "avatar"
 * from the item's JSON data into fields, loads the avatar as a circle and fills three text views.
 * The inner RespondContent stacks a row of quote icon, avatar and name, then the quoted text, a
 * divider and the answer, all over one background. It reads mSummary and mComment at measure time,
 * so setModel must fill them before the next layout. When both texts are under five characters,
 * the card uses the narrower width.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.DiskCacheStrategy;
import unnamed.IconButton;
import unnamed.ImageLoadUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ViewUtils;

public class WaRespondCard extends WaChatBasicCard implements View.OnLongClickListener {
    /**
     * Content returned to the base card; its constructor also builds each child view held in the
     * fields below.
     */
    private RespondContent mCardContent;
    private IconButton mQuote;
    private ImageView mAvatarView;
    private TextView mEggNameView;
    private TextView mSummaryView;
    private TextView mCommentText;

    /**
     * Hold the last parsed values; RespondContent.onMeasure reads mSummary and mComment to pick
     * the card width.
     */
    private String mName = "";
    private String mSummary = "";
    private String mComment = "";
    private String mAvatar;
    /**
     * Set to 48dp in RespondContent's constructor and subtracted from both card widths.
     */
    private int mRightPadding;

    public WaRespondCard(Context context) {
        super(context, "response");
        mCardContent = new RespondContent(context);
        mCardContent.setOnLongClickListener(this);
    }

    @Override
    public ViewGroup getContent() {
        return mCardContent;
    }

    @Override
    public void setModel(ChatListItem chatListItem) {
        super.setModel(chatListItem);
        JSONObject object = null;
        // A missing key gives an empty value, and data that is not valid JSON leaves all fields
        // empty.
        mName = "";
        mSummary = "";
        mComment = "";
        mAvatar = null;
        try {
            object = new JSONObject(chatListItem.getData());
            mName = object.optString("name", "");
            mSummary = object.optString("text", "");
            mComment = object.optString("answer", "");
            // The null fallback leaves mAvatar null when the key is absent, unlike the
            // empty-string defaults above.
            mAvatar = object.optString("avatar", null);
        } catch (JSONException e) {
        }

        // Returns before loading the avatar and before setting any text, so the views keep
        // whatever they showed before.
        if (ClickGuard.isContextInvalid(getContext())) {
            return;
        }

        ImageLoader.from(getContext()).load(mAvatar).apply(new ImageRequestOptions().cacheStrategy(DiskCacheStrategy.ALL).transform(
                new CircleCropTransformation(WaApplication.appContext, mAvatarSize))
        ).into(mAvatarView);

        // Caps the quoted text at 140 characters; a 200-character text becomes its first 140
        // characters plus "...", 143 in all.
        if (mSummary != null && mSummary.length() > 140) {
            mSummary = mSummary.substring(0, 140) + "...";
        }

        mSummaryView.setText(mSummary);
        // An answer that is JSON is shown as the placeholder "[图片]" instead of its raw text.
        if (ClickGuard.isJson(mComment)) {
            mCommentText.setText("[图片]");
        } else {
            mCommentText.setText(mComment);
        }

        if (!ClickGuard.isEmpty(mName)) {
            mEggNameView.setText(mName);
        } else {
            mEggNameView.setText("");
        }
    }

    @Override
    public void release() {
        ImageLoadUtil.clearImage(mAvatarView);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true, consuming the long press on the content so nothing else handles it.
        return true;
    }

    class RespondContent extends FrameLayout {
        private View backgroundView;
        private View dividerView;
        private int contentWidth;
        /**
         * Widths come from the content-width dimensions less mRightPadding; margin is 16dp and is
         * also the size of the icon and the avatar.
         */
        private int narrowWidth;
        private int dividerHeight;
        private int margin;

        public RespondContent(@NonNull Context context) {
            super(context);
            mRightPadding = ViewUtils.dpToPx(48);
            margin = ViewUtils.dpToPx(16);
            contentWidth = getSize(R.dimen.mass_content_width) - mRightPadding;
            narrowWidth = getSize(R.dimen.mass_content_width_narrow) - mRightPadding;
            dividerHeight = getSize(R.dimen.wa_item_mass_divider_height);
            backgroundView = new View(context);
            backgroundView.setBackgroundResource(R.drawable.wa_matching_egg_card_b_bg);
            addView(backgroundView);

            mQuote = new IconButton(context);
            mQuote.setImageResource(R.mipmap.am_respond_icon);
            addView(mQuote);

            mAvatarView = new ImageView(context);
            addView(mAvatarView);

            mEggNameView = new TextView(context);
            mEggNameView.setTextSize(10);
            mEggNameView.setTextColor(getColor(R.color.wa_feedback_eg_title_text_color));
            mEggNameView.setEllipsize(TextUtils.TruncateAt.END);
            mEggNameView.setPadding(ViewUtils.dpToPx(4), 0, 0, 0);
            addView(mEggNameView);

            mSummaryView = new TextView(context);
            mSummaryView.setTextColor(getColor(R.color.wa_feedback_eg_title_text_color));
            mSummaryView.setTextSize(getSize(R.dimen.wa_item_comment_text_size));
            mSummaryView.setPadding(mPaddingX + mPadding, mPaddingY / 2, mPaddingX + mPadding, mPaddingY);
            addView(mSummaryView);

            dividerView = new View(context);
            dividerView.setBackgroundColor(getColor(R.color.wa_feedback_eg_divider_color));
            addView(dividerView);

            mCommentText = new TextView(context);
            mCommentText.setTextSize(getSize(R.dimen.wa_item_mass_text_size_small));
            mCommentText.setTextColor(getColor(R.color.wa_feedback_eg_title_text_color));
            mCommentText.setPadding(mPaddingX, mPaddingY, mPaddingX, mPaddingY);
            addView(mCommentText);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width choice: with quoted text "好的" and answer "嗯", both are under 5 characters, so
            // narrowWidth is used; otherwise contentWidth is used. The summary and answer are then
            // measured at exactly that width with an unspecified height, so they wrap to it.
            int contentMaxWidth = contentWidth;
            // 内容较短时使用窄卡片
            if (mSummary.length() < 5 && mComment.length() < 5) {
                contentMaxWidth = narrowWidth;
            }
            mSummaryView.measure(MeasureSpec.makeMeasureSpec(contentMaxWidth, MeasureSpec.EXACTLY), 0);
            mCommentText.measure(MeasureSpec.makeMeasureSpec(contentMaxWidth, MeasureSpec.EXACTLY), 0);
            // The divider is inset by mPaddingX on each side, and the name gets what remains after
            // mPadding twice and one margin.
            int dividerWidth = contentMaxWidth - mPaddingX * 2;
            ViewUtils.measureExactly(dividerView, dividerWidth, dividerHeight);

            ViewUtils.measureExactly(mQuote, margin, margin);
            ViewUtils.measureExactly(mAvatarView, margin, margin);
            int nameWidth = dividerWidth - (mPadding * 2 + margin);
            mEggNameView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY), 0);

            // Height stacks the top padding, name, quoted text, answer and divider; the quote icon
            // and avatar sit inside the name row and add nothing.
            int height = mPaddingY + mEggNameView.getMeasuredHeight() + mSummaryView.getMeasuredHeight() +
                    mCommentText.getMeasuredHeight() + dividerView.getMeasuredHeight();

            ViewUtils.measureExactly(backgroundView, contentMaxWidth, height);

            setMeasuredDimension(contentMaxWidth, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int start = mPaddingX;
            int top = mPaddingY;
            // Centres the 16dp quote icon and avatar on the name row's height.
            int insideTop = (mEggNameView.getMeasuredHeight() - mQuote.getMeasuredHeight()) / 2 + top;

            ViewUtils.layoutAt(mQuote, start, insideTop);
            start += mQuote.getMeasuredWidth();

            ViewUtils.layoutAt(mAvatarView, start, insideTop);
            start += mAvatarView.getMeasuredWidth();

            ViewUtils.layoutAt(mEggNameView, start, top);
            top += mEggNameView.getMeasuredHeight();

            // The summary and answer start at x 0 because their own horizontal padding gives the
            // inset; the divider is placed at mPaddingX to line up with that text.
            ViewUtils.layoutAt(mSummaryView, 0, top);
            start = mPaddingX;
            top += mSummaryView.getMeasuredHeight();

            ViewUtils.layoutAt(dividerView, start, top);
            top += dividerView.getMeasuredHeight();

            ViewUtils.layoutAt(mCommentText, 0, top);

            // The background covers the whole card, having been measured to its full width and
            // height.
            ViewUtils.layoutAt(backgroundView, 0, 0);
        }
    }
}
