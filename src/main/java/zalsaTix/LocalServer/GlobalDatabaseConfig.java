package zalsaTix.LocalServer;

import java.io.File;

public final class GlobalDatabaseConfig {

	/**
	 * The path with one trailing separator; "" (the working folder) stays "".
	 */
	public static String FixRoot(String path) {
		if (path.length() == 0) {
			return path;
		}
		while (path.endsWith("/") || path.endsWith("\\")) {
			path = path.substring(0, path.length() - 1);
		}
		return path + File.separator;
	}
}
