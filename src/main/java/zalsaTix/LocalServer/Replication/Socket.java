package zalsaTix.LocalServer.Replication;

import java.util.UUID;

/**
 * Who a box works for: its id, the database it runs on, the destination it was opened for, and
 * the tag given to cube(dest, tag).
 */
public final class Socket {
	public final UUID ID;
	public final long SourceAddress;
	public final long DestAddress;
	public final byte[] Tag;

	private Socket(UUID id, long source, long dest, byte[] tag) {
		ID = id;
		SourceAddress = source;
		DestAddress = dest;
		Tag = tag;
	}

	public static Socket Create(UUID id, long source, long dest, byte[] tag) {
		return new Socket(id, source, dest, tag);
	}
}
