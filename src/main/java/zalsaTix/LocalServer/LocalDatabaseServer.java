/*
 * Opens and caches in-process databases by numeric address, one LocalDatabase per address in the
 * databases field, with every access synchronized on that field. On first use of an address,
 * getInstance builds the database from the subclass hooks BuildDatabaseConfig, BuildBoxRecycler
 * and GetNameByAddr. Each LocalDatabase calls back into its server on close to drop its entry. The
 * server's close closes each cached database and then sets the field to null, so getInstance must
 * not be called after it.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.E.UpdateException;
import zalsaTix.LocalServer.Replication.IBStreamReader;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Socket;
import zalsaTix.bytecodes.as;
import zalsaTix.bytecodes.at;
import zalsaTix.bytecodes.b;
import zalsaTix.bytecodes.ba;
import zalsaTix.bytecodes.bc;
import zalsaTix.bytecodes.bj;
import zalsaTix.bytecodes.bk;
import zalsaTix.bytecodes.by;
import zalsaTix.bytecodes.dl;
import zalsaTix.bytecodes.do_;
import zalsaTix.bytecodes.n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Using DatabaseServer under the same process
 * <p>
 * 
 * 获取本进程内的数据库系统
 */
public abstract class LocalDatabaseServer extends DatabaseServer {
	private dl<Long, LocalDatabase> databases = new dl<Long, LocalDatabase>();

	public static final class LocalDatabase extends Database {

		private as db;
		private LocalDatabaseServer server;

		protected LocalDatabase(LocalDatabaseServer localDataBaseServer, as _db) {
			super(_db.b());
			this.db = _db;
			this.server = localDataBaseServer;
		}

		public IBoxRecycler getBoxRecycler() {
			return db.j();
		}

		public IBStreamReader createFileReader() {
			return db.a();
		}

		protected LocalBox cubeImpl(long destAddress, byte[] streamPassword) {
			n boxImpl = db.a(Socket.Create(UUID.randomUUID(), db.b(), destAddress,
					streamPassword));
			return new LocalBox(server, boxImpl);
		}

		/**
		 * Runs once: server is cleared at the end, so later calls, including one on a database the
		 * server already closed, do nothing.
		 */
		public void close() {
			if (server != null) {
				server.RemoveFromDataBases(db.b());
				db = by.a(db);
				server = null;
			}
		}

		public Object gdb() {
			return db;
		}

		@Override
		public HashMap<String, Object> getSchemata() {
			// The result maps each table name to its TableName and an Indexes list of index maps,
			// each with a Columns list; the two keys starting with __ sit beside the table names,
			// so callers listing tables must skip them.
			bc schema = db.f().a();
			HashMap<String, Object> tables = new HashMap<String, Object>();
			for (ba tableDef : schema.b()) {
				HashMap<String, Object> table = new HashMap<String, Object>();
				tables.put(tableDef.b_3, table);
				table.put("TableName", tableDef.b_3);
				ArrayList<Object> indexes = new ArrayList<Object>();
				table.put("Indexes", indexes);
				for (ba.c index : tableDef.e) {
					HashMap<String, Object> indexInfo = new HashMap<String, Object>();
					indexes.add(indexInfo);
					indexInfo.put("TableName", index.b_3);
					indexInfo.put("IndexName", index.a_3);
					indexInfo.put("IsKey", index.e);
					indexInfo.put("IsUnique", index.c);

					ArrayList<Object> columns = new ArrayList<Object>();
					indexInfo.put("Columns", columns);
					for (ba.b column : index.d) {
						HashMap<String, Object> columnInfo = new HashMap<String, Object>();
						columns.add(columnInfo);
						columnInfo.put("Name", column.a);
						columnInfo.put("Type", column.b_3.b_3);
						columnInfo.put("Length", column.c);
					}
				}
			}
			ArrayList<Object> notFullIndexQL = new ArrayList<Object>();
			ArrayList<Object> fullIndexQL = new ArrayList<Object>();
			tables.put("__NotFullIndexQL", notFullIndexQL);
			tables.put("__FullIndexQL", fullIndexQL);
			for (Map.Entry<String, bc.a> v : schema.e.a) {

				String vt = bj.a(v.getValue().a);
				// An entry goes to the full-index list only when both bj.a lookups, with bk.n and
				// with bk.o, give null; either way it is stored as three strings: key, bj.a text
				// and the b value.
				if (bj.a(v.getValue().a, bk.n) == null
						&& bj.a(v.getValue().a, bk.o) == null) {
					fullIndexQL.add(new String[] { v.getKey(), vt,
							Long.toString(v.getValue().b) });
				} else {
					notFullIndexQL.add(new String[] { v.getKey(), vt,
							Long.toString(v.getValue().b) });
				}
			}
			return tables;
		}

		public DBStatus getStatus() {
			DBStatus s = new DBStatus();
			s.BoxCount = db.e().a_3.get();
			s.Shutdown = db.e().b_3;
			return s;
		}
	}

	public void close() {
		if (databases != null) {
			synchronized (databases) {
				// Each d.close() calls RemoveFromDataBases, which locks databases again; Java
				// monitors are reentrant, so this thread does not block on itself.
				for (LocalDatabase d : new do_<LocalDatabase>(databases.d())) {
					d.close();
				}
				databases = null;
			}
		}
	}

	private void RemoveFromDataBases(long address) {
		synchronized (databases) {
			databases.d(address);
		}
	}

	public Database getInstance(long address) throws UpdateException {
		LocalDatabase db;
		synchronized (databases) {
			db = databases.a(address);
			if (db == null) {
				if (address == 0) {
					b.a("Address==0");
				}
				DatabaseConfig config = BuildDatabaseConfig(address);

				IBoxRecycler recycler = BuildBoxRecycler(address, config);

				// The default name is "db" plus the address with '-' replaced by '_' plus ".ibx",
				// e.g. address -42 gives db_42.ibx.
				String name = GetNameByAddr(address);
				as aldb = new as(address, name, config, recycler);
				String newDatabase = null;
				if (aldb.d) {
					newDatabase = at.a(aldb);
				}
				// The database is cached before UpdateException is thrown, so a later call for the
				// same address returns it without throwing.
				db = new LocalDatabase(this, aldb);
				databases.a(address, db);
				if (newDatabase != null) {
					throw new UpdateException(db, newDatabase);
				}
			}
		}
		return db;
	}

	protected String GetNameByAddr(long address) {
		return DatabaseConfig.GetNameByAddrDefault(address);
	}

	protected IBoxRecycler BuildBoxRecycler(long address, DatabaseConfig config) {
		return null;
	}

	protected DatabaseConfig BuildDatabaseConfig(long address) {
		return null;
	}
}
