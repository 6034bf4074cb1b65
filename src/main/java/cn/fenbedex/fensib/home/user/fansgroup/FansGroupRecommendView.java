/*
 * Stacks a title bar over a recommendation list on a light gray vertical layout, taking the title
 * and the page size from a group list result.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.recommend.recommendlist.RecommendPosition;
import cn.fenbedex.fensib.card_feature.recommend.recommendlist.WaRecommendView;
import cn.fenbedex.fensib.widget.TitleBar;

public class FansGroupRecommendView extends LinearLayout {
    TitleBar titleBar;
    WaRecommendView recommendView;

    /**
     * groupListResult must be non-null, because its title and pageSize are read directly.
     */
    public FansGroupRecommendView(@NonNull Context context, WaFansGroupPage.GroupListResult groupListResult) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.color_gray_f1f1f4));
        setOrientation(VERTICAL);

        titleBar = new TitleBar(context);
        titleBar.setTitle(groupListResult.title);
        addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        recommendView = new WaRecommendView(context);
        RecommendPosition position = new RecommendPosition(groupListResult.pageSize);
        recommendView.setModel(position);
        // A height of 0 with weight 1 makes the list fill whatever space the wrap-content title
        // bar leaves.
        addView(recommendView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }
}
