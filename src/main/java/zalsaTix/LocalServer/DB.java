/*
 * Entry point for opening a database: each constructor picks a DatabaseConfig (memory buffer,
 * cache only, read-only files, or files under a root), and open builds the Database once through
 * FDS, which hands that config and the recycler to LocalDatabaseServer, then wraps it in an
 * AutoBox for a destination. close releases the Database so that a later open builds it again.
 * Static helpers serialize objects to a MemoryStream and back and run code under a lock.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.E.UpdateException;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.IO.BoxMemoryStreamConfig;
import zalsaTix.LocalServer.IO.CacheStreamConfig;
import zalsaTix.LocalServer.IO.ReadonlyStreamConfig;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.bytecodes.ByteWriter;
import zalsaTix.bytecodes.IterableUtil;
import zalsaTix.bytecodes.ObjectUtil;
import zalsaTix.bytecodes.StreamUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class DB {

	public static volatile Object Tag;

	private final static Object defaultLocked = new Object();

	/**
	 * Without a lock object all callers share defaultLocked; run.execute receives 1 and the lock
	 * object.
	 */
	public static final Object lock(IFunction run, Object locked) {
		if (locked == null) {
			locked = defaultLocked;
		}
		synchronized (locked) {
			return run.execute(1, locked);
		}
	}

	private volatile Database ldb;
	private DatabaseConfig config;
	private IBoxRecycler recycler;
	private long address;

	public static String root(String path) {
		return BoxFileStreamConfig.Root(path);
	}

	public static String toString(Object any) {
		return ObjectUtil.toText(any);
	}

	public static<T> MemoryStream from(T o) {
		if (o == null) {
			return null;
		}
		ByteWriter writer = new ByteWriter(1024);
		ByteTool.Serialize(o, writer);
		return new MemoryStream(writer.getBuffer(), 0, writer.getLength());
	}

	/**
	 * A zero-length stream yields a new instance from the no-argument constructor, with any
	 * failure wrapped in RuntimeException.
	 */
	public static <T> T to(Class<T> toType, MemoryStream ms) throws RuntimeException {
		if (ms == null) {
			return null;
		}
		if (ms.length == 0) {
			try {
				return toType.newInstance();
			} catch (final Throwable e) {
				throw new RuntimeException(e);
			}
		}
		return (T) ByteTool.ObjectConvert(toType, MemoryStream.helper.getBuffer(ms), ms.index);
	}

	public static<T> ArrayList<T> toList(Iterable<T> src) {
		return IterableUtil.toArrayList(src);
	}

	/**
	 * Passing this empty array to the File constructor selects the cache-only config.
	 */
	public static final File[] CacheOnlyArg = new File[0];

	public DB(InputStream data) {
		this(StreamUtil.readAll(data));
	}

	/**
	 * A null buffer becomes an empty one; memory and file-list databases use address 1.
	 */
	public DB(byte[] data) {
		if (data == null) {
			data = new byte[0];
		}
		address = 1;
		config = new BoxMemoryStreamConfig(data);
	}

	public byte[] GetBuffer() {
		if (config instanceof BoxMemoryStreamConfig) {
			return ((BoxMemoryStreamConfig) config).getBuffer();
		}
		return null;
	}

	public DB(File... files) {
		address = 1;
		if (files == null || files.length == 0) {
			config = new CacheStreamConfig();
		} else {
			config = new ReadonlyStreamConfig(files);
		}
	}

	public DB(long address, String localRoot) {
		this.address = address;
		config = new BoxFileStreamConfig();
		if (localRoot != null && localRoot.trim().length() != 0) {
			((BoxFileStreamConfig) config).LocalRootPath = GlobalDatabaseConfig.FixRoot(localRoot);
		}
	}

	public DB() {
		this(1);
	}

	public DB(String localRoot) {
		this(1, localRoot);
	}

	public DB(long address) {
		this(address, null);
	}

	public AutoBox open() throws UpdateException {
		return open(0);
	}

	/**
	 * The Database is built once under this object's lock and shared by every AutoBox returned; on
	 * UpdateException the database it carries is kept before rethrowing, so a later open returns a
	 * box on it instead of building again.
	 */
	public AutoBox open(long dest) throws UpdateException {
		synchronized (this) {
			if (ldb == null) {
				try {
					ldb = new FDS(config, recycler).getInstance(address);
				} catch (UpdateException e) {
					ldb = e.database;
					throw e;
				}
			}
			return new AutoBox(ldb, dest);
		}
	}

	public void close() {
		synchronized (this) {
			if (ldb != null) {
				ldb.close();
				ldb = null;
			}
		}
	}

	public boolean isClosed() {
		return ldb == null;
	}

	public DatabaseConfig.Config getConfig() {
		return config.W;
	}

	public void setBoxRecycler(IBoxRecycler _recycler) {
		this.recycler = _recycler;
	}

	/**
	 * Shrinks buffers to 64 KB file swap, 8 KB memory swap, 8 MB cache, 64 KB file growth and one
	 * read stream, on the same config object that open passes to the server.
	 */
	public DatabaseConfig minConfig() {
		config.SwapFileBuffer = 64 * 1024;
		config.SwapMemoryBuffer = 8 * 1024;
		config.CacheLength = config.mb(8);
		config.FileIncSize = 64 * 1024;
		config.ReadStreamCount = 1;
		return config;
	}

	private static final class FDS extends LocalDatabaseServer {
		final DatabaseConfig cfg;
		final IBoxRecycler recycler;

		public FDS(DatabaseConfig cfg, IBoxRecycler recycler) {
			this.cfg = cfg;
			this.recycler = recycler;
		}

		@Override
		protected DatabaseConfig BuildDatabaseConfig(long address) {
			return cfg;
		}

		@Override
		protected IBoxRecycler BuildBoxRecycler(long address,
				DatabaseConfig config) {
			return recycler;
		}

	}

	public static final class AutoBox extends zalsaTix.LocalServer.AutoBox {

		public AutoBox(Database db, long dest) {
			super(db, dest);
		}

	}
}
