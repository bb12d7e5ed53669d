package zalsaTix.bytecodes;

import zalsaTix.LocalServer.ByteTool;
import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.LocalServer.IO.IBStream;
import zalsaTix.LocalServer.IO.StreamAccess;
import zalsaTix.LocalServer.Replication.IBStreamReader;
import zalsaTix.LocalServer.Replication.IBoxRecycler;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A database: its engine, made durable by one append-only stream of entries, each an int length
 * and a value written by ByteTool. Opening replays the entries, takes the config's tables and
 * builds the indexes.
 */
public class DatabaseImpl implements Closeable {
	private final long address;
	private final String name;
	private final DatabaseConfig config;
	private final IBoxRecycler recycler;
	final Engine engine = new Engine();
	/**
	 * Null when the config creates no stream: a cache-only database.
	 */
	private final IBStream stream;
	/**
	 * Where the next entry goes.
	 */
	private long end;

	/**
	 * The open boxes.
	 */
	public final AtomicInteger a_3 = new AtomicInteger();
	/**
	 * Shut down.
	 */
	public volatile boolean b_3;
	/**
	 * The database held a stored schema and the config adds to it: at.a stores the new one.
	 */
	public final boolean d;
	/**
	 * No recycler: ids come straight from the database.
	 */
	public final boolean sequential;
	/**
	 * What the config adds to the stored schema.
	 */
	final String added;

	public DatabaseImpl(long address, String name, DatabaseConfig config, IBoxRecycler recycler) {
		this.address = address;
		this.name = name;
		this.config = config;
		this.recycler = recycler;
		sequential = recycler == null;
		boolean exists = config.ExistsStream(name);
		stream = config.CreateStream(name, StreamAccess.ReadWrite);
		boolean stored = exists && stream != null && replay();
		added = engine.merge((az) config.Metadata());
		engine.build();
		d = stored && added.length() > 0;
		if (!stored) {
			storeSchema();
		}
	}

	private boolean replay() {
		boolean schema = false;
		byte[] head = new byte[4];
		long length = stream.Length();
		while (end + 4 <= length) {
			read(end, head);
			int n = ByteBuffer.wrap(head).getInt();
			if (n <= 0 || end + 4 + n > length) {
				break;
			}
			byte[] data = new byte[n];
			read(end + 4, data);
			schema |= engine.replay((Object[]) ByteTool.ObjectConvert(Object.class, data, 0));
			end += 4 + n;
		}
		return schema;
	}

	private void read(long pos, byte[] buffer) {
		for (int done = 0, n; done < buffer.length; done += n) {
			if ((n = stream.Read(pos + done, buffer, done, buffer.length - done)) <= 0) {
				throw b.a("Unexpected end of " + name);
			}
		}
	}

	/**
	 * Writes one entry after the last; size is its expected length.
	 */
	void append(Object entry, int size) {
		synchronized (engine) {
			if (stream == null) {
				return;
			}
			ByteWriter writer = new ByteWriter(Math.max(size, 1024));
			writer.write(new byte[4], 0, 4);
			ByteTool.Serialize(entry, writer);
			ByteBuffer.wrap(writer.getBuffer()).putInt(0, writer.getLength() - 4);
			stream.Write(end, writer.getBuffer(), 0, writer.getLength());
			stream.Flush();
			end += writer.getLength();
		}
	}

	void storeSchema() {
		append(new Object[] { "S", config.GetDatabaseCreater(), engine.save() }, 0);
	}

	public long b() {
		return address;
	}

	public IBoxRecycler j() {
		return recycler;
	}

	/**
	 * A read stream on the database, null when it is cache-only.
	 */
	public IBStreamReader a() {
		return stream == null ? null : config.CreateStream(name, StreamAccess.Read);
	}

	public Engine f() {
		return engine;
	}

	public DatabaseImpl e() {
		return this;
	}

	public DatabaseConfig config() {
		return config;
	}

	public void close() {
		b_3 = true;
		if (stream != null) {
			stream.Dispose();
		}
	}
}
