/*
 * Carries one FeedParser.parse result into the FeedEntry constructor.
 */
package cn.fenbedex.fensib.common.base_model;

public class FeedEntryHolder {
    public String id;
    public long time;
    public String text;
    public Object model;
    public String summary;
    public ChatState state;

    public String url;
}
