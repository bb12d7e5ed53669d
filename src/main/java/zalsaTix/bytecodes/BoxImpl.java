package zalsaTix.bytecodes;

import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * A transaction: its changes go to its own overlay, which its reads and queries see, until commit
 * checks them against the committed state and applies them all, or none.
 */
public class BoxImpl implements Closeable {
	public final Session session;
	public final DatabaseImpl configHolder;
	private final Engine engine;
	/**
	 * The changed records by table and key.
	 */
	private final dl<String, TreeMap<Object[], Change>> own = new dl<String, TreeMap<Object[], Change>>();
	/**
	 * The expected size of the commit entry.
	 */
	private int length;
	private boolean closed;

	public static final class Session {
		public final Socket socket;

		Session(Socket socket) {
			this.socket = socket;
		}
	}

	private static final class Change {
		/**
		 * Whether the key was committed when the box first changed it.
		 */
		final boolean existed;
		/**
		 * The record, or null for a delete.
		 */
		Map<String, Object> record;

		Change(boolean existed) {
			this.existed = existed;
		}
	}

	BoxImpl(DatabaseImpl db, Socket socket) {
		session = new Session(socket);
		configHolder = db;
		engine = db.engine;
		db.a_3.incrementAndGet();
	}

	/**
	 * The record under key as this box sees it, or null.
	 */
	Map<String, Object> view(Engine.Table t, Object[] key) {
		TreeMap<Object[], Change> changes = own.a(t.def.b_3);
		Change c = changes == null ? null : changes.get(key);
		return c != null ? c.record : t.rows.get(key);
	}

	public Map<String, Object> select(String table, Object[] key) {
		return view(engine.table(table), key);
	}

	public boolean insert(String table, Map<String, Object> record, int length) {
		this.length += Math.max(length, 0);
		Engine.Table t = engine.table(table);
		return change(t, t.key(record), record, false);
	}

	/**
	 * A null key is read from the record; otherwise the record's key columns are set from it.
	 */
	public boolean update(String table, Object[] key, Map<String, Object> record) {
		Engine.Table t = engine.table(table);
		if (key == null) {
			key = t.key(record);
		} else {
			t.setKey(record, key);
		}
		return change(t, key, record, true);
	}

	public boolean delete(String table, Object[] key) {
		return change(engine.table(table), key, null, true);
	}

	private boolean change(Engine.Table t, Object[] key, Map<String, Object> record, boolean existing) {
		if ((view(t, key) != null) != existing) {
			return false;
		}
		TreeMap<Object[], Change> changes = own.a(t.def.b_3);
		if (changes == null) {
			own.a(t.def.b_3, changes = new TreeMap<Object[], Change>(Engine.ORDER));
		}
		if (!changes.containsKey(key)) {
			changes.put(key, new Change(t.rows.containsKey(key)));
		}
		changes.get(key).record = record;
		return true;
	}

	/**
	 * Under the database's lock: checks every change, runs the action, writes the entry, applies
	 * it and hands it to the recycler.
	 */
	public CommitResult commit(CommitAction action) {
		synchronized (engine) {
			List<Object[]> changes = new ArrayList<Object[]>();
			for (Map.Entry<String, TreeMap<Object[], Change>> t : own) {
				Engine.Table table = engine.table(t.getKey());
				for (Map.Entry<Object[], Change> c : t.getValue().entrySet()) {
					if (table.rows.containsKey(c.getKey()) != c.getValue().existed) {
						return CommitResult.KeyConflict;
					}
					changes.add(new Object[] { t.getKey(), c.getKey(), c.getValue().record });
				}
			}
			if (!engine.unique(changes, own)) {
				return CommitResult.UniqueConflict;
			}
			if (action != null) {
				action.Exe();
			}
			configHolder.append(new Object[] { "C", changes, engine.increment(changes) }, length);
			for (Object[] change : changes) {
				engine.apply(change);
			}
			own.clear();
			length = 0;
			if (configHolder.j() != null) {
				configHolder.j().Recycle(session.socket, changes);
			}
			return CommitResult.OK;
		}
	}

	/**
	 * Each call adds step to the group's counter and returns the new value; the counters are
	 * stored with every commit.
	 */
	public static long newId(DatabaseImpl db, short group, long step) {
		return db.engine.next((int) group, step);
	}

	public long newId(short group, long step) {
		return newId(configHolder, group, step);
	}

	public Cursor query(QueryCompiler.Query query, long cacheLength, boolean singleUnion) {
		return new Cursor(this, query, singleUnion, cacheLength > 0);
	}

	/**
	 * The keys of an index between bounds, with this box's own records added.
	 */
	Iterator<Object[]> keys(Engine.Table t, int index, Object[][] bounds) {
		NavigableMap<Object[], Object[]> range = t.maps.get(index).subMap(bounds[0], true, bounds[1], false);
		TreeMap<Object[], Change> changes = own.a(t.def.b_3);
		if (changes == null) {
			return range.values().iterator();
		}
		TreeMap<Object[], Object[]> all = new TreeMap<Object[], Object[]>(range);
		for (Map.Entry<Object[], Change> c : changes.entrySet()) {
			if (c.getValue().record != null) {
				all.put(Engine.entry(t.def.e.get(index), c.getValue().record, c.getKey()), c.getKey());
			}
		}
		return all.values().iterator();
	}

	public void close() {
		if (!closed) {
			closed = true;
			configHolder.a_3.decrementAndGet();
		}
	}
}
