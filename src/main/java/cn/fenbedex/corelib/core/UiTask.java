package cn.fenbedex.corelib.core;

/** A task that touches views; it is posted to the main looper like any {@link ActionCallback}. */
public abstract class UiTask extends ActionCallback {
    public UiTask() {
        super();
    }
}
