/*
 * Holds a raw byte array payload as BaseData; the array may be null.
 */
package unnamed;

public class BytesData extends BaseData {

    public byte[] data;

    public BytesData() {
        data = null;
    }

    public BytesData(byte[] data) {
        this.data = data;
    }
}
