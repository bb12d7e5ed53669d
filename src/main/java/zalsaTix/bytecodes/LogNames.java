/*
 * Names a database's log file: its name with ".log" appended.
 */
package zalsaTix.bytecodes;

public final class LogNames {
	public static String getName(String database) {
		return database + ".log";
	}
}
