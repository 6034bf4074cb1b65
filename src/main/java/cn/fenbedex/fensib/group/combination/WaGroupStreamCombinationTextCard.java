/*
 * Shows a group-stream card whose body is a single auto-linking text view. setModel reads the
 * entry's data as JSON to get the text and a size keyword. A summary on the entry, when present,
 * then replaces that text. Tags tapped inside the text open a tag view through the app UI manager.
 * The card's height is the text's height plus the inherited gap below it.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.search.WaTagHorizontalCircleView;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;

import org.json.JSONObject;

import unnamed.ViewUtils;

public class WaGroupStreamCombinationTextCard extends WaGroupStreamCombinationBasicCard {

    class TextContentView extends ViewGroup {

        private WaAutoLinkTextView textView;


        public TextContentView(Context context) {
            super(context);

            textView = new WaAutoLinkTextView(context);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(ViewUtils.getDimensionPixelSize(R.dimen.wa_combination_card_text_size));
            textView.setIncludeFontPadding(false);
            textView.setTextColor(ViewUtils.getColorCompat(R.color.wa_text_body));
            textView.setLineSpacing(0, 1.2f);
            // A tapped tag opens a new tag view for that tag, shown through AppUiManager.
            textView.setOnTagClickCallback(new ValueResultCallback<String>() {
                @Override
                public void onResult(String tag) {
                    WaTagHorizontalCircleView view = new WaTagHorizontalCircleView(getContext(), tag);
                    AppUiManager.getInstance().showView(view);
                }
            });
            addView(textView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The text gets exactly the full width and an unbounded height, so it grows to fit all
            // of its lines.
            textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.UNSPECIFIED);
            int height = 0;
            height += textView.getMeasuredHeight();
            // mGap, inherited from the base card, adds space below the text.
            setMeasuredDimension(width, height + mGap);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int height = 0;
            ViewUtils.layoutAt(textView, 0, height);
        }

        /**
         * Horizontal padding of mPaddingX is set only when the list bridge allows padding;
         * otherwise the text keeps whatever padding it already had.
         */
        public void setText(String text) {
            textView.setText(text);
            if (!mListBridge.noPadding) {
                textView.setPadding(mPaddingX, 0, mPaddingX, 0);
            }
        }

        /**
         * The value goes to TextView.setTextSize(float), which reads it as scaled pixels.
         */
        public void setTextSize(int size) {
            textView.setTextSize(size);
        }
    }

    private TextContentView mContentView;


    public WaGroupStreamCombinationTextCard(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mContentView = new TextContentView(context);
        addView(mContentView);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int height = 0;

        // Whatever height is passed here, TextContentView measures itself from its text, so the
        // card's height is read back afterward.
        ViewUtils.measureExactly(mContentView, width, height);
        height += mContentView.getMeasuredHeight();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int h = 0;
        ViewUtils.layoutAt(mContentView, 0, h);
    }

    @Override
    public void setModel(ChatListItem item) {
        super.setModel(item);

        FeedEntryApi api = (FeedEntryApi) item.getModel();
        String data = api.getData();
        try {
            // E.g. data {"text":"hi","size":"L"} shows hi at size 20; a size other than XL or L,
            // or no size at all, falls back to 16.
            JSONObject o = new JSONObject(data);
            String text = o.optString("text");
            if (text != null) {
                mContentView.setText(text);
            }
            String size = o.optString("size");
            if (size.equals("XL")) {
                mContentView.setTextSize(24);
            } else if (size.equals("L")) {
                mContentView.setTextSize(20);
            } else {
                mContentView.setTextSize(16);
            }
        } catch (Exception e) {
            // Data that is not a JSON object is shown as raw text at size 16.
            mContentView.setText(data);
            mContentView.setTextSize(16);
        }

        // A non-null summary replaces the text set above.
        String summary = api.getSummary();
        if (summary != null) {
            mContentView.setText(summary);
        }
    }

    @Override
    public View getContent() {
        return mContentView;
    }
}
