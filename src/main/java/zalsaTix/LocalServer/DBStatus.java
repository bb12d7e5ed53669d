package zalsaTix.LocalServer;

public final class DBStatus {
	/**
	 * The boxes open on the database.
	 */
	public int BoxCount;

	public boolean Shutdown;
}
