package unnamed;

/** Shared patterns. */
public class Constants {

    /** A message that is a web address (http or https, up to the next blank). */
    public static final String URL_PATTERN = "^\\s*https?://[^\\s]+\\s*$";
}
