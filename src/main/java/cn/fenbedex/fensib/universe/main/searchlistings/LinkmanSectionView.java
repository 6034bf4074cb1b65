/*
 * Contact block of the search panel: a header, up to three preview rows and an optional
 * more-contacts row, stacked vertically. setModels decides the visibility of the whole section and
 * of the more row, then passes the list on. Measuring and layout read those visibilities, so new
 * data shows only after setModels has run. Clicks on the more row go to whatever listener
 * setMoreClickListener supplied.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class LinkmanSectionView extends FrameLayout {

    private LinkmanHeaderView headerView;
    private LinkmanPreviewList linkmanList;
    private MoreLinkmanView moreView;

    public LinkmanSectionView(@NonNull Context context) {
        super(context);

        headerView = new LinkmanHeaderView(context);
        addView(headerView);

        linkmanList = new LinkmanPreviewList(context);
        addView(linkmanList);

        moreView = new MoreLinkmanView(context);
        addView(moreView);
    }

    public void setMoreClickListener(OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    public void setModels(ArrayList<WaUserInfoModel> models) {
        // An empty list hides the whole section and returns before the preview list is updated, so
        // the rows from the previous call stay in place.
        if (models.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // The more row appears only when the preview list, which shows at most three, has to cut
        // something off: three models hide it, four show it.
        if (models.size() <= 3) {
            moreView.setVisibility(GONE);
        } else {
            moreView.setVisibility(VISIBLE);
        }

        linkmanList.setModels(models);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(headerView, width, MeasureSpec.UNSPECIFIED);
        linkmanList.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        int height = headerView.getMeasuredHeight() + linkmanList.getMeasuredHeight();

        // A hidden more row adds no height and is not laid out, so the section shrinks to header
        // plus rows.
        if (moreView.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(moreView, width, MeasureSpec.UNSPECIFIED);
            height += moreView.getMeasuredHeight();
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int top = 0;
        ViewUtils.layoutAt(headerView, 0, top);
        top += headerView.getMeasuredHeight();

        ViewUtils.layoutAt(linkmanList, 0, top);
        top += linkmanList.getMeasuredHeight();

        if (moreView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(moreView, 0, top);
        }
    }
}
