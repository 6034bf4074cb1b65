/*
 * A data holder that carries a caught exception as a BaseData value.
 */
package unnamed;

public class WrappedException extends BaseData {
    public Exception exception;

    public WrappedException(Exception e) {
        this.exception = e;
    }
}
