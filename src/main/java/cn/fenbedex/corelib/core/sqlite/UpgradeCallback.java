package cn.fenbedex.corelib.core.sqlite;

/** Told when a database was upgraded to its definition's version (after its tables were). */
public interface UpgradeCallback {
    void onUpgrade();
}
