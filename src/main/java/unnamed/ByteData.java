/*
 * Carries a raw byte array payload, which stays null until set.
 */
package unnamed;

public class ByteData extends BaseData {
    public byte[] data = null;

    public ByteData() {
    }

    public ByteData(byte[] data) {
        this.data = data;
    }

}
