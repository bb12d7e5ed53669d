package zalsaTix.bytecodes;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * A column type.
 */
public final class co {
	public final Class<?> b_3;

	co(Class<?> type) {
		b_3 = type;
	}

	public static final class a {
		/**
		 * The prototype map of a map table while its definition is built: column -> sample value.
		 */
		public static dl<Object, Object> a;
	}

	/**
	 * The type of a column: the field's type for an object table, the class of the prototype's
	 * value for a map table, else Object.
	 */
	static co of(Class<?> owner, String column) {
		if (Map.class.isAssignableFrom(owner)) {
			Object sample = a.a == null ? null : a.a.a(column);
			return new co(sample == null ? Object.class : sample.getClass());
		}
		for (Field f : ObjectUtil.fields(owner)) {
			if (f.getName().equals(column)) {
				return new co(f.getType());
			}
		}
		return new co(Object.class);
	}
}
