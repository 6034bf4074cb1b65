/*
 * Callback that receives the rank item view that was clicked.
 */
package cn.fenbedex.fensib.topic.rank;

public interface RankItemListener {
    void onItemClick(WaGroupRankItemView itemView);
}
