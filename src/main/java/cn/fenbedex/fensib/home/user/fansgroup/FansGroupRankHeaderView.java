/*
 * Vertical header for the fans-group page: a title bar showing the result's title and a ranking
 * action, above a recommend view that takes the remaining height. Tapping the action opens a group
 * rank view for the same result and records a click event.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.recommend.recommendlist.RecommendPosition;
import cn.fenbedex.fensib.card_feature.recommend.recommendlist.WaRecommendView;
import cn.fenbedex.fensib.topic.rank.GroupRankView;
import cn.fenbedex.fensib.widget.TitleBar;

import unnamed.Analytics;

public class FansGroupRankHeaderView extends LinearLayout {

    TitleBar titleBar;
    WaRecommendView recommendView;

    public FansGroupRankHeaderView(@NonNull Context context,final WaFansGroupPage.GroupListResult result) {
        super(context);

        setBackgroundColor(getResources().getColor(R.color.wa_common_background));
        setOrientation(VERTICAL);
        titleBar = new TitleBar(context);
        titleBar.setTitle(result.title);

        // The action captures result, so the rank view opens with the same data this header was
        // built from.
        titleBar.setAction(new ActionCallback() {
            @Override
            public void run() {
                GroupRankView rankView = new GroupRankView(getContext(), result);
                AppUiManager.getInstance().showView(rankView);

                Analytics.getInstance().onEvent(FansGroupRankHeaderView.this.getContext(), "group_ranking_list_click");
            }
        });

        // The action shows the ranking icon with a text label, drawn in the link text colour.
        titleBar.setActionTextWithDrawable(getResources().getDrawable(R.drawable.icon_ranking), "排行榜");
        titleBar.setActionTextColor(getResources().getColor(R.color.common_link_text_color));

        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        recommendView = new WaRecommendView(context);

        // The recommend position is built from result.pageSize.
        RecommendPosition position = new RecommendPosition(result.pageSize);
        recommendView.setModel(position);

        // A height of 0 with weight 1 makes the recommend view fill whatever height the title bar
        // leaves.
        addView(recommendView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
}
