/*
 * Drains an InputStream into a byte array in 8 KB reads, turning an I/O failure into an unchecked
 * exception.
 */
package zalsaTix.bytecodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {
	/**
	 * Every byte left in the stream; null gives null.
	 */
	public static byte[] readAll(InputStream in) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// The stream is not closed here, on success or failure.
			throw b.a(e.toString());
		}
		return out.toByteArray();
	}
}
