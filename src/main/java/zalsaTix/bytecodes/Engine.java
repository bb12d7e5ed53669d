package zalsaTix.bytecodes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The in-memory store of a database: per table a sorted map key -> record, and per index a sorted
 * map (index values + key) -> key. Keys are Object[] of the key columns' values. Changes are applied
 * under the engine's lock; readers go without it.
 */
public final class Engine {
	/**
	 * Sorts after every value, to bound a range of keys that start with the same values.
	 */
	static final Object MAX = new Object();

	/**
	 * Orders keys and index values: null first, numbers by value whatever their class, arrays
	 * element by element (a shorter prefix first), other values of one class by their own order,
	 * of two classes by class name.
	 */
	@SuppressWarnings("unchecked")
	public static final Comparator<Object> ORDER = new Comparator<Object>() {
		public int compare(Object x, Object y) {
			if (x == y) {
				return 0;
			}
			if (x == MAX || y == null) {
				return 1;
			}
			if (y == MAX || x == null) {
				return -1;
			}
			if (x instanceof Object[] && y instanceof Object[]) {
				Object[] a = (Object[]) x, b = (Object[]) y;
				for (int i = 0; i < a.length && i < b.length; i++) {
					int c = compare(a[i], b[i]);
					if (c != 0) {
						return c;
					}
				}
				return a.length - b.length;
			}
			if (x.getClass() == y.getClass()) {
				return ((Comparable<Object>) x).compareTo(y);
			}
			if (x instanceof Number && y instanceof Number) {
				if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
					return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
				}
				return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
			}
			return x.getClass().getName().compareTo(y.getClass().getName());
		}
	};

	private static final String INCREMENT = "UpdateIncrement";

	final dl<String, Table> tables = new dl<String, Table>();
	private final bc schema = new bc(tables);
	/**
	 * The id counters by group, and the update-increment counter.
	 */
	private HashMap<Object, Long> counters = new HashMap<Object, Long>();

	public bc a() {
		return schema;
	}

	static final class Table {
		ba def;
		final ConcurrentSkipListMap<Object[], Map<String, Object>> rows = new ConcurrentSkipListMap<Object[], Map<String, Object>>(
				ORDER);
		/**
		 * One map per index of def, once built.
		 */
		final List<ConcurrentSkipListMap<Object[], Object[]>> maps = new ArrayList<ConcurrentSkipListMap<Object[], Object[]>>();

		Object[] key(Map<String, Object> record) {
			return values(def.e.get(0), record);
		}

		void setKey(Map<String, Object> record, Object[] key) {
			for (int i = 0; i < key.length; i++) {
				record.put(def.e.get(0).d.get(i).a, key[i]);
			}
		}
	}

	Table table(String name) {
		Table t = tables.a(name);
		if (t == null) {
			throw b.a("Table not found: " + name);
		}
		return t;
	}

	static Object[] values(ba.c index, Map<String, Object> record) {
		Object[] values = new Object[index.d.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = record.get(index.d.get(i).a);
		}
		return values;
	}

	static Object[] concat(Object[] a, Object... b) {
		Object[] r = new Object[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static Object[] entry(ba.c index, Map<String, Object> record, Object[] key) {
		return concat(values(index, record), key);
	}

	/**
	 * The entries of an index map whose values start with prefix.
	 */
	static NavigableMap<Object[], Object[]> range(NavigableMap<Object[], Object[]> map, Object[] prefix) {
		return map.subMap(prefix, true, concat(prefix, MAX), false);
	}

	synchronized long next(Object group, long step) {
		Long value = counters.get(group);
		value = (value == null ? 0 : value) + step;
		counters.put(group, value);
		return value;
	}

	/**
	 * Adds a table, or gives a known one this definition; its indexes are built by build().
	 */
	void define(ba def) {
		Table t = tables.a(def.b_3);
		if (t == null) {
			tables.a(def.b_3, t = new Table());
		}
		t.def = def;
	}

	/**
	 * Takes the config's tables over the stored ones; returns what they add, as text.
	 */
	String merge(az config) {
		StringBuilder added = new StringBuilder();
		for (ba def : config.d()) {
			Table t = tables.a(def.b_3);
			for (ba.c index : def.e) {
				if (t == null || t.def.index(index.a_3) == null) {
					added.append(added.length() == 0 ? "" : ", ").append(index.e ? "table " : "index ")
							.append(def.b_3).append('(').append(index.a_3).append(')');
				}
			}
			define(def);
		}
		return added.toString();
	}

	void build() {
		for (Table t : tables.d()) {
			t.maps.clear();
			for (ba.c index : t.def.e) {
				ConcurrentSkipListMap<Object[], Object[]> map = new ConcurrentSkipListMap<Object[], Object[]>(ORDER);
				for (Map.Entry<Object[], Map<String, Object>> r : t.rows.entrySet()) {
					map.put(entry(index, r.getValue(), r.getKey()), r.getKey());
				}
				t.maps.add(map);
			}
		}
	}

	Object[] save() {
		List<Object> defs = new ArrayList<Object>();
		for (Table t : tables.d()) {
			defs.add(t.def.save());
		}
		return defs.toArray();
	}

	/**
	 * Replays one stored entry: {"S", creater, tables} or {"C", changes, counters}; returns whether
	 * it was a schema.
	 */
	@SuppressWarnings("unchecked")
	boolean replay(Object[] entry) {
		if ("S".equals(entry[0])) {
			for (Object def : (Object[]) entry[2]) {
				define(ba.load((Object[]) def));
			}
			return true;
		}
		for (Object change : (List<Object>) entry[1]) {
			apply((Object[]) change);
		}
		counters = new HashMap<Object, Long>((Map<Object, Long>) entry[2]);
		return false;
	}

	/**
	 * Applies {table, key, record or null} to the rows and the built indexes.
	 */
	@SuppressWarnings("unchecked")
	void apply(Object[] change) {
		Table t = table((String) change[0]);
		Object[] key = (Object[]) change[1];
		Map<String, Object> record = (Map<String, Object>) change[2];
		Map<String, Object> old = record == null ? t.rows.remove(key) : t.rows.put(key, record);
		for (int i = 0; i < t.maps.size(); i++) {
			ba.c index = t.def.e.get(i);
			if (old != null) {
				t.maps.get(i).remove(entry(index, old, key));
			}
			if (record != null) {
				t.maps.get(i).put(entry(index, record, key), key);
			}
		}
	}

	/**
	 * Whether no two records of the changes, nor one of them and another committed record, hold
	 * the same values of a unique index.
	 */
	boolean unique(List<Object[]> changes, Map<String, ? extends Map<Object[], ?>> own) {
		HashMap<ba.c, TreeSet<Object[]>> seen = new HashMap<ba.c, TreeSet<Object[]>>();
		for (Object[] change : changes) {
			Table t = table((String) change[0]);
			@SuppressWarnings("unchecked")
			Map<String, Object> record = (Map<String, Object>) change[2];
			for (int i = 1; record != null && i < t.def.e.size(); i++) {
				ba.c index = t.def.e.get(i);
				if (!index.c) {
					continue;
				}
				Object[] values = values(index, record);
				if (!seen.containsKey(index)) {
					seen.put(index, new TreeSet<Object[]>(ORDER));
				}
				if (!seen.get(index).add(values)) {
					return false;
				}
				for (Object[] holder : range(t.maps.get(i), values).values()) {
					if (!own.get(change[0]).containsKey(holder)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Sets the update-increment columns of each changed record to the counter's next value, and
	 * returns the counters to store.
	 */
	HashMap<Object, Long> increment(List<Object[]> changes) {
		for (Object[] change : changes) {
			@SuppressWarnings("unchecked")
			Map<String, Object> record = (Map<String, Object>) change[2];
			for (ba.c index : table((String) change[0]).def.e) {
				if (index.increment && record != null) {
					long value = next(INCREMENT, 1);
					for (ba.b column : index.d) {
						record.put(column.a, value);
					}
				}
			}
		}
		return counters;
	}
}
