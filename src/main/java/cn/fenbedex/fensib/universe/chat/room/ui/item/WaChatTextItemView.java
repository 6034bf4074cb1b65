/*
 * Draws a plain text chat message in a white bubble that is sized to its text. onModelChanged
 * passes the text to TextBubbleView and sets the orientation from the model's loaded flag. The
 * bubble's onMeasure wraps the text with side padding plus the triangle width, and its onLayout
 * moves the text past the triangle only when the model is loaded. A long press opens a menu whose
 * copy action reads the text of the bound model.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.universe.chat.room.base_data.WaTextModel;
import cn.fenbedex.fensib.universe.chat.room.data.DataHolder;
import cn.fenbedex.fensib.universe.chat.room.data.TextMessageData;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatBubbleView;

import unnamed.ActionData;
import unnamed.ChatMenuHelper;
import unnamed.ClickGuard;
import unnamed.EmojiSpanBuilder;
import unnamed.ViewUtils;

public class WaChatTextItemView extends WaChatBaseContentView<TextMessageData> {
    /**
     * Created lazily in getContentView; onModelChanged dereferences it without a null check.
     */
    private TextBubbleView mContentView;

    public WaChatTextItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        if (mContentView == null) {
            mContentView = new TextBubbleView(getContext());
        }
        return mContentView;
    }

    @Override
    public void setModel(TextMessageData dataHolder) {
        super.setModel(dataHolder);
    }

    @Override
    protected void onModelChanged(TextMessageData dataHolder) {
        super.onModelChanged(dataHolder);
        hideSelectCheckbox();
        // Casts data to WaTextModel, so a holder carrying any other data type throws here.
        mContentView.bindText(((WaTextModel) dataHolder.data).mText);

        // Orientation 0 for loaded messages goes with onLayout, which reserves the triangle on the
        // left only when loaded is true.
        if (dataHolder.loaded) {
            mContentView.setOrientation(0);
        } else {
            mContentView.setOrientation(1);
        }
    }

    class TextBubbleView extends ChatBubbleView {
        private TextView textView;

        /**
         * Floor for the bubble height, so single-line text still gets a 44dp bubble.
         */
        private int minHeight = ViewUtils.dpToPxRounded(44);

        public TextBubbleView(Context context) {
            super(context);

            textView = new TextView(context);
            textView.setTextSize(15);
            textView.setTextColor(0xFF353535);
            textView.setLineSpacing(ViewUtils.dpToPxRounded(6), 1.0f);
            addView(textView, generateLayoutParams(generateDefaultLayoutParams()));

            setBackgroundColor(Color.WHITE);
            setBorderColor(Color.WHITE);


            // The menu is built on each long press from the current mModel, so it always reflects
            // the message bound at that moment; returning true consumes the event.
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ChatMenuHelper chatMenuHelper = new ChatMenuHelper(getContext(), (DataHolder) mModel);
                    chatMenuHelper.wrapClick(null);

                    chatMenuHelper.addActionItem("复制", new ActionData() {
                        @Override
                        public String getText() {
                            return ((WaTextModel) mModel.data).mText;
                        }
                    });

                    chatMenuHelper.show();
                    return true;
                }
            });
        }

        public void bindText(String text) {
            // Empty text is set directly instead of going through the emoji span builder.
            if (ClickGuard.isEmpty(text)) {
                textView.setText("");
            } else {
                textView.setText(EmojiSpanBuilder.buildEmojiSpannable(1, getContext(), textView, text));
            }
            // The bubble's measured width follows the text width, so a new text needs a fresh
            // layout pass.
            textView.requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
            // For example, 300px available, a 10px triangle and 12dp = 12px give 300 − 10 − 24 =
            // 266px, with negatives clamped to 0.
            int textMaxWidth = Math.max(0, availableWidth - getTriangleHeight() - ViewUtils.dpToPxRounded(12) * 2);
            int textWidthSpec = MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST);

            textView.measure(textWidthSpec, 0);
            int textHeight = textView.getMeasuredHeight();

            int measureWidth, measureHeight;

            // 文本部分应该可以占全部宽度
            measureHeight = Math.max(textHeight + ViewUtils.dpToPxRounded(16), minHeight);
            // The width hugs the measured text rather than filling the available width, so short
            // messages get narrow bubbles.
            measureWidth = textView.getMeasuredWidth() + getTriangleHeight() + ViewUtils.dpToPxRounded(12) * 2;
            setMeasuredDimension(measureWidth, measureHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Loaded messages start the text after the triangle plus 12dp, others at 12dp; both
            // cases centre it vertically in the measured height.
            if (mModel.loaded) {
                ViewUtils.layoutAt(
                        textView,
                        getTriangleHeight() + ViewUtils.dpToPxRounded(12),
                        (getMeasuredHeight() - textView.getMeasuredHeight()) / 2
                );
            } else {
                ViewUtils.layoutAt(
                        textView,
                        ViewUtils.dpToPxRounded(12),
                        (getMeasuredHeight() - textView.getMeasuredHeight()) / 2
                );
            }
        }
    }
}
