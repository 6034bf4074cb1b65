package unnamed;

/** What an empty list shows (WaEmptyView): a line of text and an optional picture. */
public class EmptyConfig {
    public String text = "";
    public int imageRes;
}
