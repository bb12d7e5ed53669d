/*
 * HashMap keyed by strings whose put, putAll and remove each call the AR hook first, and whose put
 * stores the key through the StringIntern hook; both hooks do nothing here, so subclasses use them
 * to refuse changes or to replace keys.
 */
package zalsaTix.LocalServer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class LLocal extends HashMap<String, Object> {
	private static final long serialVersionUID = 5740128113871630126L;

	protected void AR() {
	}

	public LLocal(Map<String, Object> map) {
		super(map);
	}

	public LLocal() {

	}

	public LLocal(int cap) {
		super(cap);
	}

	protected String StringIntern(String key) {
		return key;
	}

	public void putAll(Map<? extends String, ? extends Object> map) {
		AR();
		super.putAll(map);
	}

	public Object remove(Object key) {
		AR();
		return super.remove(key);
	}

	public Object put(String key, Object value) {
		AR();
		return super.put(StringIntern(key), value);
	}

	public final Object o(String key) {
		return get(key);
	}

	/**
	 * Typed getters only cast what get returns: a missing key gives null, and a value of another
	 * boxed type throws ClassCastException, e.g. an Integer read with l().
	 */
	public final Byte b(String key) {
		return (Byte) o(key);
	}

	public final Character c(String key) {
		return (Character) o(key);
	}

	public final Short s(String key) {
		return (Short) o(key);
	}

	public final Integer i(String key) {
		return (Integer) o(key);
	}

	public final Long l(String key) {
		return (Long) o(key);
	}

	public final Float f(String key) {
		return (Float) o(key);
	}

	public final Double d(String key) {
		return (Double) o(key);
	}

	public final String str(String key) {
		return (String) o(key);
	}

	public final BigDecimal dec(String key) {
		return (BigDecimal) o(key);
	}

	/**
	 * Gives Object.class both for a missing key and for a key mapped to null.
	 */
	public final Class<?> type(String key) {
		Object v = o(key);
		return v == null ? Object.class : v.getClass();
	}

	public String toString() {
		return DB.toString(this);
	}

}
