package cn.fenbedex.corelib.core;

/** A {@link PagedResultCallback} under the name the group pages use. */
public interface TripleResultCallback<A, B, C> extends PagedResultCallback<A, B, C> {
}
