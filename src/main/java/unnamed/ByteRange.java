/*
 * Holds a byte array together with a start offset and a length, describing one slice of it.
 */
package unnamed;

public final class ByteRange {
    public byte[] data;
    public int offset;
    public int length;

    public ByteRange(byte[] buffer, int start, int size) {
        data = buffer;
        offset = start;
        length = size;
    }
}
