/*
 * Copies any Iterable into a new ArrayList, keeping the iteration order.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;

public final class IterableUtil {
	public static <T> ArrayList<T> toArrayList(Iterable<T> src) {
		ArrayList<T> list = new ArrayList<T>();
		for (T t : src) {
			list.add(t);
		}
		return list;
	}
}
