/*
 * Short final aliases over LinkedHashMap's put, get, remove and values, plus iteration over its
 * entries, keep insertion order wherever tables, configs and query logs are walked.
 */
package zalsaTix.bytecodes;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in insertion order, iterable over its entries.
 */
public class dl<K, V> extends LinkedHashMap<K, V> implements Iterable<Map.Entry<K, V>> {
	private static final long serialVersionUID = 1L;

	public dl() {
	}

	public dl(Map<? extends K, ? extends V> map) {
		super(map);
	}

	/**
	 * Returns the value the key held before, or null.
	 */
	public final V a(K key, V value) {
		return put(key, value);
	}

	public final V a(K key) {
		return get(key);
	}

	public final V d(K key) {
		return remove(key);
	}

	public final Collection<V> d() {
		return values();
	}

	public final Iterator<Map.Entry<K, V>> iterator() {
		return entrySet().iterator();
	}
}
