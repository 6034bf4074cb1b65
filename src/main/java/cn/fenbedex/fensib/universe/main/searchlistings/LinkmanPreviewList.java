/*
 * Vertical preview of the first contacts from a search: setModels rebuilds a LinearLayout with one
 * new item view per model, capped at three, and this frame takes the height of that stack.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class LinkmanPreviewList extends FrameLayout {
    private LinearLayout listContainer;

    public LinkmanPreviewList(@NonNull Context context) {
        super(context);
        listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        addView(listContainer);
    }

    public void setModels(ArrayList<WaUserInfoModel> models) {
        // Old rows are dropped and new ones created on every call, so item views are not reused
        // between searches.
        listContainer.removeAllViews();
        // With five models only the first three show, and with an empty list none do;
        // LinkmanSectionView shows its more row exactly when more than three exist.
        int count = Math.min(3, models.size());
        for (int i = 0; i < count; ++i) {
            WaUserInfoModel model = models.get(i);
            WaMainSearchListLinkmanItemView itemView = new WaMainSearchListLinkmanItemView(getContext());
            itemView.setModel(model);
            listContainer.addView(itemView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        listContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
        setMeasuredDimension(width, listContainer.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(listContainer, 0, 0);
    }
}
