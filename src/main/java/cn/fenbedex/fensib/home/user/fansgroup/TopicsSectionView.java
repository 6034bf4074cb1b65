/*
 * Wraps a horizontal topic list in a frame that takes the full given size, with the list measured
 * as a 30 dp strip at its top. setRecyclerViewModels stores a copy of the topics on the user
 * profile and in topicModels, then hands them to the list's adapter.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ActionCallback;
import unnamed.TopicItem;
import unnamed.UserManager;
import unnamed.ViewUtils;

public class TopicsSectionView extends FrameLayout {
    private ArrayList<TopicItem> topicModels;
    private TopicsHorizantalRecyclerView topicsRecycler;

    private ActionCallback changeListener;

    public void setDataChangeListener(ActionCallback listener) {
        changeListener = listener;
    }

    protected TopicsSectionView(Context context) {
        super(context);

        topicsRecycler = new TopicsItemRecyclerView(this, context);
        addView(topicsRecycler);
    }

    public void setRecyclerViewModels(ArrayList<TopicItem> models) {
        // models must not be null; the copy goes to the profile and topicModels, while the adapter
        // receives the caller's list.
        ArrayList<TopicItem> arrayList = new ArrayList<>();
        for (TopicItem topicModel : models) {
            arrayList.add(topicModel);
        }
        UserManager.getInstance().getProfile().setTags(arrayList);
        topicModels = arrayList;
        topicsRecycler.mRecycleView.getAdapter().addAll(models);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // The list is measured again after super.onMeasure at a fixed 30 dp height, replacing the
        // size the frame gave it.
        ViewUtils.measureExactly(topicsRecycler, widthSpecSize, ViewUtils.dpToPxRounded(30));
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ViewUtils.layoutAt(topicsRecycler, 0, 0);
    }
}
