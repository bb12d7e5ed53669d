package zalsaTix.bytecodes;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ObjectUtil {

	/**
	 * A copy of a Map, or the fields of any other object, as a LinkedHashMap.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(Object o) {
		if (o instanceof Map) {
			return new LinkedHashMap<String, Object>((Map<String, Object>) o);
		}
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		try {
			for (Field f : fields(o.getClass())) {
				map.put(f.getName(), f.get(o));
			}
		} catch (IllegalAccessException e) {
			throw b.a(e.toString());
		}
		return map;
	}

	/**
	 * The instance fields of a class that are not transient, its superclasses' first, made
	 * accessible.
	 */
	public static List<Field> fields(Class<?> type) {
		List<Field> list = type == Object.class ? new ArrayList<Field>() : fields(type.getSuperclass());
		for (Field f : type.getDeclaredFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * JSON-like text: maps and objects as {"Name":value}, collections and arrays as [..], numbers,
	 * booleans and null bare, anything else as quoted text.
	 */
	public static String toText(Object o) {
		StringBuilder sb = new StringBuilder();
		text(o, sb);
		return sb.toString();
	}

	private static void text(Object o, StringBuilder sb) {
		if (o == null || o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				quote(e.getKey(), sb);
				sb.append(':');
				text(e.getValue(), sb);
				sep = ",";
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		} else if (o instanceof Iterable || o.getClass().isArray()) {
			List<Object> items = new ArrayList<Object>();
			if (o instanceof Iterable) {
				for (Object item : (Iterable<?>) o) {
					items.add(item);
				}
			} else {
				for (int i = 0; i < Array.getLength(o); i++) {
					items.add(Array.get(o, i));
				}
			}
			sb.append('[');
			for (int i = 0; i < items.size(); i++) {
				sb.append(i == 0 ? "" : ",");
				text(items.get(i), sb);
			}
			sb.append(']');
		} else if (o.getClass().getName().startsWith("java.") || o instanceof Enum) {
			quote(o, sb);
		} else {
			text(toMap(o), sb);
		}
	}

	private static void quote(Object o, StringBuilder sb) {
		sb.append('"').append(String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
	}
}
