/*
 * Holds a byte array as BaseData, keeping the caller's array without copying.
 */
package unnamed;

public class BinaryPayload extends BaseData {
    public byte[] data;

    public BinaryPayload(byte[] data) {
        this.data = data;
    }
}
