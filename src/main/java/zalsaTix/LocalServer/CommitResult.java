package zalsaTix.LocalServer;

import zalsaTix.bytecodes.b;

/**
 * OK, or why a commit applied nothing.
 */
public enum CommitResult {
	OK,
	/** A key the box inserted is taken, or one it updated or deleted is gone. */
	KeyConflict,
	/** Another record holds the values of a unique index. */
	UniqueConflict;

	public void Assert() {
		Assert(toString());
	}

	/**
	 * Returns whether the commit is OK; when it is not, a non-null message is thrown.
	 */
	public boolean Assert(String msg) {
		if (this != OK && msg != null) {
			throw b.a(msg);
		}
		return this == OK;
	}
}
