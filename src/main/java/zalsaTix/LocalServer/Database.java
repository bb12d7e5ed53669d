/*
 * Abstract database bound to a local address: cube opens a Box for a destination through the
 * subclass's cubeImpl, and get wraps this database in an AutoBox, which opens its own box for each
 * operation.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.Replication.IBStreamReader;
import zalsaTix.LocalServer.Replication.IBoxRecycler;

import java.io.Closeable;
import java.util.HashMap;

public abstract class Database implements Closeable {
	private final long localAddress;

	public Database(long localAddress) {
		this.localAddress = localAddress;
	}

	/**
	 * @return the LocalAddress
	 */
	public final long localAddress() {
		return localAddress;
	}

	/**
	 * @see cube(0)
	 */
	public final Box cube() {
		return cube(0);
	}

	public final Box cube(long dest) {
		return cube(dest, null);
	}

	/**
	 * The shorter overloads use destination 0 and a null tagPing, which reaches cubeImpl as its
	 * checkPoint.
	 */
	public final Box cube(long dest, byte[] tagPing) {
		return cubeImpl(dest, tagPing);
	}

	protected abstract Box cubeImpl(long dest, byte[] checkPoint);

	public final AutoBox get() {
		return get(0);
	}

	public final AutoBox get(long dest) {
		return new AutoBox(this, dest);
	}

	public abstract IBoxRecycler getBoxRecycler();

	public abstract IBStreamReader createFileReader();

	public abstract HashMap<String, Object> getSchemata();

	public abstract DBStatus getStatus();

	@Override
	public abstract void close();
}
