/*
 * Shows a text-only collected chat entry: its name in up to three lines of 16sp text, followed by
 * a CollectBottomBar with the formatted createTime and the url. setText and setTextSize let
 * callers replace the text or its size after binding.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.specificesetting;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.universe.chat.room.data.ChatEntry;

import unnamed.DateFormatter;
import unnamed.ViewUtils;

public class WaCollectListText extends WaBaseRecycleItem<ChatEntry> {
    private final TextView mContext;
    private int mPadding;
    private int mTitlePadding;
    private CollectBottomBar mBottomBar;

    public WaCollectListText(Context context) {
        super(context);
        this.setBackgroundResource(R.drawable.bg_collect_list_item);
        mPadding = ViewUtils.dpToPx(20);
        mTitlePadding = ViewUtils.dpToPx(15);

        mContext = new TextView(context);
        mContext.setMaxLines(3);
        mContext.setTextSize(16);
        mContext.setTextColor(0xFF333333);
        mContext.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(mContext);

        mBottomBar = new CollectBottomBar(context);
        this.addView(mBottomBar);
    }

    @Override
    protected void onModelChanged(ChatEntry model) {
        mContext.setText(model.name);
        mBottomBar.setInfo(DateFormatter.formatTime(model.createTime, false), model.url);
    }

    public void setText(String text) {
        mContext.setText(text);
    }

    public void setTextSize(int textSize) {
        mContext.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int i = 0;
        // The text width leaves 20dp on each side; a height spec of 0 means UNSPECIFIED, so the
        // TextView takes the height of its lines, at most three.
        mContext.measure(MeasureSpec.makeMeasureSpec(width - mPadding * 2, MeasureSpec.AT_MOST), 0);
        i += mContext.getMeasuredHeight() + mTitlePadding;
        mBottomBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0);
        // E.g. with 40dp of text and a 16dp bar, height = 40 + 15 + 16 + 20 + 15 = 106dp.
        i += mBottomBar.getMeasuredHeight() + mPadding + mTitlePadding;
        this.setMeasuredDimension(width, i);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int i = mPadding;
        int j = mPadding;
        ViewUtils.layoutAt(mContext, i, j);
        j += mContext.getMeasuredHeight() + mTitlePadding;
        // The bar sits at x = 0 since it indents its own label; its y follows the text, e.g. 20 +
        // 40 + 15 = 75dp.
        ViewUtils.layoutAt(mBottomBar, 0, j);
    }
}
