/*
 * Query-language tests on a cache-only Member table indexed on Age. Members are seeded as Id 3
 * "Cid" 25, 1 "Ann" 30 and 2 "Bob" 20. Each test method gets a fresh instance, so each starts from
 * those three records. The tests cover conditions with & and |, counts, the "*" and "!" prefixes,
 * index maintenance, schemata reports and parse errors.
 */
package zalsaTix.LocalServer;

import org.junit.jupiter.api.Test;
import zalsaTix.LocalServer.EngineTest.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class QueryTest {
	private final DB db = new DB(DB.CacheOnlyArg);
	private final AutoBox auto;

	QueryTest() throws Exception {
		db.getConfig().ensureTable(Member.class, "Member", "Id").ensureIndex(Member.class, "Member", "Age");
		auto = db.open();
		// Inserted out of key order, yet "from Member" returns 1, 2, 3.
		auto.insert("Member", new Member(3, "Cid", 25), new Member(1, "Ann", 30), new Member(2, "Bob", 20));
	}

	/**
	 * Reduces results to their Id values for list comparison.
	 */
	private List<Object> ids(Iterable<Local> results) {
		List<Object> ids = new ArrayList<Object>();
		for (Local l : results) {
			ids.add(l.get("Id"));
		}
		return ids;
	}

	private static List<Object> list(Object... items) {
		return java.util.Arrays.asList(items);
	}

	@Test
	void conditionsSelectAsEachClass() {
		assertEquals(list(1L), ids(auto.select("from Member where Age>? & Name==?", 21, "Ann")));
		// Bob (Age 20) and Ann (Age 30) both pass the Age!=25 test, and they come back as 2 then
		// 1.
		assertEquals(list(2L, 1L), ids(auto.select("from Member where (Name==? | Name==?) & Age!=?", "Bob", "Ann", 25)));
		assertEquals(list(1L, 2L, 3L), ids(auto.select("from Member")));
		assertEquals("Cid", auto.select(Member.class, "from Member where Id==?", 3L).get(0).Name);
		// The int 3 matches the long key.
		assertEquals("Cid", auto.select(HashMap.class, "from Member where Id==?", 3).get(0).get("Name"));
		Box box = auto.cube();
		box.d("Member").insert(new Member(4, "Dan", 22));
		box.d("Member", 2L).delete();
		// The box sees its own uncommitted insert of 4 and delete of 2. Dan (22) and Cid (25)
		// match and come back as 4 then 3, in ascending Age.
		assertEquals(list(4L, 3L), ids(box.select("from Member where Age<=?", 25)));
		box.close();
	}

	@Test
	void countsWithAndWithoutCondition() {
		assertEquals(3, auto.selectCount("from Member"));
		assertEquals(2, auto.selectCount("from Member where Age>=?", 25));
	}

	@Test
	void prefixesCacheAndSingleUnion() {
		Box box = auto.cube();
		List<Object> seen = new ArrayList<Object>();
		// With "*", the row inserted during iteration never appears; only the three original ids
		// are seen.
		for (Local l : box.select("*from Member")) {
			if (seen.add(l.get("Id")) && seen.size() == 1) {
				auto.insert("Member", new Member(11, "New", 1));
			}
		}
		assertEquals(list(1L, 2L, 3L), seen);
		// The union appends Id 2 after the Age matches 3 and 1. When the Id condition hits 1,
		// which already matched, no duplicate is added. With "!", with or without "*", the results
		// come back in key order.
		assertEquals(list(3L, 1L, 2L), ids(box.select("from Member where Age>=? | Id==?", 25, 2L)));
		assertEquals(list(3L, 1L), ids(box.select("from Member where Age>=? | Id==?", 25, 1L)));
		assertEquals(list(1L, 2L, 3L), ids(box.select("!from Member where Age>=? | Id==?", 25, 2L)));
		assertEquals(list(1L, 2L, 3L), ids(box.select("*!from Member where Age>=? | Id==?", 25, 2L)));
		box.close();
	}

	@Test
	void indexFollowsInsertsUpdatesAndDeletes() {
		// After the changes, Age 20 belongs to ids 1 and 4, and no record keeps Age 30.
		auto.update("Member", new Member(1, "Ann", 20));
		auto.delete("Member", 2L);
		auto.insert("Member", new Member(4, "Dan", 20));
		assertEquals(list(1L, 4L), ids(auto.select("from Member where Age==?", 20)));
		assertEquals(0, auto.selectCount("from Member where Age==?", 30));
	}

	@Test
	@SuppressWarnings("unchecked")
	void schemataListTablesIndexesAndQueries() throws Exception {
		DB tags = new DB(DB.CacheOnlyArg);
		// "Name(20)" gives the key column a length of 20.
		tags.getConfig().ensureTable("Tag", BoxSystem.TypeConvert.map("Name", ""), "Name(20)");
		Map<String, Object> tag = (Map<String, Object>) tags.open().getDatabase().getSchemata().get("Tag");
		Map<String, Object> index = (Map<String, Object>) ((List<Object>) tag.get("Indexes")).get(0);
		assertEquals(true, index.get("IsKey"));
		Map<String, Object> column = (Map<String, Object>) ((List<Object>) index.get("Columns")).get(0);
		assertEquals(list("Name", String.class, 20), list(column.get("Name"), column.get("Type"), column.get("Length")));
		tags.close();
		// After close, the added Version index shows up as the second index on reopen.
		tags.getConfig().ensureUpdateIncrementIndex("Tag", BoxSystem.TypeConvert.map("Version(8)", 0L));
		tag = (Map<String, Object>) tags.open().getDatabase().getSchemata().get("Tag");
		index = (Map<String, Object>) ((List<Object>) tag.get("Indexes")).get(1);
		column = (Map<String, Object>) ((List<Object>) index.get("Columns")).get(0);
		assertEquals(list("Version", Long.class), list(column.get("Name"), column.get("Type")));

		// After two Id queries, the full-index log's first entry holds the query text at [0] and
		// the count "2" at [2]. The unindexed Name query goes to the not-full log with a plan
		// naming its filter.
		auto.select("from Member where Id==?", 1L);
		auto.select("from Member where Id==?", 2L);
		auto.select("from Member where Name==?", "Ann");
		HashMap<String, Object> schemata = auto.getDatabase().getSchemata();
		String[] full = ((List<String[]>) schemata.get("__FullIndexQL")).get(0);
		assertEquals(list("from Member where Id==?", "2"), list(full[0], full[2]));
		String[] notFull = ((List<String[]>) schemata.get("__NotFullIndexQL")).get(0);
		assertTrue(notFull[1].contains("Filter Name == ?"), notFull[1]);
	}

	@Test
	void unknownTableAndSyntaxSlipsThrow() {
		// The error text names the unknown table, and for the single "=" it quotes the "=?" it
		// failed on.
		assertTrue(assertThrows(RuntimeException.class, () -> auto.select("from Nobody")).getMessage().contains("Nobody"));
		assertTrue(assertThrows(RuntimeException.class, () -> auto.select("from Member where Age=?", 1)).getMessage()
				.contains("=?"));
	}
}
