/*
 * Pairs a byte array with an int offset; size reports the array length alone.
 */
package notebook;

public final class ByteBlock {
	public final byte[] bytes;
	public final int offset;

	public ByteBlock(int offset, byte[] bytes) {
		super();
		this.bytes = bytes;
		this.offset = offset;
	}

	public final int size() {
		return this.bytes.length;
	}
}
