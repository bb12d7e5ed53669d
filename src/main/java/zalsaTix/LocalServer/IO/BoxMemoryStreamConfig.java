/*
 * Serves database streams from memory. CreateStream returns one MemStream per name and keeps it
 * for the config's life, so a name asked for again sees its earlier bytes. Only the first name
 * asked for gets the constructor's bytes, and getBuffer copies out that stream's current content.
 */
package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.DatabaseConfig;

import java.util.Arrays;
import java.util.HashMap;

/**
 * One growable in-memory stream per name; the first stream created starts with the given bytes.
 */
public class BoxMemoryStreamConfig extends DatabaseConfig {
	private final HashMap<String, MemStream> streams = new HashMap<String, MemStream>();
	private final MemStream first;

	public BoxMemoryStreamConfig(byte[] data) {
		first = new MemStream(data);
	}

	@Override
	public synchronized IBStream CreateStream(String name, StreamAccess access) {
		MemStream s = streams.get(name);
		if (s == null) {
			s = streams.isEmpty() ? first : new MemStream(new byte[0]);
			streams.put(name, s);
		}
		return s;
	}

	/**
	 * The bytes of the first stream.
	 */
	public byte[] getBuffer() {
		return first.bytes();
	}

	private static final class MemStream implements IBStream {
		private byte[] data;
		private int length;

		MemStream(byte[] data) {
			this.data = data;
			length = data.length;
		}

		synchronized byte[] bytes() {
			return Arrays.copyOf(data, length);
		}

		public synchronized int Read(long pos, byte[] buffer, int off, int len) {
			if (pos >= length) {
				return -1;
			}
			// Reads stop at length, not at the array size: with length 10 and pos 8, a request for
			// 5 bytes copies 2.
			len = (int) Math.min(len, length - pos);
			System.arraycopy(data, (int) pos, buffer, off, len);
			return len;
		}

		public synchronized void Write(long pos, byte[] buffer, int off, int len) {
			int end = (int) pos + len;
			if (end > data.length) {
				// Capacity at least doubles: writing one byte past a 100-byte array grows it to
				// 200.
				data = Arrays.copyOf(data, Math.max(end, data.length * 2));
			}
			System.arraycopy(buffer, off, data, (int) pos, len);
			length = Math.max(length, end);
		}

		public synchronized long Length() {
			return length;
		}

		public void Flush() {
		}

		public void Dispose() {
		}
	}
}
