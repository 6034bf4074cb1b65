/*
 * Plain holder for an on/off flag, off by default, and an index.
 */
package unnamed;

public class ToggleState {
    public boolean enabled = false;
    public int index;
}
