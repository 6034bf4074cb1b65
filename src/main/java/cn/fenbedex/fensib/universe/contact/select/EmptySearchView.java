/*
 * Message shown when a contact search has no word or no matches. It puts the escaped search word
 * in colour inside a fixed sentence.
 */
package cn.fenbedex.fensib.universe.contact.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ClickGuard;
import unnamed.ViewUtils;

public class EmptySearchView extends FrameLayout {

    private TextView textView;

    public EmptySearchView(@NonNull Context context) {
        super(context);

        textView = new TextView(context);
        textView.setTextColor(0xff999999);
        textView.setTextSize(14f);
        textView.setPadding(ViewUtils.dpToPx(16), 0, ViewUtils.dpToPx(16), 0);
        addView(textView);
    }

    /**
     * An empty word clears the text, leaving a blank area.
     */
    public void setSearchWord(String search) {
        if(ClickGuard.isEmpty(search)) {
            textView.setText("");
            return;
        }
        // The search word is escaped so typed markup is shown as plain text
        textView.setText(Html.fromHtml("没有找到\"<font color='#59be6d' size='14'>" + TextUtils.htmlEncode(search) + "</font>\"相关结果"));
        textView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The text may take up to the full width but is measured at its own height, while the view
        // itself takes its whole given size.
        textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.alignHorizontally(textView, this, ViewUtils.dpToPx(20));
    }
}
