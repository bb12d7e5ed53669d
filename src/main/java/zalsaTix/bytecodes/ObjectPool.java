package zalsaTix.bytecodes;

import java.io.Closeable;
import java.io.IOException;

public final class ObjectPool {
	/**
	 * Closes o and returns null, for the caller to drop its reference.
	 */
	public static Object release(Object o) {
		if (o instanceof Closeable) {
			try {
				((Closeable) o).close();
			} catch (IOException e) {
				throw b.a(e.toString());
			}
		}
		return null;
	}
}
