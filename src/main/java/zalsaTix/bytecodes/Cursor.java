/*
 * Runs a compiled query over a box. The walk covers each branch's index range through box.keys and
 * reads each key through box.view, so the box's uncommitted changes count. It keeps records that
 * pass the branch test and skips keys already produced. reader() wraps either that lazy walk or
 * the list taken at construction, and iterator() adapts the reader's next/current pair to
 * Iterator.
 */
package zalsaTix.bytecodes;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The results of a query as its class: read as they are iterated, or all when the query runs in
 * cache mode. Each record comes once, in the order of the index its branch uses.
 */
public final class Cursor implements Iterable<Object> {
	private final BoxImpl box;
	private final QueryCompiler.Query query;
	private final boolean singleUnion;
	private final List<Map<String, Object>> cached;

	Cursor(BoxImpl box, QueryCompiler.Query query, boolean singleUnion, boolean cache) {
		this.box = box;
		this.query = query;
		this.singleUnion = singleUnion;
		// Cache mode walks every record now, so changes the box makes later are not seen through
		// this cursor.
		cached = cache ? IterableUtil.toArrayList(this::records) : null;
	}

	public CursorReader reader() {
		return new CursorReader(cached != null ? cached.iterator() : records(), query.type);
	}

	public Iterator<Object> iterator() {
		final CursorReader reader = reader();
		return new Iterator<Object>() {
			// Null means not yet checked, so repeated hasNext calls advance the reader only once.
			private Boolean has;

			public boolean hasNext() {
				if (has == null) {
					has = reader.next();
				}
				return has;
			}

			public Object next() {
				hasNext();
				has = null;
				return reader.current();
			}
		};
	}

	private Iterator<Map<String, Object>> records() {
		return new Iterator<Map<String, Object>>() {
			private final TreeSet<Object[]> seen = new TreeSet<Object[]>(Engine.ORDER);
			private Iterator<Object[]> keys = Collections.<Object[]> emptyIterator();
			private QueryCompiler.Branch branch;
			private int next;
			private Map<String, Object> record;

			public boolean hasNext() {
				while (record == null) {
					if (!keys.hasNext()) {
						// With singleUnion one pass runs, over query.all, instead of one pass per
						// branch.
						if (next == (singleUnion ? 1 : query.branches.size())) {
							return false;
						}
						branch = singleUnion ? query.all : query.branches.get(next);
						keys = box.keys(query.table, branch.index, branch.bounds(query.values));
						next++;
						continue;
					}
					Object[] key = keys.next();
					Map<String, Object> r = box.view(query.table, key);
					// A deleted key views as null, and seen makes a record matched by two branches
					// come out once.
					if (r != null && branch.test(r, query.values) && seen.add(key)) {
						record = r;
					}
				}
				return true;
			}

			public Map<String, Object> next() {
				hasNext();
				Map<String, Object> r = record;
				record = null;
				return r;
			}
		};
	}
}
