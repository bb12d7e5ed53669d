package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.DatabaseConfig;

/**
 * Creates no stream: the database lives in memory only and keeps nothing.
 */
public class CacheStreamConfig extends DatabaseConfig {
}
