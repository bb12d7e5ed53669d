package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.DatabaseConfig;

import java.io.File;

/**
 * Opens every stream read-only over the given file of that name, else the first file.
 */
public class ReadonlyStreamConfig extends DatabaseConfig {
	private final File[] files;

	public ReadonlyStreamConfig(File[] files) {
		this.files = files;
	}

	@Override
	public IBStream CreateStream(String name, StreamAccess access) {
		File found = files[0];
		for (File f : files) {
			if (f.getName().equals(name)) {
				found = f;
			}
		}
		return new FileStream(found, StreamAccess.Read);
	}
}
