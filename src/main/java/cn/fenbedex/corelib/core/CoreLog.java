package cn.fenbedex.corelib.core;

/** Another name for {@link Logger}: its static calls are Logger's. */
public class CoreLog extends Logger {
}
