/*
 * Enumerates two swap modes, None and Last, with no further behavior.
 */
package zalsaTix.LocalServer;

public enum SwapType {
	None, Last
}
