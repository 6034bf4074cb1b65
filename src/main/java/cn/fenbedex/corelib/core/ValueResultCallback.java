package cn.fenbedex.corelib.core;

/**
 * Delivers a single value (null when the operation failed). Implementations override one of the
 * names; each default hands on to the next.
 */
public interface ValueResultCallback<T> {
    default void onResult(T result) {
        onValue(result);
    }

    default void onValue(T result) {
        onComplete(result);
    }

    default void onComplete(T result) {
        onData(result);
    }

    default void onData(T result) {
        accept(result);
    }

    default void accept(T result) {
        onResult(result);
    }
}
