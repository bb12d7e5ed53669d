package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A table: its name and its indexes, the key first.
 */
public final class ba {
	public final String b_3;
	public final List<c> e = new ArrayList<c>();

	private ba(String name) {
		b_3 = name;
	}

	/**
	 * A table whose key index has the given columns.
	 */
	public static ba a(Class<?> type, String table, String... defines) {
		ba t = new ba(table);
		t.add(type, true, true, false, defines);
		return t;
	}

	public void a(Class<?> type, boolean unique, String... columns) {
		add(type, false, unique, false, columns);
	}

	/**
	 * An update-increment index: its columns take the next value of the database's counter on
	 * every insert and update.
	 */
	public void a(Class<?> type, String... columns) {
		add(type, false, false, true, columns);
	}

	/**
	 * A column's bare name: "Name(20)" gives "Name".
	 */
	public static String b(String column) {
		int p = column.indexOf('(');
		return (p < 0 ? column : column.substring(0, p)).trim();
	}

	private void add(Class<?> type, boolean key, boolean unique, boolean increment, String[] columns) {
		List<b> list = new ArrayList<b>();
		StringBuilder name = new StringBuilder();
		for (String column : columns) {
			int p = column.indexOf('(');
			String bare = b(column);
			list.add(new b(bare, co.of(type, bare),
					p < 0 ? 0 : Integer.parseInt(column.substring(p + 1, column.indexOf(')')).trim())));
			name.append(name.length() == 0 ? "" : ",").append(bare);
		}
		e.add(new c(b_3, name.toString(), key, unique, increment, list));
	}

	c index(String name) {
		for (c i : e) {
			if (i.a_3.equals(name)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * The definition as stored: {name, {{index name, key, unique, increment, {{column, type,
	 * length}..}}..}}.
	 */
	Object[] save() {
		Object[] indexes = new Object[e.size()];
		for (int i = 0; i < indexes.length; i++) {
			c x = e.get(i);
			Object[] columns = new Object[x.d.size()];
			for (int j = 0; j < columns.length; j++) {
				b y = x.d.get(j);
				columns[j] = new Object[] { y.a, y.b_3.b_3.getName(), y.c };
			}
			indexes[i] = new Object[] { x.a_3, x.e, x.c, x.increment, columns };
		}
		return new Object[] { b_3, indexes };
	}

	static ba load(Object[] saved) {
		ba t = new ba((String) saved[0]);
		for (Object o : (Object[]) saved[1]) {
			Object[] x = (Object[]) o;
			List<b> columns = new ArrayList<b>();
			for (Object p : (Object[]) x[4]) {
				Object[] y = (Object[]) p;
				Class<?> type;
				try {
					type = Class.forName((String) y[1]);
				} catch (ClassNotFoundException e) {
					type = Object.class;
				}
				columns.add(new b((String) y[0], new co(type), (Integer) y[2]));
			}
			t.e.add(new c(t.b_3, (String) x[0], (Boolean) x[1], (Boolean) x[2], (Boolean) x[3], columns));
		}
		return t;
	}

	/**
	 * An index: b_3 its table, a_3 its name, e whether it is the key, c whether it is unique, d its
	 * columns.
	 */
	public static final class c {
		public final String b_3;
		public final String a_3;
		public final boolean e;
		public final boolean c;
		public final boolean increment;
		public final List<b> d;

		c(String table, String name, boolean key, boolean unique, boolean increment, List<b> columns) {
			b_3 = table;
			a_3 = name;
			e = key;
			c = unique;
			this.increment = increment;
			d = columns;
		}
	}

	/**
	 * A column: a its name, b_3 its type, c its length, the n of "Name(n)", 0 when none.
	 */
	public static final class b {
		public final String a;
		public final co b_3;
		public final int c;

		b(String name, co type, int length) {
			a = name;
			b_3 = type;
			c = length;
		}
	}
}
