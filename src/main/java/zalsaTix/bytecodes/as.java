/*
 * Binds a database to its box type: a(socket) makes a fresh n on this database and that socket,
 * and construction passes straight to DatabaseImpl.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Socket;

public final class as extends DatabaseImpl {
	public as(long address, String name, DatabaseConfig config, IBoxRecycler recycler) {
		super(address, name, config, recycler);
	}

	/**
	 * A new box on this database.
	 */
	public n a(Socket socket) {
		return new n(this, socket);
	}
}
