package unnamed;

/** Supplies the SpConfig the core library stores preferences with. */
public interface SpConfigProvider {
    SpConfig getConfig();
}
