package zalsaTix.bytecodes;

import zalsaTix.LocalServer.BEntity;

import java.util.Iterator;
import java.util.Map;

public final class CursorReader {
	private final Iterator<Map<String, Object>> records;
	private final Class<?> type;
	private Map<String, Object> current;

	CursorReader(Iterator<Map<String, Object>> records, Class<?> type) {
		this.records = records;
		this.type = type;
	}

	/**
	 * Moves to the next result; false when there is none.
	 */
	public boolean next() {
		current = records.hasNext() ? records.next() : null;
		return current != null;
	}

	/**
	 * The current result, as the query's class.
	 */
	public Object current() {
		return new BEntity(current).select(type);
	}
}
