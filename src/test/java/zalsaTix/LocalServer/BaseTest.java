/*
 * Tests the local-server surface: values round-tripping through DB's streams; DB's lock, root,
 * text and list helpers; BoxSystem's maps, database file deletion and type change; the file,
 * memory and read-only stream configs; and the compiled version string. Each test stands alone,
 * and root is a fresh temporary folder for each test, so the database files one test makes never
 * reach another.
 */
package zalsaTix.LocalServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.IO.BoxMemoryStreamConfig;
import zalsaTix.LocalServer.IO.IBStream;
import zalsaTix.LocalServer.IO.ReadonlyStreamConfig;
import zalsaTix.LocalServer.IO.StreamAccess;
import zalsaTix.zalsaTixVersion;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import static org.junit.jupiter.api.Assertions.*;

class BaseTest {
	/**
	 * A record with one field of each kind the round trip checks: long, text, date, decimal and
	 * bytes.
	 */
	public static class Item {
		public long Id;
		public String Name;
		public Date At;
		public BigDecimal Price;
		public byte[] Data;
	}

	@TempDir
	File root;

	@Test
	void valuesRoundTripThroughStreams() {
		Item item = new Item();
		item.Id = 7;
		item.Name = "Kate";
		item.At = new Date(1234);
		item.Price = new BigDecimal("1.50");
		item.Data = new byte[] { 1, 2 };
		Item back = DB.to(Item.class, DB.from(item));
		// Data is kept out of this list because arrays compare by identity in equals; its content
		// is compared on the next line.
		assertEquals(Arrays.asList(7L, "Kate", item.At, item.Price), Arrays.asList(back.Id, back.Name, back.At, back.Price));
		assertArrayEquals(item.Data, back.Data);
		HashMap<String, Object> map = BoxSystem.TypeConvert.map("A", 1, "B", "x");
		assertEquals(map, DB.to(HashMap.class, DB.from(map)));
		assertEquals(5L, DB.to(Long.class, DB.from(5L)));
		// An empty stream still gives an instance, but a null stream gives null.
		assertNotNull(DB.to(Item.class, new MemoryStream(new byte[0], 0, 0)));
		assertNull(DB.to(Item.class, null));
	}

	@Test
	void lockRootTextAndList() {
		assertArrayEquals(new Object[] { 1, "held" }, (Object[]) DB.lock((count, args) -> new Object[] { count, "held" }, null));
		// A trailing "//" comes back as a single separator.
		assertEquals(root.getPath() + File.separator, DB.root(root.getPath() + "//"));
		DB.root("");
		LinkedHashMap<String, Object> kate = BoxSystem.TypeConvert.linkedmap("Id", 1, "Name", "Kate");
		// The linked map keeps Id before Name, so the expected text has a fixed order.
		assertEquals("{\"Id\":1,\"Name\":\"Kate\"}", DB.toString(kate));
		assertEquals(Arrays.asList(1, 2), DB.toList(Arrays.asList(1, 2)));
	}

	@Test
	void boxSystemMapsDeletesAndChangesTypes() throws Exception {
		Item item = new Item();
		item.Name = "Kate";
		assertEquals("Kate", BoxSystem.TypeConvert.map(item).get("Name"));
		DB db = new DB(1, root.getPath());
		db.open();
		db.close();
		assertTrue(new File(root, "db1.ibx").exists());
		assertTrue(BoxSystem.DBDebug.DeleteDBFiles(root.getPath() + File.separator, 1));
		assertFalse(new File(root, "db1.ibx").exists());
		assertEquals("x", BoxSystem.performance.ChangeType("x", UString.class).toString());
	}

	@Test
	void streamConfigs() throws Exception {
		BoxFileStreamConfig files = new BoxFileStreamConfig();
		files.LocalRootPath = root.getPath() + File.separator;
		assertTrue(files.IsSupported(null));
		assertTrue(new BoxMemoryStreamConfig(new byte[0]).IsSupported(null));
		File data = new File(root, "data");
		Files.write(data.toPath(), new byte[] { 4, 5 });
		// Asking for the name "other" still reads the one configured file, as the bytes read below
		// show.
		IBStream stream = new ReadonlyStreamConfig(new File[] { data }).CreateStream("other", StreamAccess.Read);
		byte[] read = new byte[2];
		assertEquals(2, stream.Read(0, read, 0, 2));
		assertArrayEquals(new byte[] { 4, 5 }, read);
		assertThrows(RuntimeException.class, () -> stream.Write(0, read, 0, 2));
		stream.Dispose();
	}

	@Test
	void versionNamesEngine() {
		assertTrue(zalsaTixVersion.CompiledVersion().startsWith("Engine  -1  -600  -61"));
	}
}
