/*
 * Base for horizontally scrolling topic strips. It sizes its inner recycle view to the full width
 * and a fixed 30dp height, places it at the origin, and loads topic lists into that view's
 * adapter. Subclasses fix the model types. setModel passes the list through onModelChanged, which
 * casts it back to a list of topics.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.WaHorizonalRecycleView;

import java.util.ArrayList;

import unnamed.TopicItem;
import unnamed.ViewUtils;

abstract class TopicsHorizantalRecyclerView<M, T> extends WaHorizonalRecycleView<M, T> {
    private int mRecycleViewHeight = ViewUtils.dpToPxRounded(30);

    public TopicsHorizantalRecyclerView(@NonNull Context context) {
        super(context);
    }

    @Override
    public WaRecycleView getRecycleView() {
        return mRecycleView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(mRecycleView, viewWidth, mRecycleViewHeight);
        // The strip is exactly as tall as the inner view, 30dp.
        setMeasuredDimension(viewWidth, mRecycleView.getMeasuredHeight() + 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mRecycleView, 0, 0);
    }

    public void setModel(ArrayList<TopicItem> arrayList) {
        onModelChanged((T) arrayList);
    }

    @Override
    protected void onModelChanged(T t) {
        ArrayList<TopicItem> models = (ArrayList<TopicItem>)t;
        // Appends to the adapter without clearing it, so each setModel call adds its topics after
        // any already shown.
        mRecycleView.getAdapter().addAll((java.util.Collection) models);
    }
}
