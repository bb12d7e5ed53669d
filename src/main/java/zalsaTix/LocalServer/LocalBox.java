package zalsaTix.LocalServer;

import zalsaTix.bytecodes.BoxImpl;
import zalsaTix.bytecodes.ObjectUtil;

import java.util.Map;

/**
 * The box of a local database: turns values into records and records into values.
 */
public final class LocalBox extends Box {

	public LocalBox(LocalDatabaseServer server, BoxImpl b) {
		super(server, b);
	}

	/**
	 * The record under key, this box's own changes first, as V; null when there is none. A Local
	 * is made read-only when keep is true.
	 */
	public <V> V SelectByKey(Class<V> vClass, String tableName, boolean keep, Object key) {
		Map<String, Object> record = key == FNoneObject.Value ? null : boxImpl.select(tableName, keyOf(key));
		if (record == null) {
			return null;
		}
		V v = new BEntity(record).select(vClass);
		if (keep && v instanceof Local) {
			((Local) v).Readonly();
		}
		return v;
	}

	public <V> DirectRef Insert(String tableName, V value, int length) {
		return DirectRef.of(boxImpl.insert(tableName, ObjectUtil.toMap(value), length));
	}

	/**
	 * When key is the value itself, the key is read from it.
	 */
	public <V> DirectRef Update(String tableName, Object key, V value) {
		return DirectRef.of(boxImpl.update(tableName, key == value ? null : keyOf(key), ObjectUtil.toMap(value)));
	}

	public DirectRef Delete(String tableName, Object key) {
		return DirectRef.of(boxImpl.delete(tableName, keyOf(key)));
	}

	private static Object[] keyOf(Object key) {
		return key instanceof Object[] ? (Object[]) key : new Object[] { key };
	}
}
