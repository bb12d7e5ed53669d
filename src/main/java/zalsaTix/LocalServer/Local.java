package zalsaTix.LocalServer;

import zalsaTix.bytecodes.b;

import java.util.HashMap;
import java.util.Map;

public final class Local extends LLocal {
	private static final long serialVersionUID = 6584130094728686078L;

	public Local(Map<String, Object> map) {
		super(map);
	}

	public Local() {
		// Starts with an initial capacity of 32 entries.
		super(32);
	}

	private boolean isReadonly = false;

	/**
	 * Made this instance unchangeable, Use <b>This.select</b> to get the new
	 * <b>Local</b> version
	 * <p>
	 * 
	 * 使当前实例不可变, 如果要修改数据, 需要调用 <b>This.select</b> 得到新的 <b>Local</b> 版本。
	 * 
	 */
	public void Readonly() {
		isReadonly = true;
	}

	/**
	 * It represents that users can store the custom objects in it,
	 * <b>Thread</b> safe!
	 * <p>
	 * <b>Tag</b> 成员表示用户可以在这里存储自定义的对象, is <b>Thread</b> safe!
	 */
	public volatile Object Tag;

	public BEntity Entity;

	/**
	 * After Readonly() is called, every mutation is passed to b.a before any change is made.
	 */
	protected void AR() {
		if (isReadonly) {
			b.a("Readonly, use This.select()");
		}
	}

	protected String StringIntern(String key) {
		// Keys are interned, so equal column names share a single String instance.
		return key.intern();
	}

	/**
	 * The copy comes from select(), and because isReadonly starts false the clone is writable.
	 */
	public Object clone() {
		return new Local(select());
	}

	public final HashMap<String, Object> select() {
		return select(HashMap.class);
	}

	/**
	 * Select datas from current instance and return new instance
	 * <p>
	 * 
	 * 从当前实例选择数据作为新的实例
	 * 
	 * @param typeofT
	 */
	public final <T> T select(Class<T> typeofT) {
		return Entity.select(typeofT);
	}

	@Override
	public int hashCode() {
		// Equality and hashing follow Entity, so Entity is set before use, and equals only accepts
		// a Local.
		return Entity.hashCode();
	}

	@Override
	public boolean equals(Object v) {
		Local sv = (Local) v;
		return Entity.equals(sv.Entity);
	}
}
