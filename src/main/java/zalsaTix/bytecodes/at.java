package zalsaTix.bytecodes;

public final class at {
	/**
	 * Stores the schema of a database whose config added to it; returns what was added.
	 */
	public static String a(as db) {
		db.storeSchema();
		return db.added;
	}
}
