package zalsaTix.LocalServer.E;

import zalsaTix.LocalServer.Database;

/**
 * Thrown once when a database that held a stored schema is opened with a config that adds tables
 * or indexes; the database is updated and open, and carried here.
 */
public class UpdateException extends Exception {
	private static final long serialVersionUID = 1L;

	public final Database database;

	public UpdateException(Database database, String message) {
		super(message);
		this.database = database;
	}
}
