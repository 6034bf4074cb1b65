package cn.fenbedex.corelib.core;

/**
 * Delivers an operation's result: {@code (null, data)} on success, {@code (error, null or partial)}
 * on failure. Implementations override one of the names; each default hands on to the next.
 */
public interface ResultCallback<T> {
    default void onResult(Exception e, T data) {
        onComplete(e, data);
    }

    default void onComplete(Exception e, T data) {
        onDone(e, data);
    }

    default void onDone(Exception e, T data) {
        onResult(e, data);
    }
}
