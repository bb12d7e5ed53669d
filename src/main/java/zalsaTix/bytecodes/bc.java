package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.List;

/**
 * The live schema of a database, and the queries run on it.
 */
public final class bc {
	private final dl<String, Engine.Table> tables;
	public final QueryLog e = new QueryLog();

	bc(dl<String, Engine.Table> tables) {
		this.tables = tables;
	}

	public List<ba> b() {
		List<ba> list = new ArrayList<ba>();
		for (Engine.Table t : tables.d()) {
			list.add(t.def);
		}
		return list;
	}

	/**
	 * A query run: a its plan, b how many times it ran.
	 */
	public static final class a {
		public final bj a;
		public long b;

		a(bj plan) {
			a = plan;
		}
	}

	public static final class QueryLog {
		/**
		 * By query text.
		 */
		public final dl<String, a> a = new dl<String, a>();

		synchronized void add(String text, bj plan) {
			a entry = a.a(text);
			if (entry == null) {
				a.a(text, entry = new a(plan));
			}
			entry.b++;
		}
	}
}
