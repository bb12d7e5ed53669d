package zalsaTix.LocalServer.Replication;

import java.util.List;
import java.util.Map;

/**
 * Given to DB.setBoxRecycler; the engine calls it after each commit, under the database's lock.
 */
public interface IBoxRecycler {
	/**
	 * @param socket
	 *            the committed box's socket
	 * @param changes
	 *            each {table name, key (the key columns' values as Object[]), the record, or
	 *            null for a delete}
	 */
	void Recycle(Socket socket, List<Object[]> changes);
}
