package cn.fenbedex.corelib.core;

/**
 * Reports that an operation finished: {@code null} on success, the error otherwise. Callers
 * implement it under one of several names; each default hands on to the next, so invoking any
 * name reaches the one an implementation overrides.
 */
public interface ExceptionCallback {
    default void onResult(Exception e) {
        onComplete(e);
    }

    default void onComplete(Exception e) {
        onFinish(e);
    }

    default void onFinish(Exception e) {
        onDone(e);
    }

    default void onDone(Exception e) {
        onException(e);
    }

    default void onException(Exception e) {
        onCallback(e);
    }

    default void onCallback(Exception e) {
        onResult(e);
    }
}
