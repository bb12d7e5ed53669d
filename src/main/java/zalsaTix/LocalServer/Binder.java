/*
 * Ties a LocalBox, a table name and a key together so that select, insert, update, replace and
 * delete can be called without repeating them; each call forwards to the box. The key
 * FNoneObject.Value marks a binder with no key.
 */
package zalsaTix.LocalServer;

public final class Binder {
	public final LocalBox Box;
	public final String TableName;
	public final Object Key;

	protected Binder(LocalBox b, String tableName, Object key) {
		this.Box = b;
		this.Key = key;
		this.TableName = tableName;
	}

	@Override
	public String toString() {
		Local l = this.select();
		return l == null ? null : l.toString();
	}

	public final Local select() {
		return select(false);
	}

	public final Local select(boolean keep) {
		return select(Local.class, keep);
	}

	public final <V> V select(Class<V> vClass) {
		return this.select(vClass, false);
	}

	public final <V> V select(Class<V> vClass, boolean keep) {
		return this.Box.SelectByKey(vClass, this.TableName, keep, this.Key);
	}

	public final <V> DirectRef insert(V value) {
		return this.insert(value, 0);
	}

	public final <V> DirectRef insert(V value, int length) {
		return this.Box.Insert(this.TableName, value, length);
	}

	/**
	 * Without a key, the value serves both as the key argument and as the new row.
	 */
	public final <V> DirectRef update(V value) {
		if (this.Key == FNoneObject.Value) {
			return this.Box.Update(this.TableName, value, value);
		} else {
			return this.Box.Update(this.TableName, this.Key, value);
		}
	}

	/**
	 * An update that yields no result is followed by an insert of the same value.
	 */
	public final <V> DirectRef replace(V value) {
		DirectRef dr;
		if (!(dr = this.update(value)).has()) {
			dr = this.insert(value);
		}
		return dr;
	}

	public final DirectRef delete() {
		return this.Box.Delete(this.TableName, this.Key);
	}
}
