/*
 * Adds positioned writes and flushing to the read side of a stream.
 */
package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.Replication.IBStreamReader;

public interface IBStream extends IBStreamReader {
	void Write(long pos, byte[] buffer, int off, int len);

	void Flush();
}
