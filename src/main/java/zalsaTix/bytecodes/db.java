/*
 * Turns an object into a name-to-value map through ObjectUtil.toMap.
 */
package zalsaTix.bytecodes;

import java.util.Map;

public final class db {
	public static Map<String, Object> a(Object o) {
		return ObjectUtil.toMap(o);
	}
}
