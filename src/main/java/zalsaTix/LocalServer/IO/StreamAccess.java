/*
 * Chooses whether a created stream may only read or also write.
 */
package zalsaTix.LocalServer.IO;

public enum StreamAccess {
	Read, ReadWrite
}
