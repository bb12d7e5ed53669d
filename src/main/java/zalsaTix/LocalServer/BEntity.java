package zalsaTix.LocalServer;

import zalsaTix.bytecodes.ObjectUtil;
import zalsaTix.bytecodes.b;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The stored record behind a Local.
 */
public final class BEntity {
	private final Map<String, Object> record;

	public BEntity(Map<String, Object> record) {
		this.record = record;
	}

	/**
	 * A new T from the record: a HashMap (for HashMap, Map or Object), a Local with this Entity,
	 * another Map with the record put in, or an object whose fields are set from the columns of the
	 * same names, a value of another type going through BoxSystem.performance.ChangeType.
	 */
	@SuppressWarnings("unchecked")
	public <T> T select(Class<T> type) {
		if (type == Local.class) {
			Local local = new Local(record);
			local.Entity = this;
			return (T) local;
		}
		if (type.isAssignableFrom(HashMap.class)) {
			return (T) new HashMap<String, Object>(record);
		}
		try {
			T o = type.newInstance();
			if (o instanceof Map) {
				((Map<String, Object>) o).putAll(record);
				return o;
			}
			for (Field f : ObjectUtil.fields(type)) {
				Object v = record.get(f.getName());
				if (v != null) {
					try {
						f.set(o, v);
					} catch (IllegalArgumentException e) {
						f.set(o, BoxSystem.performance.ChangeType(v, f.getType()));
					}
				}
			}
			return o;
		} catch (ReflectiveOperationException e) {
			throw b.a(e.toString());
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BEntity && record.equals(((BEntity) o).record);
	}

	@Override
	public int hashCode() {
		return record.hashCode();
	}
}
