package zalsaTix.LocalServer.Replication;

public interface IBStreamReader {
	/**
	 * Reads up to len bytes at pos into buffer from off; returns how many were read, -1 past the
	 * end.
	 */
	int Read(long pos, byte[] buffer, int off, int len);

	long Length();

	void Dispose();
}
