/*
 * Shows one collected chat entry as a 50dp square picture, a title of at most two lines beside it,
 * and a CollectBottomBar underneath. onModelChanged binds the entry: the picture loads from its
 * text field, the title shows its name, and the bar gets the formatted createTime with url as the
 * label. onMeasure and onLayout use the same padding fields, so an offset changed in one must be
 * matched in the other.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.specificesetting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.universe.chat.room.data.ChatEntry;

import unnamed.DateFormatter;
import unnamed.ImageLoader;
import unnamed.ViewUtils;

public class WaCollectListImgText extends WaBaseRecycleItem<ChatEntry> {
    private final ImageView mPicture;
    private final TextView mTitle;
    private final CollectBottomBar mBottomBar;
    private int mPadding;
    private int mImgSize;
    private int mTitlePadding;

    public WaCollectListImgText(@NonNull Context context) {
        super(context);

        this.setBackgroundResource(R.drawable.bg_collect_list_item);
        mPadding = ViewUtils.dpToPx(20);
        mImgSize = ViewUtils.dpToPx(50);
        mTitlePadding = ViewUtils.dpToPx(15);

        mPicture = new ImageView(context);
        mPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(mPicture);
        mTitle = new TextView(context);
        mTitle.setMaxLines(2);
        mTitle.setTextSize(16);
        mTitle.setTextColor( 0xFF333333);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(mTitle);

        mBottomBar = new CollectBottomBar(context);
        this.addView(mBottomBar);
    }

    @Override
    protected void onModelChanged(ChatEntry model) {
        ImageLoader.with(getContext()).load(model.text).into(mPicture);
        mTitle.setText(model.name);
        mBottomBar.setInfo(DateFormatter.formatTime(model.createTime, false), model.url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(mPicture, mImgSize, mImgSize);
        // The title width leaves room for the picture and three paddings, and its height is capped
        // at the picture's height, so a long title cannot push the bar down.
        mTitle.measure(
                MeasureSpec.makeMeasureSpec(width - mPicture.getMeasuredWidth() - mPadding * 3,
                        MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mPicture.getMeasuredHeight(), MeasureSpec.AT_MOST));
        // Height = padding + picture + gap + bar + padding, e.g. 20 + 50 + 15 + 20 = 105dp plus
        // the bar's own height.
        int hh = mPadding;
        hh += mPicture.getMeasuredHeight() + mTitlePadding;
        mBottomBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0);
        hh += mBottomBar.getMeasuredHeight() + mPadding;
        setMeasuredDimension(width, hh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int i = mPadding;
        int j = mPadding;
        ViewUtils.layoutAt(mPicture, i, j);
        // The title starts at x = 20 + 50 + 15 = 85dp, level with the picture's top.
        i += mPicture.getMeasuredWidth() + mTitlePadding;
        ViewUtils.layoutAt(mTitle, i, j);

        j += mPicture.getMeasuredHeight() + mTitlePadding;

        // The bar is placed at x = 0 because CollectBottomBar indents its own label by 20dp; its y
        // is 20 + 50 + 15 = 85dp, below the picture whatever the title's height.
        ViewUtils.layoutAt(mBottomBar, 0, j);
    }
}
