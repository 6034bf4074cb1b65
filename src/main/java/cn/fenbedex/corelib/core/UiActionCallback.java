package cn.fenbedex.corelib.core;

/** An {@link ActionCallback} meant for the main thread (posted through AppUiManager.postTask). */
public abstract class UiActionCallback extends ActionCallback {
    public UiActionCallback() {
        super();
    }
}
