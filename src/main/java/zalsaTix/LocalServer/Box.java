/*
 * Abstract per-session handle over a BoxImpl: it hands out Binder objects for table operations,
 * runs queries and counts, draws ids and commits. The two addresses are copied from the session
 * socket at construction. close replaces boxImpl with what the object pool's release returns and
 * clears the server.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.Replication.Socket;
import zalsaTix.bytecodes.BoxImpl;
import zalsaTix.bytecodes.CommitAction;
import zalsaTix.bytecodes.Cursor;
import zalsaTix.bytecodes.CursorReader;
import zalsaTix.bytecodes.ObjectPool;
import zalsaTix.bytecodes.QueryCompiler;
import zalsaTix.bytecodes.QueryFactory;
import zalsaTix.bytecodes.ResultConverter;

import java.io.Closeable;

public abstract class Box implements Closeable {

	final long localAddress;
	final long destAddress;
	protected BoxImpl boxImpl;
	protected LocalDatabaseServer server;

	protected Box(LocalDatabaseServer server, BoxImpl b) {
		Socket socket = b.session.socket;
		localAddress = socket.SourceAddress;
		destAddress = socket.DestAddress;
		boxImpl = b;
		this.server = server;
	}

	public final long localAddress() {
		return localAddress;
	}

	public final long destAddress() {
		return destAddress;
	}

	public final Binder d(String tableName) {
		return bind(tableName);
	}

	public final Binder bind(String tableName) {
		return new Binder(GetBoxModifier(), tableName, FNoneObject.Value);
	}

	public final Binder d(String tableName, Object key) {
		return bind(tableName, key);
	}

	public final Binder bind(String tableName, Object key) {
		return new Binder(GetBoxModifier(), tableName, key);
	}

	public final Binder d(String tableName, Object... keys) {
		return bind(tableName, keys);
	}

	/**
	 * Null or empty keys give a keyless binder, one key is passed as is, and two or more are
	 * stored as the whole array, e.g. bind("T", 1, 2) keeps Object[]{1, 2}.
	 */
	public final Binder bind(String tableName, Object... keys) {
		if (keys == null || keys.length == 0) {
			return new Binder(GetBoxModifier(), tableName, FNoneObject.Value);
		} else if (keys.length == 1) {
			return new Binder(GetBoxModifier(), tableName, keys[0]);
		}
		return new Binder(GetBoxModifier(), tableName, keys);
	}

	/**
	 * Every binder needs a LocalBox, so a subclass that is not one fails here with a
	 * ClassCastException.
	 */
	private LocalBox GetBoxModifier() {
		return (LocalBox) this;
	}

	@Override
	public void close() {
		boxImpl = (BoxImpl) ObjectPool.release(boxImpl);
		server = null;
	}

	/**
	 * Set while a commit event runs; a commit called from inside that event returns OK at once
	 * instead of committing again.
	 */
	boolean commitEventRunning = false;

	public final CommitResult commit(final CommitEvent commitEvent) {
		if (commitEventRunning) {
			return CommitResult.OK;
		}
		return boxImpl.commit(commitEvent == null ? null
					: new CommitAction() {
						@Override
						public void Exe() {
							commitEventRunning = true;
							try {
								commitEvent.onCommit();
							} finally {
								commitEventRunning = false;
							}
						}
					});
	}

	public final CommitResult commit() {
		return commit(null);
	}

	public final long newId() {
		return newId(0, 1);
	}

	public final long newId(int group, long step) {
		return boxImpl.newId((short) group, step);
	}

	/**
	 * Counts by walking every row of the cursor, with no cache length and no single union.
	 */
	public final long selectCount(String q, Object... obs) {
		QueryCompiler.Query query = QueryFactory.create(q, boxImpl);
		query = QueryFactory.create(Object.class, query, obs);
		Cursor cursor = boxImpl.query(query, 0, false);
		long count = 0;
		CursorReader reader = cursor.reader();
		while (reader.next()) {
			++count;
		}
		return count;
	}

	public final Iterable<Local> select(String q, Object... obs) {
		return select(Local.class, q, obs);
	}

	public final <V> Iterable<V> select(Class<V> vClass, String q,
			Object... obs) {
		// a leading '*' and/or '!' prefix selects cache mode and single union
		boolean cacheMode = q.charAt(0) == '*' || q.charAt(1) == '*';
		boolean singleUnion = q.charAt(0) == '!' || q.charAt(1) == '!';
		// For "*!from T" both flags are set and two characters are cut; "!*" works the same since
		// both positions are checked; "*from T" sets only cache mode and one character is cut.
		if (cacheMode && singleUnion) {
			q = q.substring(2);
		} else if (cacheMode || singleUnion) {
			q = q.substring(1);
		}

		QueryCompiler.Query query = QueryFactory.create(q, boxImpl);
		long cacheLength = 0;

		// The cache length is the configured CacheLength divided by 8192, e.g. 8388608 bytes gives
		// 1024.
		if (cacheMode) {
			cacheLength = boxImpl.configHolder.config().CacheLength
					/ 8192L;
		}

		query = QueryFactory.create(vClass, query, obs);
		Cursor cursor = boxImpl.query(query, cacheLength, singleUnion);
		return ResultConverter.toIterable(cursor);
	}
}
