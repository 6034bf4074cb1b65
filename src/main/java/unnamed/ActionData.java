package unnamed;

/**
 * What a chat menu action works on, read when the action runs: its route (the text or link that
 * "复制" copies). Implementations override one of the names; each hands on to the next.
 */
public interface ActionData {

    default String getRoute() {
        return getText();
    }

    default String getText() {
        return getValue();
    }

    default String getValue() {
        return null;
    }
}
