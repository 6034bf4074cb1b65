/*
 * Mutable holder that carries a single page index in a public field.
 */
package cn.fenbedex.fensib.card_feature.recommend.recommendlist;

public class RecommendPosition {
    public int position;
    public RecommendPosition(int position){
        this.position   = position;
    }
}
