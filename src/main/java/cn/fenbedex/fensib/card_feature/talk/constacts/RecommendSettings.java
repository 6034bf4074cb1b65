/*
 * Plain holder of paging, sorting, filtering, region and age settings, with public mutable fields
 * and no behavior.
 */
package cn.fenbedex.fensib.card_feature.talk.constacts;

public class RecommendSettings {

    public int pageSize;

    public int pageOffset;

    public String sortKey;

    public String filterKey;

    public String regionCode;

    public int maxAge;
}
