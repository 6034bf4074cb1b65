package unnamed;

/** The done button of a bar was tapped. */
public interface CallBackDataListener {
    void onDone();
}
