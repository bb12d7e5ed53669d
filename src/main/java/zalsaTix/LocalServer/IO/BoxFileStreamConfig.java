package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.LocalServer.GlobalDatabaseConfig;

import java.io.File;

/**
 * Keeps each stream in a file under LocalRootPath.
 */
public class BoxFileStreamConfig extends DatabaseConfig {
	/**
	 * The default root of new configs; "" is the working folder.
	 */
	public static volatile String RootPath = "";

	public static String Root(String path) {
		RootPath = GlobalDatabaseConfig.FixRoot(path);
		return RootPath;
	}

	public String LocalRootPath = RootPath;

	@Override
	public IBStream CreateStream(String name, StreamAccess access) {
		return new FileStream(new File(LocalRootPath + name), access);
	}

	@Override
	public boolean ExistsStream(String name) {
		return new File(LocalRootPath + name).exists();
	}
}
