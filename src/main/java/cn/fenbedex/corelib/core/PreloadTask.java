package cn.fenbedex.corelib.core;

/** Work that runs off the main thread (through TaskManager / AppUiManager.runAsync). */
public abstract class PreloadTask implements Runnable {
}
