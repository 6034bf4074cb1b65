/*
 * Holds a title, a subtitle and a link URL as public strings.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

public class FansGroupTexts {
    public String titleText;
    public String subtitleText;
    public String linkUrl;
}
