/*
 * Holds one tab's index, title, icon resources and width weight, which TabItem reads.
 */
package unnamed;

public class TabItemInfo {
    public int index;

    public String title;
    public int iconRes;
    public int selectedIconRes;
    public float widthWeight;
}
