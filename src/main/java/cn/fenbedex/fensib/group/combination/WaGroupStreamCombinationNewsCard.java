/*
 * Shows a feed news entry as a white card whose single child, a CombinationCard, receives the list
 * item and its title. The card insets the child by 16dp on each side and adds mGap below it.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.FireworksItem;

import unnamed.ViewUtils;

public class WaGroupStreamCombinationNewsCard extends WaGroupStreamCombinationBasicCard {

    private CombinationCard mContentView;


    public WaGroupStreamCombinationNewsCard(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mContentView = new CombinationCard(context);
        addView(mContentView);
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        // Stores the item and forwards it to the child without calling the base implementation.
        mModel = model;
        mContentView.setModel(model);
    }


    @Override
    public View getContent() {
        return mContentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mContentView, width - ViewUtils.dpToPxRounded(32), 0);

        setMeasuredDimension(width, mContentView.getMeasuredHeight() + mGap + 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(mContentView, ViewUtils.dpToPxRounded(16), 0);
    }

    @Override
    public void setModel(ChatListItem model) {
        super.setModel(model);


        // Assumes the item wraps a FeedEntryApi whose data model is a FireworksItem; a null title
        // keeps the previous text.
        FeedEntryApi entry = (FeedEntryApi) model.getModel();

        FireworksItem item = (FireworksItem) entry.getDataModel();

        if (item.title != null) {
            mContentView.setText(item.title);
        }



    }


    @Override
    public void release() {
        super.release();

        // Drops the child's cover image when the card is released.
        mContentView.clearCoverImage();
    }
}
