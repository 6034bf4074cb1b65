package unnamed;

/** A click listener that reports a tap once, dropping repeats (see ViewClickListener). */
public abstract class OnSingleClickListener extends ViewClickListener {

    public OnSingleClickListener() {
        super();
    }

    public OnSingleClickListener(boolean shared) {
        super(shared);
    }
}
