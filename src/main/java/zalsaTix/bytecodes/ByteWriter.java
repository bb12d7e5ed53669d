package zalsaTix.bytecodes;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer.
 */
public final class ByteWriter extends ByteArrayOutputStream {
	public ByteWriter(int size) {
		super(size);
	}

	/**
	 * The buffer itself, valid up to getLength().
	 */
	public byte[] getBuffer() {
		return buf;
	}

	public int getLength() {
		return count;
	}
}
