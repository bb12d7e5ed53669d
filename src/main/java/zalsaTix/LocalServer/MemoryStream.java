package zalsaTix.LocalServer;

/**
 * A window of length bytes from index in a buffer, as DB.from makes and DB.to reads.
 */
public final class MemoryStream {
	public static final Helper helper = new Helper();

	private final byte[] buffer;
	public final int index;
	public final int length;

	public MemoryStream(byte[] buffer, int index, int length) {
		this.buffer = buffer;
		this.index = index;
		this.length = length;
	}

	public static final class Helper {
		public byte[] getBuffer(MemoryStream ms) {
			return ms.buffer;
		}
	}
}
