/*
 * Callback through which a chosen TransactionRecord is passed on to a listener.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import unnamed.TransactionRecord;

public interface RecordSelectListener{
    void onRecordSelected(TransactionRecord result);
}
