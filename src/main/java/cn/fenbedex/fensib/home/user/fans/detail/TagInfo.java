/*
 * Plain holder of a rank number, a name and a URL, with public fields and no behaviour.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

public class TagInfo {
    public int rank;
    public String name;
    public String url;
}
