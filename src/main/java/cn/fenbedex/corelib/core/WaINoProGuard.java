package cn.fenbedex.corelib.core;

/** Marker for classes whose names and members must survive shrinking (reflection, JSON, JS bridges). */
public interface WaINoProGuard {
}
