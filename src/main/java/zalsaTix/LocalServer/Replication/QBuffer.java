/*
 * Derives a buffer name by appending .buf, so db becomes db.buf.
 */
package zalsaTix.LocalServer.Replication;

public final class QBuffer {
	public static String GetBufferName(String database) {
		return database + ".buf";
	}
}
