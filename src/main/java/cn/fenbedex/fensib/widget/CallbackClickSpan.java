/*
 * Paints a span of text with a chosen color, optional text size, bold and underline, and on click
 * hands a stored data value to a ValueCallback. A span can be made through the constructor, the
 * Builder, or the static create helper, which wraps a whole string in one span. The span keeps no
 * reference to the view; onClick only forwards the data.
 */
package cn.fenbedex.fensib.widget;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CallbackClickSpan<T> extends ClickableSpan {


    public interface ValueCallback<T> {

        void accept(T data);
    }

    int defaultColor = Color.parseColor("#1fabf3");
    int color = defaultColor;
    float textSize = -1;
    boolean underline = false;
    boolean bold = false;
    T data;
    ValueCallback<T> callback;

    public CallbackClickSpan(int color, float textSize, boolean underline, boolean bold, T data, ValueCallback<T> callback) {
        // A color of -1 selects defaultColor; any other int is used as given.
        this.color = color == -1 ? defaultColor : color;
        this.textSize = textSize;
        this.underline = underline;
        this.bold = bold;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {

        // A null callback makes clicks do nothing; data may be null and is passed through
        // unchanged.
        if (callback != null) {
            callback.accept(data);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link color and an underline; the lines below override both, so the
        // underline shows only when the underline flag is set.
        super.updateDrawState(ds);
        ds.setColor(color);
        // The default of -1 keeps the paint's current size; only a value above -1 replaces it.
        if (textSize > -1)
            ds.setTextSize(textSize);
        ds.setFakeBoldText(bold);
        ds.setUnderlineText(underline);
        ds.clearShadowLayer();//清理阴影
    }

    public static <T> SpannableString create(int color, String text, T data, ValueCallback<T> callback) {
        SpannableString spanText = new SpannableString(text);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text later inserted at the end of the span joins it,
        // while text inserted at the start does not.
        spanText.setSpan(new CallbackClickSpan.Builder<T>(color).setData(data).setCallback(callback).build(), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanText;
    }

    public static class Builder<T> {
        int color = Color.parseColor("#1fabf3");
        float textSize = -1;
        boolean underline = false;
        boolean bold = false;
        T data;
        ValueCallback<T> callback;

        /**
         * Only color, data and callback can be set here; textSize stays -1 and underline and bold
         * stay false, so built spans keep the paint's size and are plain.
         */
        public Builder(int color) {
            this.color = color;
        }

        public Builder setData(T data) {
            this.data = data;
            return this;
        }

        public Builder setCallback(ValueCallback<T> cb) {
            this.callback = cb;
            return this;
        }

        public CallbackClickSpan build() {
            return new CallbackClickSpan(color, textSize, underline, bold, data, callback);
        }
    }
}
