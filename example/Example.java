/*
 * Opens a file database in the folder given, or in a new temporary one, and declares a Member
 * table keyed by Id on the config before calling open(). It then drives one AutoBox through
 * insert, lookup by key, a parameterized query, update, delete and count, and closes the database.
 */
import zalsaTix.LocalServer.AutoBox;
import zalsaTix.LocalServer.DB;
import zalsaTix.LocalServer.Local;
import zalsaTix.zalsaTixVersion;

import java.io.File;
import java.nio.file.Files;

/**
 * Opens a file database in the folder given (or a temporary one), keeps members in it, and closes
 * it. Run: java -cp target/classes example/Example.java [folder]
 */
public class Example {
	public static class Member {
		public long Id;
		public String Name;
		public int Age;
	}

	static Member member(long id, String name, int age) {
		Member m = new Member();
		m.Id = id;
		m.Name = name;
		m.Age = age;
		return m;
	}

	public static void main(String[] args) throws Exception {
		// A temporary folder is created fresh, so each run without an argument starts in an empty
		// folder.
		File folder = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("zalsaTix").toFile();
		folder.mkdirs();
		DB db = new DB(1, folder.getPath());
		db.getConfig().ensureTable(Member.class, "Member", "Id");
		AutoBox auto = db.open();
		auto.insert("Member", member(1, "Kate", 30), member(2, "Tom", 25));
		System.out.println("by key: " + auto.get("Member", 1L));
		// With Kate at 30 and Tom at 25, only Kate passes Age>26.
		for (Local m : auto.select("from Member where Age>?", 26)) {
			System.out.println("older than 26: " + m.str("Name"));
		}
		auto.update("Member", member(2, "Tom", 26));
		System.out.println("updated: " + auto.get(Member.class, "Member", 2L).Age);
		auto.delete("Member", 1L);
		System.out.println("count: " + auto.selectCount("from Member"));
		System.out.println(zalsaTixVersion.CompiledVersion());
		db.close();
	}
}
