/*
 * Shows a text post on a fixed-height board with a colored or image background, and shrinks the
 * text so it fits. setModel reads the text, the colors and a background URL from the entry's JSON
 * data and pushes them into TextBoardLayout. An input filter on the text view renders each
 * candidate text in a hidden measuring view, stepping the size from 28 down to 18 until it fits
 * 218dp. When the card is a WaEditBoardArea the text view is editable and overlong input is
 * refused with a toast; otherwise the inserted text is cut short to fit.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.home.user.ugc.WaEditUGCView;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;

import org.json.JSONObject;

import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import unnamed.ImageRequestOptions;
import unnamed.ViewUtils;
import unnamed.ClickGuard;
import unnamed.StringUtils;

public class WaGroupStreamCombinationTextBoardCard extends WaGroupStreamCombinationBasicCard {

    /**
     * Fixed board height; both the layout and the input filter compare against it.
     */
    private static final int TEXT_BOARD_HEIGHT = ViewUtils.dpToPxRounded(218);

    private int mPadding;
    protected TextBoardLayout mContentView;

    public WaGroupStreamCombinationTextBoardCard(Context context) {
        super(context);

        mPadding = ViewUtils.dpToPxRounded(16);

        mContentView = new TextBoardLayout(context);
        this.addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The board is inset by mPadding on both sides and laid out at that offset.
        ViewUtils.measureExactly(mContentView, width - mPadding * 2, 0);

        mContentView.getMeasuredHeight();

        setMeasuredDimension(width, mContentView.getMeasuredHeight() + this.mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(mContentView, mPadding, 0);
    }

    public TextView getEditText() {
        return mContentView.textView;
    }

    @Override
    public void setModel(ChatListItem model) {
        super.setModel(model);

        FeedEntryApi entry = (FeedEntryApi) model.getModel();

        // Data is expected to be a JSON object; any failure, including a text_color or bg_color
        // string that Color.parseColor rejects, falls back to showing the raw data at 16sp.
        String data = entry.getData();

        try {
            JSONObject mData = new JSONObject(data);
            String text = mData.optString("text");
            if (text != null) {
                mContentView.setText(text);
            }

            String textColor = mData.optString("text_color");
            String bgColor = mData.optString("bg_color");
            String bgUrl = mData.optString("bg_url");

            mContentView.setTheme(Color.parseColor(textColor), Color.parseColor(bgColor), bgUrl);

        } catch (Exception e) {
            mContentView.setText(data);
            mContentView.setTextSize(16);
        }

        // A non-null summary replaces whatever text was set above.
        String text2 = entry.getSummary();
        if (text2 != null) {
            mContentView.setText(text2);
        }


    }

    /**
     * Color strings must be in a form Color.parseColor accepts, or it throws.
     */
    public void setTheme(String textColor, String bgColor, String bgUrl) {
        mContentView.setTheme(Color.parseColor(textColor), Color.parseColor(bgColor), bgUrl);
    }

    public void setText(String text) {
        mContentView.setText(text);
    }

    @Override
    public View getContent() {
        return mContentView;
    }

    /**
     * Stacks a center-cropped background image under a centered text view, both sized to the full
     * width and the board height.
     */
    public class TextBoardLayout extends ViewGroup {
        private ImageView backgroundView;
        private TextView textView;
        /**
         * Not laid out by onLayout; the filter sets candidate text on it and measures it to test
         * whether that text would fit.
         */
        private TextView measureView;


        public TextBoardLayout(Context context) {
            super(context);

            backgroundView = new ImageView(context);
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(backgroundView);

            // The editable variant is chosen by the runtime type of the outer card.
            if (WaGroupStreamCombinationTextBoardCard.this instanceof WaEditUGCView.WaEditBoardArea) {
                textView = new EditText(context);
                ((EditText) textView).setHint("说点什么呢");
            } else {
                textView = new WaAutoLinkTextView(context);
            }
            textView.getPaint().setFakeBoldText(true);
            textView.setBackground(null);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(28);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            textView.setTextColor(ViewUtils.getColorCompat(R.color.wa_text_body));
            // Vertical padding of 57dp on each side leaves 218 - 114 = 104dp for the text itself.
            textView.setPadding(ViewUtils.dpToPxRounded(32), ViewUtils.dpToPxRounded(57), ViewUtils.dpToPxRounded(32), ViewUtils.dpToPxRounded(57));
            textView.setLineSpacing(0, 1.2f);

            // Copies the text view's size, gravity, padding and spacing so its measured height
            // matches what the text view would need.
            measureView = new TextView(context);
            measureView.setEllipsize(TextUtils.TruncateAt.END);
            measureView.setTextSize(28);
            measureView.setGravity(Gravity.CENTER);
            measureView.setIncludeFontPadding(false);
            measureView.setTextColor(ViewUtils.getColorCompat(R.color.wa_text_body));
            measureView.setPadding(ViewUtils.dpToPxRounded(32), ViewUtils.dpToPxRounded(57), ViewUtils.dpToPxRounded(32), ViewUtils.dpToPxRounded(57));
            measureView.setLineSpacing(0, 1.2f);
            addView(measureView);
            textView.setFilters(new InputFilter[]{new InputFilter() {
                //InputFilter分割线
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {

                    // Builds the text as it would read after the edit: the kept prefix, the
                    // inserted range, then the kept suffix.
                    String addStr = source.subSequence(start, end).toString();
                    String destStr = dest.subSequence(0, dstart).toString() + addStr + dest.subSequence(dend, dest.length()).toString();
                    //添加字符
                    measureView.setText(destStr);
                    measureView.setTextSize(28);
                    // Measured at this layout's current width with an unspecified height, so the
                    // height grows with the wrapped lines.
                    measureView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
                    // Returning null accepts the edit unchanged, and the text view takes the
                    // largest size step that fits.
                    if (measureView.getMeasuredHeight() <= TEXT_BOARD_HEIGHT) {
                        textView.setTextSize(28);
                        return null;
                    }

                    measureView.setTextSize(22);
                    measureView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
                    if (measureView.getMeasuredHeight() <= TEXT_BOARD_HEIGHT) {
                        textView.setTextSize(22);
                        return null;
                    }

                    measureView.setTextSize(20);
                    measureView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
                    if (measureView.getMeasuredHeight() <= TEXT_BOARD_HEIGHT) {
                        textView.setTextSize(20);
                        return null;
                    }

                    measureView.setTextSize(18);
                    measureView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
                    if (measureView.getMeasuredHeight() <= TEXT_BOARD_HEIGHT) {
                        textView.setTextSize(18);
                        return null;
                    }

                    // In the editor an edit that does not fit even at 18sp is refused: returning
                    // the replaced range of dest keeps the text as it was.
                    if (WaGroupStreamCombinationTextBoardCard.this instanceof WaEditUGCView.WaEditBoardArea) {
                        AppUiManager.getInstance().showStatusToast("文字太长啦，显示不下啦");
                        return dest.subSequence(dstart, dend);
                    } else {
                        textView.setTextSize(18);
                        //去掉字符

                        CharSequence source1 = source.subSequence(start, end);
                        // Removes one trailing character of the inserted text per round and
                        // remeasures until the whole text fits, then inserts what is left.
                        while (measureView.getMeasuredHeight() > TEXT_BOARD_HEIGHT) {
                            source1 = source1.subSequence(0, source1.length() - 1);
                            measureView.setText(dest.subSequence(0, dstart).toString() + source1.toString() + dest.subSequence(dend, dest.length()).toString());
                            measureView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
                        }
                        return source1;
                    }
                }
            }});
            // Added last, so it is drawn above the background.
            addView(textView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // The text view is forced to the board height, and its measured height then becomes
            // this layout's height.
            ViewUtils.measureExactly(textView, width, TEXT_BOARD_HEIGHT);
            ViewUtils.measureExactly(backgroundView, width, TEXT_BOARD_HEIGHT);

            setMeasuredDimension(width, textView.getMeasuredHeight() + 0);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(backgroundView, 0, 0);
            ViewUtils.layoutAt(textView, 0, 0);
        }

        public void setText(final String text) {
            // The filter measures against getMeasuredWidth, so the text is applied only once the
            // layout has a width; until then it retries every 50ms.
            if (getMeasuredWidth() == 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setText(text);
                    }
                }, 50);
                return;
            }
            textView.setText(text);
            // In the editor the whole text is selected after it is set.
            if (WaGroupStreamCombinationTextBoardCard.this instanceof WaEditUGCView.WaEditBoardArea)
                ((EditText) textView).setSelection(0, textView.getText().length());
        }

        public void setTheme(int color, int bgColor, String bgUrl) {
            setBackgroundColor(bgColor);
            textView.setTextColor(color);
            // Masks the alpha for the hint while keeping the RGB channels: an opaque color gets
            // alpha 0x88, about half.
            textView.setHintTextColor(color & 0x88ffffff);

            // A non-empty URL loads a center-cropped image with the RESOURCE cache strategy; an
            // empty one clears any previous image so only the background color shows.
            if (!StringUtils.isEmpty(bgUrl)) {
                ImageRequestOptions opts = new ImageRequestOptions();
                opts.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                opts.centerCrop();
                if (ClickGuard.isContextDestroyed(getContext())) {
                    return;
                }
                ImageLoader.with(getContext()).load(bgUrl)
                        .apply(opts)
                        .into(backgroundView);
            } else {
                backgroundView.setImageDrawable(null);
            }
        }

        public void setTextSize(int size) {
            textView.setTextSize(size);
        }


    }
}
