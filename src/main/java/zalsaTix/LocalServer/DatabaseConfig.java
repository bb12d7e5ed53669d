package zalsaTix.LocalServer;

import zalsaTix.LocalServer.IO.IBStream;
import zalsaTix.LocalServer.IO.StreamAccess;
import zalsaTix.bytecodes.az;
import zalsaTix.bytecodes.ba;
import zalsaTix.bytecodes.co;
import zalsaTix.bytecodes.db;
import zalsaTix.bytecodes.dl;

import java.io.Closeable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base configuration whose stream methods subclasses override; close() does nothing here, so
 * subclasses that hold resources release them by overriding it.
 */
public class DatabaseConfig implements Closeable {
	/**
	 * Create stream, Need to be implemented.
	 * <p>
	 * 
	 * 创建流，需要实现
	 * 
	 * @param name
	 * @param access
	 * @return
	 */
	public IBStream CreateStream(String name, StreamAccess access) {
		return null;
	}

	/**
	 * Check if the stream exists, Try to overload.
	 * <p>
	 * 
	 * 检测流是否存在, 可以重载
	 * 
	 * @param name
	 * 
	 * @return
	 */
	public boolean ExistsStream(String name) {
		return true;
	}

	/**
	 * Length of the database cache, default is 32MB in Java edition
	 * <p>
	 * 
	 * 数据库缓存空间大小, Java版本默认是32MB
	 */
	public long CacheLength;

	/**
	 * A database can have multiple read streams, Default is 1.
	 * <p>
	 * 
	 * 每个数据库可以有多个只读流, 默认1个.
	 */
	public byte ReadStreamCount;

	/**
	 * Used to set the buffer size of the swap file, default is 512 KB, unit is
	 * byte, using less than one means turn off the Swap file.
	 * <p>
	 * 
	 * 用来设置 交换缓存 文件的缓存大小, 默认是 512 KB, 单位是Byte, 小于1 的时候关闭 交换文件 模式
	 */
	public int SwapFileBuffer;

	/**
	 * Used to set the buffer size of the swap memory, default is 16 KB, unit is
	 * byte
	 * <p>
	 * 
	 * 设置 交换缓存 内存的缓存大小, 默认是 16 KB, 单位是Byte
	 */
	public int SwapMemoryBuffer;

	/**
	 * File IncreaseSize, Default is 128KB (128*1024)
	 * <p>
	 * 
	 * 指定文件增长大小, 默认 128KB (128*1024)
	 */
	public int FileIncSize;

	public final Config W;

	/**
	 * DatabaseConfig is an object in Zalsatix that controls the database
	 * configuration
	 * <p>
	 * 
	 * 数据库配置类, 是控制数据库配置的对象
	 */
	protected DatabaseConfig() {
		W = new Config(this);
		FileIncSize = 128 * 1024;
		CacheLength = mb(32);
		ReadStreamCount = 1;
		SwapFileBuffer = 512 * 1024;
		SwapMemoryBuffer = 16 * 1024;
	}

	/**
	 * Converts megabytes to bytes, treating any value below 1 as 1: mb(32) is 33,554,432 and mb(0)
	 * is 1,048,576.
	 */
	public final long mb(long v) {
		if (v < 1) {
			v = 1;
		}
		return 1024L * 1024L * v;
	}

	/**
	 * Set the database to reuse the expired cache mode, the prerequisite is
	 * that SwapFileBuffer is greater than zero, the default is to use Last
	 * <p>
	 * 
	 * 设置数据库回收使用过的缓存模式，先决条件是SwapFileBuffer大于零, 默认是Last
	 * 
	 * @return
	 */
	public SwapType GetSwapType() {
		// Only the sign of SwapFileBuffer matters here: 0 or below gives None, anything positive
		// gives Last.
		if (SwapFileBuffer < 1) {
			return SwapType.None;
		}
		return SwapType.Last;
	}

	/**
	 * Identifier of the database creator, default is a new random UUID.
	 * <p>
	 * 
	 * 数据库创建者标识, 默认是一个新的随机UUID。
	 * 
	 * @return
	 */
	public String GetDatabaseCreater() {
		// A new UUID is generated on every call, so two calls never return the same identifier.
		return UUID.randomUUID().toString();
	}

	private az _metadatas = new az();

	/**
	 * Used to get or set the database schemata
	 * 
	 * 用于获取或设置数据库的所有Schema
	 */
	public final Object Metadata() {
		return _metadatas;
	}

	public final void Metadata(Object md) {
		// The argument must be an az, as returned by Metadata(); any other type fails the cast.
		_metadatas = (az) md;
	}

	public final <T> void EnsureTable(Class<T> dataClass, String tableName, String... indexDefine) {
		_metadatas.a(ba.a(dataClass, tableName, indexDefine));
	}

	public final <T> void EnsureIndex(Class<T> dataClass, String tableName, boolean unique, String... columns) {
		// Works on the ba definition the metadata returns for tableName, so that table is
		// registered through EnsureTable beforehand.
		ba table = _metadatas.c(tableName);
		table.a(dataClass, unique, columns);
	}

	public final <T> void EnsureIndex(Class<T> dataClass, String tableName, String... columns) {
		EnsureIndex(dataClass, tableName, false, columns);
	}

	public final <T> void EnsureUpdateIncrementIndex(Class<T> dataClass, String tableName, String... columns) {
		ba table = _metadatas.c(tableName);
		table.a(dataClass, columns);
	}

	@Override
	public void close() {
	}

	public static String GetNameByAddrDefault(long address) {
		// Minus signs become underscores: address 1 gives "db1.ibx" and -5 gives "db_5.ibx".
		return new StringBuilder("db").append(Long.toString(address).replace('-', '_'))
				.append(".ibx").toString();
	}

	/**
	 * Check if the file name is supported, Try to overload.
	 * <p>
	 * 
	 * 检测文件名称是否支持, 可以重载
	 * 
	 * @param name
	 * @return
	 */
	public boolean IsSupported(String name) {
		// A null name falls back to a fixed probe name, so the check always creates a real stream.
		if (name == null) {
			name = "_DB_RW_Test_";
		}
		// Probes whether a second write through the read-write stream is seen by an already open
		// read stream. After writing {5,5} and reading once, the writer stores {6,6}, and the
		// check passes only if byte 1 then reads back as 6.
		IBStream ws = CreateStream(name, StreamAccess.ReadWrite);
		try {
			IBStream rs = CreateStream(name, StreamAccess.Read);
			try {
				ws.Write(0, new byte[] { 5, 5 }, 0, 2);
				ws.Flush();
				rs.Read(0, new byte[1], 0, 1);
				ws.Write(0, new byte[] { 6, 6 }, 0, 2);
				ws.Flush();
				byte[] b = new byte[1];
				rs.Read(1, b, 0, 1);
				return b[0] == 6;
			} finally {
				// The read stream is disposed before the write stream, and each is disposed even
				// if a step throws.
				rs.Dispose();
			}
		} finally {
			ws.Dispose();
		}
	}

	/**
	 * Fluent wrapper over DatabaseConfig; every ensure call returns this so that calls can be
	 * chained.
	 */
	public static final class Config {
		/**
		 * Static because co.a.a is shared by every Config instance, so only one map-based
		 * definition may be built at a time.
		 */
		private static final Object Sync = new Object();

		public final DatabaseConfig DBConfig;

		public Config(DatabaseConfig _config) {
			DBConfig = _config;
		}

		/**
		 * A Map is used as given, and a String becomes a one-column map holding 0L. Every other
		 * object is converted through db.a.
		 */
		private <T> Map<String, Object> ValueMap(T align) {
			Map<String, Object> map;
			if (align instanceof Map) {
				map = (Map<String, Object>) align;
			} else if (align instanceof String) {
				map = new LinkedHashMap<String, Object>();
				map.put(align.toString(), 0L);
			} else {
				map = db.a(align);
			}
			return map;
		}

		/**
		 * Rebuilds co.a.a with each key passed through ba.b. It expects co.a.a to have been filled
		 * first.
		 */
		private void ReNameTypeObject() {
			dl<Object, Object> newTso = new dl<Object, Object>();
			for (Map.Entry<Object, Object> v : co.a.a) {
				newTso.a(ba.b((String) v.getKey()), v.getValue());
			}
			co.a.a = newTso;
		}

		public final <T> Config ensureTable(Class<T> dataClass, String tableName, String... indexDefine) {
			DBConfig.EnsureTable(dataClass, tableName, indexDefine);
			return this;
		}

		public final <T> Config ensureIndex(Class<T> dataClass, String tableName, boolean unique,
				String... columns) {
			DBConfig.EnsureIndex(dataClass, tableName, unique, columns);
			return this;
		}

		public final <T> Config ensureIndex(Class<T> dataClass, String tableName, String... columns) {
			DBConfig.EnsureIndex(dataClass, tableName, columns);
			return this;
		}

		public final <T> Config ensureUpdateIncrementIndex(Class<T> dataClass, String tableName,
				String... columns) {
			DBConfig.EnsureUpdateIncrementIndex(dataClass, tableName, columns);
			return this;
		}

		@SuppressWarnings({ "unchecked" })
		public final Config ensureTable(String tableName, Object align, String... indexDefine) {
			if (align instanceof Class) {
				DBConfig.EnsureTable((Class<?>) align, tableName, indexDefine);
				return this;
			} else {
				Map<String, Object> map = ValueMap(align);

				synchronized (Sync) {
					// co.a.a is set only while the lock is held, and the finally block resets it
					// to null so the entries never carry over into another call.
					co.a.a = new dl<Object, Object>(BoxSystem.TypeConvert.ToHashMap(map));
					try {
						// With no usable index list (null, empty, or a null first entry), every
						// key of the map becomes an index column, in the map's iteration order.
						if (indexDefine == null || indexDefine.length < 1 || indexDefine[0] == null) {
							indexDefine = map.keySet().toArray(new String[map.size()]);
						}
						ReNameTypeObject();
						// Delegates to the Class overload with Local.class while co.a.a still
						// holds this map's entries.
						return ensureTable(tableName, Local.class, indexDefine);
					} finally {
						co.a.a = null;
					}
				}
			}
		}

		public final Config ensureIndex(String tableName, Object align) {
			return ensureIndex(tableName, align, (String[]) null);
		}

		public final Config ensureIndex(String tableName, Object align, String... columns) {
			return ensureIndex(tableName, align, false, columns);
		}

		@SuppressWarnings({ "unchecked" })
		public final Config ensureIndex(String tableName, Object align, boolean unique,
				String... columns) {
			if (align instanceof Class) {
				DBConfig.EnsureIndex((Class<?>) align, tableName, unique, columns);
				return this;
			} else {
				// A non-Class align must be a Map here; unlike ensureTable, a String or another
				// object is not converted.
				Map<String, Object> map = (Map<String, Object>) align;
				synchronized (Sync) {
					co.a.a = new dl<Object, Object>(BoxSystem.TypeConvert.ToHashMap(map));
					try {
						if (columns == null || columns.length < 1 || columns[0] == null) {
							columns = map.keySet().toArray(new String[map.size()]);
						}
						ReNameTypeObject();
						return ensureIndex(tableName, Local.class, unique, columns);
					} finally {
						co.a.a = null;
					}
				}
			}
		}

		@SuppressWarnings({ "unchecked" })
		public final Config ensureUpdateIncrementIndex(String tableName, Object align,
				String... columns) {
			if (align instanceof Class) {
				DBConfig.EnsureUpdateIncrementIndex((Class<?>) align, tableName, columns);
				return this;
			} else {
				Map<String, Object> map = (Map<String, Object>) align;
				synchronized (Sync) {
					co.a.a = new dl<Object, Object>(BoxSystem.TypeConvert.ToHashMap(map));
					try {
						if (columns == null || columns.length < 1 || columns[0] == null) {
							columns = map.keySet().toArray(new String[map.size()]);
						}
						ReNameTypeObject();
						return ensureUpdateIncrementIndex(tableName, Local.class, columns);
					} finally {
						co.a.a = null;
					}
				}
			}
		}
	}
}
