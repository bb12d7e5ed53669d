/*
 * Names a database's index file: its name with ".idx" appended.
 */
package zalsaTix.bytecodes;

public final class IndexNames {
	public static String getName(String database) {
		return database + ".idx";
	}
}
