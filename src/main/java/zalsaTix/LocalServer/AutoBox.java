/*
 * Runs one database operation per call on a fresh Box taken from the held Database and
 * destination: each method opens the box with cube(), binds a table or runs a query, commits when
 * it wrote, and closes the box in a finally block. Write methods return false as soon as a bound
 * operation reports no result, before commit is reached, and otherwise return the commit result's
 * Assert(null) outcome. Reads return data that is fully gathered before the box is closed.
 */
package zalsaTix.LocalServer;

import zalsaTix.bytecodes.BoxImpl;
import zalsaTix.bytecodes.DatabaseImpl;

import java.util.ArrayList;

public class AutoBox {
	private final Database ldb;
	private final long destAddress;

	public AutoBox(Database db, long dest) {
		this.ldb = db;
		this.destAddress = dest;
	}

	public final Box cube() {
		return this.ldb.cube(this.destAddress);
	}

	public final Database getDatabase() {
		return this.ldb;
	}

	/**
	 * Binds the table once and inserts every object with length 0; one failure ends the loop, so
	 * later objects are not tried.
	 */
	public final <V> boolean insert(String tableName, V... objs) {
		Box box = cube();
		try {
			Binder binder = box.bind(tableName);
			for (Object v : objs) {
				if (!binder.insert(v, 0).has()) {
					return false;
				}
			}
			return box.commit().Assert(null);
		} finally {
			box.close();
		}
	}

	public final <V> boolean update(String tableName, Object key, V value) {
		Box box = cube();
		try {
			if (!box.bind(tableName, key).update(value).has()) {
				return false;
			}
			return box.commit().Assert(null);
		} finally {
			box.close();
		}
	}

	public final <V> boolean update(String tableName, Object[] key, V value) {
		Box box = cube();
		try {
			if (!box.bind(tableName, key).update(value).has()) {
				return false;
			}
			return box.commit().Assert(null);
		} finally {
			box.close();
		}
	}

	// call update(tableName,value) ; will call
	// update(tableName,value,value)
	public final <V> boolean update(String tableName, V value) {
		Box box = cube();
		try {
			if (!box.bind(tableName).update(value).has()) {
				return false;
			}
			return box.commit().Assert(null);
		} finally {
			box.close();
		}
	}

	public final boolean delete(String tableName, Object... PK) {
		Box box = cube();
		try {
			if (!box.bind(tableName, PK).delete().has()) {
				return false;
			}
			return box.commit().Assert(null);
		} finally {
			box.close();
		}
	}

	/**
	 * Each object goes through Binder.replace, which tries an update and falls back to an insert.
	 */
	public final <V> boolean replace(String tableName, V... objs) {
		Box box = cube();
		try {
			for (Object v : objs) {
				if (!box.bind(tableName).replace(v).has()) {
					return false;
				}
			}
			return box.commit().Assert(null);
		} finally {
			box.close();
		}
	}

	public final <V> V selectKey(Class<V> vClass, String tableName,
			Object... PK) {
		Box box = cube();
		try {
			return box.bind(tableName, PK).select(vClass);
		} finally {
			box.close();
		}
	}

	// same as selectKey(V)
	public final <V> V get(Class<V> vClass, String tableName, Object... PK) {
		return selectKey(vClass, tableName, PK);
	}

	public final Local selectKey(String tableName, Object... PK) {
		return selectKey(Local.class, tableName, PK);
	}

	public final Local get(String tableName, Object... PK) {
		return selectKey(tableName, PK);
	}

	/**
	 * The iterable is copied into a list inside the try, so all rows are read while the box is
	 * still open.
	 */
	public final <V> ArrayList<V> select(Class<V> vClass, String q,
			Object... obs) {
		Box box = cube();
		try {
			return DB.toList(box.select(vClass, q, obs));
		} finally {
			box.close();
		}
	}

	public final ArrayList<Local> select(String q, Object... obs) {
		Box box = cube();
		try {
			return DB.toList(box.select(q, obs));
		} finally {
			box.close();
		}
	}

	public final long selectCount(String q, Object... obs) {
		Box box = cube();
		try {
			return box.selectCount(q, obs);
		} finally {
			box.close();
		}
	}

	/**
	 * Group defaults to 0 and step to 1 in the shorter overloads.
	 */
	public final long newId() {
		return newId(0);
	}

	public final long newId(int group_max_1024) {
		return newId(group_max_1024, 1);
	}

	public final long newId(int group, long step) {
		return newId(group, step, false);
	}

	/**
	 * The public overloads pass commit as false; with a sequential database the id then comes
	 * straight from BoxImpl.newId without opening a Box, otherwise a box is opened only to draw
	 * the id and is closed without commit.
	 */
	private long newId(int group, long step, boolean commit) {
		DatabaseImpl db = (DatabaseImpl) ((LocalDatabaseServer.LocalDatabase) this.ldb).gdb();
		if (db.sequential) {
			if (commit) {
				Box box = cube();
				try {
					long id = box.newId(group, step);
					box.commit().Assert();
					return id;
				} finally {
					box.close();
				}
			}
			return BoxImpl.newId(db, (short) group, step);
		} else {
			Box box = cube();
			try {
				return box.newId(group, step);
			} finally {
				box.close();
			}
		}
	}

}
