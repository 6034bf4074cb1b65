/*
 * Supplies the record mode that WaRedPacketRecordItemView reads on every bind.
 */
package cn.fenbedex.fensib.universe.red_package.view.record;

public interface RecordTypeProvider {
    int getRecordType();
}
