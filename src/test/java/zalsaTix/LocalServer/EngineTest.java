/*
 * JUnit tests for the local database engine, covering file-backed, in-memory, cache-only and
 * readonly databases, all-or-nothing boxes, composite keys, indexes, id allocation, schema
 * updates, a server subclass and a replication recycler. Most tests build their DB through
 * config(), which declares the schema before open() is called. File tests share the per-test temp
 * directory root. Reopening the same address there reads what an earlier DB wrote, but only after
 * that DB was closed.
 */
package zalsaTix.LocalServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import zalsaTix.LocalServer.E.UpdateException;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.Replication.IBStreamReader;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class EngineTest {
	/**
	 * Plain record mapped by its public fields. Email is derived from the name, so two members
	 * with equal names collide on the unique Email index. Version is left at 0 for the engine's
	 * update-increment index to fill.
	 */
	public static class Member {
		public long Id;
		public String Name;
		public int Age;
		public String Email;
		public long Version;

		Member() {
		}

		Member(long id, String name, int age) {
			Id = id;
			Name = name;
			Age = age;
			Email = name + "@x";
		}
	}

	/**
	 * JUnit makes a fresh directory for each test, so file databases of different tests never
	 * meet.
	 */
	@TempDir
	File root;

	/**
	 * Declares Member (key Id, unique Email, update-increment Version) and a map-typed Tag table
	 * whose sample map types Name as String and Count as long; returns the same DB for chaining.
	 */
	static DB config(DB db) {
		db.getConfig().ensureTable(Member.class, "Member", "Id").ensureIndex(Member.class, "Member", true, "Email")
				.ensureUpdateIncrementIndex(Member.class, "Member", "Version")
				.ensureTable("Tag", BoxSystem.TypeConvert.map("Name", "", "Count", 0L), "Name");
		return db;
	}

	@Test
	void fileDatabaseKeepsRecordsAcrossReopen() throws Exception {
		DB db = config(new DB(1, root.getPath()));
		AutoBox auto = db.open();
		assertTrue(auto.insert("Member", new Member(1, "Kate", 30), new Member(2, "Tom", 25)));
		assertTrue(auto.insert("Tag", BoxSystem.TypeConvert.map("Name", "a", "Count", 1L)));
		assertEquals("Kate", auto.get(Member.class, "Member", 1L).Name);
		// Read back as a map, Age keeps the int type of Member.Age, so it equals the Integer 30.
		assertEquals(30, auto.get("Member", 1L).get("Age"));
		assertEquals("Tom", auto.get(HashMap.class, "Member", 2L).get("Name"));
		// The key argument picks the record: after reopen, key 2 holds "Tim" even though the
		// passed object says Id 9.
		assertTrue(auto.update("Member", 2L, new Member(9, "Tim", 26)));
		assertTrue(auto.replace("Member", new Member(3, "Ann", 40)));
		assertTrue(auto.delete("Member", 1L));
		assertFalse(auto.delete("Member", 1L));
		// Closing first lets the second DB on the same address read the file.
		db.close();
		AutoBox again = config(new DB(1, root.getPath())).open();
		assertNull(again.get("Member", 1L));
		assertEquals("Tim", again.get("Member", 2L).str("Name"));
		assertEquals("Ann", again.get("Member", 3L).str("Name"));
		assertEquals(1L, again.get("Tag", "a").l("Count"));
	}

	@Test
	void memoryCacheAndReadonlyDatabases() throws Exception {
		// A null buffer gives an in-memory database whose bytes GetBuffer() returns for another DB
		// to open.
		DB mem = config(new DB((byte[]) null));
		mem.open().insert("Member", new Member(1, "Kate", 30));
		assertEquals("Kate", config(new DB(mem.GetBuffer())).open().get("Member", 1L).str("Name"));

		DB cache = config(new DB(DB.CacheOnlyArg));
		assertTrue(cache.open().insert("Member", new Member(1, "Kate", 30)));
		// A cache-only database has no buffer to hand out.
		assertNull(cache.GetBuffer());

		DB file = config(new DB(1, root.getPath()));
		file.open().insert("Member", new Member(1, "Kate", 30));
		file.close();
		// A DB built from the file db1.ibx opens it readonly, so the insert throws.
		AutoBox readonly = new DB(new File(root, "db1.ibx")).open();
		assertEquals("Kate", readonly.get("Member", 1L).str("Name"));
		assertThrows(RuntimeException.class, () -> readonly.insert("Member", new Member(2, "Tom", 25)));
	}

	@Test
	void boxesCommitAllOrNothing() throws Exception {
		AutoBox auto = config(new DB(DB.CacheOnlyArg)).open();
		Box box = auto.cube();
		assertTrue(box.d("Member").insert(new Member(1, "Kate", 30)).has());
		assertTrue(box.d("Member").insert(new Member(2, "Tom", 25)).has());
		// With a key in d(...), the update lands on key 2 even though the object carries Id 0;
		// without a key, the next line takes the key from the object's Id.
		assertTrue(box.d("Member", 2L).update(new Member(0, "Tim", 26)).has());
		assertTrue(box.d("Member").update(new Member(1, "Kat", 31)).has());
		assertTrue(box.d("Member").replace(new Member(3, "Ann", 40)).has());
		assertTrue(box.d("Member", 3L).delete().has());
		assertFalse(box.d("Member", 3L).delete().has());
		assertEquals("Tim", box.d("Member", 2L).select().str("Name"));
		assertNull(auto.get("Member", 1L));
		// select(true) yields a readonly Local, so put throws.
		assertThrows(RuntimeException.class, () -> box.d("Member", 1L).select(true).put("Name", "x"));

		// This box commits Member 1 first, so box's own insert of 1 conflicts and its whole commit
		// fails, taking the Member 2 change with it.
		Box other = auto.cube();
		other.d("Member").insert(new Member(1, "Other", 1));
		other.d("Member").insert(new Member(5, "Five", 5));
		assertEquals(CommitResult.OK, other.commit());
		CommitResult failed = box.commit();
		// Assert(null) reports failure as false, while Assert() throws.
		assertFalse(failed.Assert(null));
		assertThrows(RuntimeException.class, failed::Assert);
		assertNull(auto.get("Member", 2L));
		assertFalse(auto.insert("Member", new Member(5, "Again", 5)));
		assertFalse(auto.update("Member", 7L, new Member(7, "None", 7)));

		List<CommitResult> inner = new ArrayList<CommitResult>();
		Box evented = auto.cube();
		evented.d("Member").insert(new Member(6, "Six", 6));
		// A commit started from inside the commit callback also returns OK.
		assertEquals(CommitResult.OK, evented.commit(() -> inner.add(evented.commit())));
		assertEquals(CommitResult.OK, inner.get(0));
		assertEquals("Six", auto.get("Member", 6L).str("Name"));
	}

	@Test
	void compositeKeysAndNumberKeys() throws Exception {
		DB db = new DB(DB.CacheOnlyArg);
		db.getConfig().ensureTable("Pair", BoxSystem.TypeConvert.map("A", 0L, "B", ""), "A", "B");
		AutoBox auto = db.open();
		assertTrue(auto.insert("Pair", BoxSystem.TypeConvert.map("A", 1L, "B", "x", "V", 1)));
		assertTrue(auto.insert("Pair", BoxSystem.TypeConvert.map("A", 1L, "B", "y", "V", 2)));
		Box box = auto.cube();
		// The key part A is declared long but matches the int 1 given here.
		assertEquals(2, box.d("Pair", 1, "y").select().get("V"));
		box.close();
		assertTrue(auto.update("Pair", new Object[] { 1, "x" }, BoxSystem.TypeConvert.map("V", 3)));
		assertEquals(3, auto.get("Pair", 1L, "x").get("V"));
	}

	@Test
	void uniqueAndUpdateIncrementIndexes() throws Exception {
		AutoBox auto = config(new DB(DB.CacheOnlyArg)).open();
		assertTrue(auto.insert("Member", new Member(1, "Kate", 30)));
		Member same = new Member(2, "Tom", 25);
		same.Email = "Kate@x";
		assertFalse(auto.insert("Member", same));
		Member twin = new Member(4, "Tom", 25);
		same.Id = 3;
		same.Email = twin.Email;
		// Same and twin share an Email within one call, so the batch insert reports false.
		assertFalse(auto.insert("Member", same, twin));
		long first = auto.get(Member.class, "Member", 1L).Version;
		assertTrue(auto.update("Member", new Member(1, "Kate", 31)));
		assertTrue(auto.get(Member.class, "Member", 1L).Version > first);
	}

	@Test
	void idsRiseByGroupAndSurviveReopen() throws Exception {
		DB db = new DB(1, root.getPath());
		AutoBox auto = db.open();
		// Group 0 matches the default counter: 1, then 2, then 3 in the box, and 4 after reopen.
		// Group 5 with step 10 gives 10, then 20.
		assertEquals(1, auto.newId());
		assertEquals(2, auto.newId(0));
		assertEquals(10, auto.newId(5, 10));
		Box box = auto.cube();
		assertEquals(3, box.newId());
		assertEquals(20, box.newId(5, 10));
		box.commit().Assert();
		box.close();
		db.close();
		assertEquals(4, new DB(1, root.getPath()).open().newId());
	}

	@Test
	void localGettersReadonlyCopiesAndEquality() throws Exception {
		AutoBox auto = config(new DB(DB.CacheOnlyArg)).open();
		auto.insert("Member", new Member(1, "Kate", 30));
		Box box = auto.cube();
		// The readonly Local reports typed values, and put on it throws.
		Local kate = box.d("Member", 1L).select(true);
		assertEquals(1L, kate.l("Id"));
		assertEquals("Kate", kate.str("Name"));
		assertEquals(Integer.class, kate.type("Age"));
		assertThrows(RuntimeException.class, () -> kate.put("Age", 1));
		// Both clone() and select() return writable copies. Changing them leaves kate equal to the
		// stored record.
		Local copy = (Local) kate.clone();
		copy.put("Age", 31);
		kate.select().put("Age", 32);
		assertEquals(kate, auto.get("Member", 1L));
		assertTrue(kate.toString().contains("\"Name\":\"Kate\""));
		box.close();
	}

	@Test
	void addedIndexUpdatesTheSchemaOnce() throws Exception {
		DB db = new DB(1, root.getPath());
		db.getConfig().ensureTable(Member.class, "Member", "Id");
		db.open().insert("Member", new Member(1, "Kate", 30));
		db.close();
		DB updated = new DB(1, root.getPath());
		updated.getConfig().ensureTable(Member.class, "Member", "Id").ensureIndex(Member.class, "Member", "Age");
		// Adding the Age index to an existing file makes the first open throw an UpdateException
		// that names Age and carries the database. The second open succeeds and the index answers
		// queries.
		UpdateException e = assertThrows(UpdateException.class, updated::open);
		assertTrue(e.getMessage().contains("Age"));
		assertNotNull(e.database);
		assertEquals(1, updated.open().selectCount("from Member where Age==?", 30));
		updated.close();
		updated.open().getDatabase().close();
	}

	@Test
	void serverSubclassHoldsOneDatabasePerAddress() throws Exception {
		// The subclass supplies the config for each address, rooted in the temp directory.
		LocalDatabaseServer server = new LocalDatabaseServer() {
			@Override
			protected DatabaseConfig BuildDatabaseConfig(long address) {
				BoxFileStreamConfig config = new BoxFileStreamConfig();
				config.LocalRootPath = root.getPath() + File.separator;
				config.EnsureTable(Member.class, "Member", "Id");
				return config;
			}
		};
		Database db = server.getInstance(1);
		// getInstance returns one shared instance per address, and it rejects address 0.
		assertSame(db, server.getInstance(1));
		assertThrows(RuntimeException.class, () -> server.getInstance(0));
		assertTrue(db.get().insert("Member", new Member(1, "Kate", 30)));
		Box box = db.cube();
		assertEquals("Kate", box.d("Member", 1L).select(Member.class).Name);
		box.close();
		server.close();
		// Closing the server shuts its databases down.
		assertTrue(db.getStatus().Shutdown);
	}

	@Test
	void recyclerStatusAndFileReader() throws Exception {
		List<Object> seen = new ArrayList<Object>();
		// After each commit the recycler receives the box's socket followed by its changes.
		IBoxRecycler recycler = (socket, changes) -> {
			seen.add(socket);
			seen.addAll(changes);
		};
		DB db = config(new DB(1, root.getPath()));
		db.setBoxRecycler(recycler);
		Database database = db.open().getDatabase();
		assertSame(recycler, database.getBoxRecycler());
		// The box targets address 7 with tag byte 1. BoxCount counts it while it is open and drops
		// to 0 after close.
		Box box = database.cube(7, new byte[] { 1 });
		assertEquals(1, database.getStatus().BoxCount);
		box.d("Member").insert(new Member(1, "Kate", 30));
		box.commit().Assert();
		box.close();
		assertEquals(0, database.getStatus().BoxCount);
		Socket socket = (Socket) seen.get(0);
		// The source is this database's address 1, the destination is 7, and the first tag byte is
		// 1.
		assertArrayEquals(new long[] { 1, 7, 1 }, new long[] { socket.SourceAddress, socket.DestAddress, socket.Tag[0] });
		// Each change is an array holding the table name at index 0 and the record map at index 2.
		Object[] change = (Object[]) seen.get(1);
		assertEquals("Member", change[0]);
		assertEquals("Kate", ((Map<?, ?>) change[2]).get("Name"));
		// The file reader returns the whole file, whose length matches db1.ibx on disk.
		IBStreamReader reader = database.createFileReader();
		byte[] bytes = new byte[(int) reader.Length()];
		assertEquals(bytes.length, reader.Read(0, bytes, 0, bytes.length));
		assertTrue(bytes.length > 0 && bytes.length == new File(root, "db1.ibx").length());
		reader.Dispose();
		db.close();
		assertTrue(database.getStatus().Shutdown);
	}
}
