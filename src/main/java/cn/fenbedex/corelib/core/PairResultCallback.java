package cn.fenbedex.corelib.core;

/** Delivers two values at once. Implementations override one of the names. */
public interface PairResultCallback<A, B> {
    default void onResult(A first, B second) {
        onResponse(first, second);
    }

    default void onResponse(A first, B second) {
        onResult(first, second);
    }
}
