/*
 * A box type that adds nothing to BoxImpl's construction from a database and a socket.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.Replication.Socket;

public final class n extends BoxImpl {
	n(DatabaseImpl db, Socket socket) {
		super(db, socket);
	}
}
