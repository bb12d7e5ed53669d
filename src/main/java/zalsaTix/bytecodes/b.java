package zalsaTix.bytecodes;

public final class b {
	/**
	 * Always throws; the declared return lets a caller write "throw b.a(...)".
	 */
	public static RuntimeException a(String message) {
		throw new RuntimeException(message);
	}
}
