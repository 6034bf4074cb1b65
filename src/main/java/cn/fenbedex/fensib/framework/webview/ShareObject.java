package cn.fenbedex.fensib.framework.webview;

/**
 * What a page asks to be shared as (its "share" event): title, description, image and link.
 */
public class ShareObject {
    public String title;
    public String desc;
    public String img;
    public String url;
}
