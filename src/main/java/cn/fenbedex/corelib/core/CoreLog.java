package cn.fenbedex.corelib.core;

/** Another name for {@link Logger2}: its static calls are Logger2's. */
public class CoreLog extends Logger2 {
}
